/*
 * Shows the abnormality record screen: a pie chart of counts per category and an expandable list
 * grouped by category. init finds the chart, fills the group list through initEvent and only then
 * builds the adapter, so the adapter receives a populated list. initData feeds fixed slice values
 * to the chart found in init. Both the list entries and the chart values are built in this class
 * rather than loaded from elsewhere.
 */
package com.example.administrator.babyfirst.fragment;

import android.os.Bundle;
import android.view.View;

import com.example.administrator.babyfirst.R;
import com.example.administrator.babyfirst.common.BaseFragment;
import com.example.administrator.babyfirst.common.customview.CustomExpandableListView;
import com.example.administrator.babyfirst.common.customview.PieChartView;
import com.example.administrator.babyfirst.fragment.adapter.ListDataAdapter;
import com.example.administrator.babyfirst.fragment.bean.ChildBean;
import com.example.administrator.babyfirst.fragment.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录
 */
public class HistoryFragment extends BaseFragment {
    public HistoryFragment() {
        // Required empty public constructor
    }
    private PieChartView pie_chart;
    private CustomExpandableListView elv_list;

    private List<GroupBean> list;

    /**
     * Stores the given state in the arguments Bundle under "state", which Android keeps with the
     * fragment when it is recreated.
     */
    public static HistoryFragment newInstance(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("state",state);
        HistoryFragment mFragment = new HistoryFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    private ListDataAdapter dataAdapter;
    @Override
    protected int setView() {
        return R.layout.fragment_history;
    }
    @Override
    protected void init(View view) {
        pie_chart = (PieChartView) view.findViewById(R.id.pie_chart);
        // Must run before the adapter is created below, since list stays null until initEvent
        // assigns it.
        initEvent();
        elv_list = (CustomExpandableListView) view.findViewById(R.id.elv_list);
        dataAdapter = new ListDataAdapter(getActivity(),list);
        elv_list.setAdapter(dataAdapter);
        // Passing null removes the default expand and collapse arrow from each group row.
        elv_list.setGroupIndicator(null);
    }

    /**
     * Builds four groups, each holding two children of the same category dated on two consecutive
     * days. Each GroupBean gets "2" as its second argument, equal to the number of children
     * attached, and each ChildBean gets "1". The list order here is the order the groups appear
     * in.
     */
    private void initEvent() {
        list = new ArrayList<>();
        List<ChildBean> list_childrend = new ArrayList<>();
        ChildBean childBean = new ChildBean("12月1日","入座异常","1");
        ChildBean childBean1 = new ChildBean("12月2日","入座异常","1");
        list_childrend.add(childBean);
        list_childrend.add(childBean1);
        GroupBean groupBean = new GroupBean("入座异常","2",list_childrend);
        list.add(groupBean);

        List<ChildBean> list_childrend2 = new ArrayList<>();
        ChildBean childBean2 = new ChildBean("12月1日","遗忘异常","1");
        ChildBean childBean3 = new ChildBean("12月2日","遗忘异常","1");
        list_childrend2.add(childBean2);
        list_childrend2.add(childBean3);
        GroupBean groupBean2 = new GroupBean("遗忘异常","2",list_childrend2);
        list.add(groupBean2);

        List<ChildBean> list_childrend3 = new ArrayList<>();
        ChildBean childBean4 = new ChildBean("12月1日","ISOFIX异常","1");
        ChildBean childBean5 = new ChildBean("12月2日","ISOFIX异常","1");
        list_childrend3.add(childBean4);
        list_childrend3.add(childBean5);
        GroupBean groupBean3 = new GroupBean("ISOFIX异常","2",list_childrend3);
        list.add(groupBean3);

        List<ChildBean> list_childrend4 = new ArrayList<>();
        ChildBean childBean6 = new ChildBean("12月1日","支撑腿异常","1");
        ChildBean childBean7 = new ChildBean("12月2日","支撑腿异常","1");
        list_childrend4.add(childBean6);
        list_childrend4.add(childBean7);
        GroupBean groupBean4 = new GroupBean("支撑腿异常","2",list_childrend4);
        list.add(groupBean4);
    }

    /**
     * Adds six slices whose values sum to 1100, two of them 0. The chart has six categories while
     * the list above has only four; the two extra chart categories appear only here. Colours are
     * given as hex strings.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        /**构造器：text  value  color**/
        List<PieChartView.CakeValue> itemBeanList = new ArrayList<>();

        itemBeanList.add(new PieChartView.CakeValue("入座异常",650,"#96cd3c"));
        itemBeanList.add(new PieChartView.CakeValue("遗忘异常",100,"#1bab90"));
        itemBeanList.add(new PieChartView.CakeValue("ISOFIX异常",250,"#F3694F"));
        itemBeanList.add(new PieChartView.CakeValue("上拉带异常",100,"#FEB228"));
        itemBeanList.add(new PieChartView.CakeValue("支撑腿异常",0,"#58C1F1"));
        itemBeanList.add(new PieChartView.CakeValue("卡扣异常",0,"#5CCCC7"));
        // Relies on pie_chart having been found in init.
        pie_chart.setData(itemBeanList);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onBackPressed() {

    }
}
