/*
 * Lists the logged-in account's registered users and lets one be picked as the active user.
 * initData reads the registered users from the application's login packet and keeps those with
 * status "1". It binds them through FamilyUserMenuAdapter and sizes the ListView to fit every row.
 * Tapping a row stores that user as the login user on HEApplication and closes the screen; the
 * action bar offers back and a help screen.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.FamilyUserMenuAdapter;
import com.solmeza.healthe100.net.packets.RegistUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康互联界面
 *
 */
public class HulianActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FamilyUserMenuAdapter adapter;
    private ListView lv_family;
    /**
     * Holds only the users that passed the status filter; row positions in onItemClick index into
     * this list.
     */
    List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.root_hulian);
        // Must run before initData, which uses lv_family.
        setupRootLayout();
        initData();

    }

    private void initData() {
        List<RegistUserInfo> tmp = HEApplication.getInstance().getLoginPacket().getRegistUserInfos();
        // The list is built only when more than one registered user exists; with one or none, the
        // ListView gets no adapter.
        if (tmp != null && tmp.size() > 1) {
            for (RegistUserInfo registUserInfo : tmp) {
                // Null entries and users whose status is not "1" are left out.
                if (registUserInfo != null && registUserInfo.status.equals("1")) {
                    dataList.add(registUserInfo);
                }
            }
            adapter = new FamilyUserMenuAdapter(this, dataList);
            lv_family.setAdapter(adapter);
            // Called after setAdapter because it measures the rows through the adapter and returns
            // early when none is set.
            setListViewHeightBasedOnChildren(lv_family);
            lv_family.setOnItemClickListener(this);

        }
    }

    /**
     * 整个窗口布局: ①设置顶部条布局 ②视图控件初始化
     */
    private void setupRootLayout() {
        setupActionBar();

        setupView();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void setupView() {
        lv_family = (ListView) findViewById(R.id.lv_family);

    }

    /**
     * 设置顶部条布局
     */
    private void setupActionBar() {
        getActivityHelper().setActionBarTitle("健康互联");
        getActivityHelper().setupActionLeftButton("返回", this);
        getActivityHelper().setupActionRightButton("帮助", this);
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_left_btn:
                // 点击返回结束
                finish();
                break;
            case R.id.actionbar_right_btn:
                Intent intent = new Intent(HulianActivity.this, HelpUserActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight into dataList, because the adapter was built from that list.
        RegistUserInfo selct = dataList.get(position);
        HEApplication.getInstance().setLoginRegistUserInfo(selct);
        finish();
    }

    // 重置listview高度
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Every row is built and measured with unspecified size specs, so the sum is each row's
        // natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; for example, three rows of 50 px with a 2 px
        // divider give 150 + 2 * 2 = 154.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

}
