/*
 * Shows a help screen with a three-column grid of topic entries above a vertical list. Tapping a
 * topic marks it in the title adapter and replaces the list contents with that one topic entry.
 * Tapping a list entry opens HelpDetailActivity. Every entry is built locally with fixed text, and
 * nothing is loaded from storage or the network.
 */
package com.example.administrator.babyfirst.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.adapter.DataAdapter;
import com.example.administrator.babyfirst.adapter.TitleAdapter;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.entity.UseHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助
 */
public class UserHelpActivity extends BaseActivity {

    private RecyclerView rv_center_help;
    private RecyclerView rv_help_data;

    private TitleAdapter titleAdapter;
    private DataAdapter dataAdapter;

    private List<UseHelp> title = new ArrayList<>();
    private List<UseHelp> data = new ArrayList<>();

    @Override
    public int intiLayout() {
        return R.layout.activity_user_help;
    }

    @Override
    public void initView() {
        rv_center_help = (RecyclerView) findViewById(R.id.rv_center_help);
        rv_help_data = (RecyclerView) findViewById(R.id.rv_help_data);
        // Three columns, so the six entries from getData lay out as two rows of three.
        rv_center_help.setLayoutManager(new GridLayoutManager(this, 3));
        rv_help_data.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    @Override
    public void initData() {

    }

    /**
     * Builds four identical entries, each with the same name and the gray line colour resource.
     * They make up the list's initial contents, shown before any topic is tapped.
     */
    private List<UseHelp> getList() {
        List<UseHelp> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            UseHelp help = new UseHelp();
            help.setName("帮助文档01");
            help.setLine(R.color.gray_line);
            list.add(help);
        }
        return list;
    }

    /**
     * Builds six entries that carry only a title. They back the topic grid, and the grid position
     * doubles as the index into this list.
     */
    private List<UseHelp> getData() {
        List<UseHelp> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            UseHelp help = new UseHelp();
            help.setTitle("帮助文档");
            list.add(help);
        }
        return list;
    }

    @Override
    public void initListener() {

        rv_help_data = (RecyclerView) findViewById(R.id.rv_help_data);

        // The grid is backed by getData, while the lower list starts with getList further down.
        title = getData();
        titleAdapter = new TitleAdapter(this, title);
        rv_center_help.setAdapter(titleAdapter);
        // This listener uses dataAdapter and data, which are assigned only further down in this
        // method. That works because the callback runs on a user tap, after the whole method has
        // finished. It reads the data field at that moment, so it empties and refills the list
        // created by getList rather than the empty initial one.
        titleAdapter.setOnItemClickListener(new TitleAdapter.onItemClickListener() {
            @Override
            public void itemClick(int position) {
                titleAdapter.setIndex(position);
                data.clear();
                data.add(title.get(position));
                dataAdapter.notifyDataSetChanged();
                rv_help_data.setAdapter(dataAdapter);
            }
        });

        // Marks the first topic as selected at start, even though the list still shows the getList
        // entries until a topic is tapped.
        titleAdapter.setIndex(0);

        data = getList();
        dataAdapter = new DataAdapter(this, data);
        rv_help_data.setAdapter(dataAdapter);
        dataAdapter.setOnItemClickListener(new DataAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getApplicationContext(), HelpDetailActivity.class);
                startActivity(intent);
            }
        });

    }
}
