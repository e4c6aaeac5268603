/*
 * Feeds an expandable list from a list of groups, each holding its own children. Counts come from
 * the list sizes, and each row is inflated from its layout or reused, then filled from the bean at
 * that position. Ids are plain positions, so they are not stable.
 */
package com.example.administrator.babyfirst.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.fragment.bean.ChildBean;
import com.example.administrator.babyfirst.fragment.bean.GroupBean;

import java.util.List;

/**
 * Anomaly kinds as groups, their dated entries as children.
 */
public class ListDataAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<GroupBean> list;

    public ListDataAdapter(Context context, List<GroupBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        // A null list shows zero groups.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ChildBean> children = list.get(groupPosition).getChildren();
        // Null children count as zero, so the group still shows but has no rows to expand.
        return children == null ? 0 : children.size();
    }

    @Override
    public GroupBean getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public ChildBean getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the list changes, so they are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row comes back with its old text, so every field below is overwritten on each
        // call and no earlier entry shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_group, parent, false);
        }
        // The count is a String, so setText shows it as text; an int would be taken as a resource
        // id.
        GroupBean group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(group.getName());
        ((TextView) convertView.findViewById(R.id.tv_group_count)).setText(group.getCount());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_child, parent, false);
        }
        ChildBean child = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_child_date)).setText(child.getDate());
        ((TextView) convertView.findViewById(R.id.tv_child_name)).setText(child.getName());
        ((TextView) convertView.findViewById(R.id.tv_child_count)).setText(child.getCount());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report clicks on child rows.
        return true;
    }
}
