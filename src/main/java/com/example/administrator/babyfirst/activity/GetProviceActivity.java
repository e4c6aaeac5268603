/*
 * Lets the user pick a province and then one of its cities from the city.json asset, and returns
 * both as the provice and cityName result extras. One ListView shows either the province names or
 * the chosen province's cities, and the province field decides which list is up and what a tap
 * means. Back from the city list returns to the provinces instead of leaving. initData fills the
 * list through the views that initView looks up, so initView must run first.
 */
package com.example.administrator.babyfirst.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseActivity;
import com.example.administrator.babyfirst.common.bean.CityBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

// 选择省份，再选择城市，结果为 provice 和 cityName
public class GetProviceActivity extends BaseActivity {

    private TextView tv_title;
    private ListView lv_area;
    private List<CityBean> provinces;
    private CityBean province; //已选省份，为空时列表显示省份

    @Override
    public int intiLayout() {
        return R.layout.activity_get_provice;
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_area = (ListView) findViewById(R.id.lv_area);
    }

    @Override
    public void initData() {
        // Read as UTF-8 and closed by try-with-resources; a missing or unreadable asset becomes an
        // unchecked exception rather than an empty list.
        try (Reader reader = new InputStreamReader(getAssets().open("city.json"), "UTF-8")) {
            provinces = new Gson().fromJson(reader, new TypeToken<List<CityBean>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        showProvinces();
    }

    @Override
    public void initListener() {
        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (province == null) {
                    // position indexes provinces, since the province list was built from it in the
                    // same order.
                    province = provinces.get(position);
                    show(province.getName(), province.getCity());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("provice", province.getName());
                    // Here position indexes the chosen province's city list, which backs the
                    // adapter that show set.
                    intent.putExtra("cityName", province.getCity().get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (province != null) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }

    private void showProvinces() {
        // Cleared first so the next tap chooses a province again.
        province = null;
        List<String> names = new ArrayList<>();
        for (CityBean bean : provinces) {
            names.add(bean.getName());
        }
        show("选择省份", names);
    }

    private void show(String title, List<String> names) {
        tv_title.setText(title);
        // A new adapter each time replaces the whole list.
        lv_area.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
