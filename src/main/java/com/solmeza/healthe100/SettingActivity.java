package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.HomeAdapter;
import com.solmeza.healthe100.adapter.HomeItems;
import com.solmeza.healthe100.db.MessageTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	HomeAdapter adapter;
	GridView girdView;
	List<HomeItems> datalist = new ArrayList<HomeItems>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_setting);
		setupRootLayout();
	}

	List<HomeItems> getList() {
		List<HomeItems> mLm = new ArrayList<HomeItems>();
		HomeItems h1 = new HomeItems();
		h1.setTitle("\u4e2a\u4eba\u8d44\u6599");
		h1.bg1 = R.drawable.gerenziliao_r2;
		HomeItems h2 = new HomeItems();
		h2.setTitle("\u6d88\u606f");
		h2.bg1 = R.drawable.xiaoxi;
		mLm.add(h1);
		mLm.add(h2);
		return mLm;
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		update();
	}

	void update() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		HEApplication app = HEApplication.getInstance();
		String count = MessageTable.getInstance().queryMessageAsNoReadCount(
				app.getLoginUserInfoPid());
		map.put(1, count);
		adapter = new HomeAdapter(this, datalist, map);

		girdView.setAdapter(adapter);
		girdView.setOnItemClickListener(this);
	}

	private void setupView() {
		girdView = (GridView) this.findViewById(R.id.set_grid);
		datalist = getList();
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		HEApplication app = HEApplication.getInstance();
		String count = MessageTable.getInstance().queryMessageAsNoReadCount(
				app.getLoginUserInfoPid());
		map.put(1, count);
		adapter = new HomeAdapter(this, datalist, map);

		girdView.setAdapter(adapter);
		girdView.setOnItemClickListener(this);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("\u4e2a\u4eba\u4e2d\u5fc3");
		getActivityHelper().setupActionLeftButton("\u8fd4\u56de", this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIm = null;
		switch (position) {
		case 0:
			mIm = new Intent(this, PersonalUserActivity.class);
			mIm.putExtra("userList", HEApplication.getInstance().getLoginRegistUserInfo());
			break;
		case 1:
			mIm = new Intent(this, MessageListActivity.class);
			break;
		default:
			break;
		}
		if (mIm != null) {
			startActivity(mIm);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			this.finish();
			break;

		default:
			break;
		}
	}
}
