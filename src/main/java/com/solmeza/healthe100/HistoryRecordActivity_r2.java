/*
 * Shows a grid of record categories and opens the history screen for the tapped one. getTestList
 * builds the grid, leaving out the first category when HEApplication hides it for this device
 * model, and onItemClick maps positions back to the full category order. Heart records open
 * HeartHistoryRecord; every other category opens BloodPressHistoryRecord with a "type" extra.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.HistoryRecordHomeAdapter;
import com.solmeza.healthe100.data.GridItems;
import com.solmeza.healthe100.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class HistoryRecordActivity_r2 extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView mGridView;
	private HistoryRecordHomeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_history_record_r2);
		setupRootLayout();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		mGridView = (GridView) findViewById(R.id.gridview_history_record);
		// The list is built once, so the shown categories follow the device model at the time the
		// screen is created.
		adapter = new HistoryRecordHomeAdapter(this, getTestList());
		if (adapter != null) 
		{
			mGridView.setAdapter(adapter);
		}
		mGridView.setOnItemClickListener(this);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("历史记录");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mGridView) {
			Intent mIm = null;
			// When the first category is hidden every tile moves up one place, so 1 is added to
			// get back the full order; tapping position 0 then gives case 1 and type 1.
			switch (HEApplication.getInstance().isHideElecByModel(Utils.getModel())? position + 1 : position) {
			case 0:// 心电
				mIm = new Intent(this, HeartHistoryRecord.class);
				break;
			case 1:// 血压
				mIm = new Intent(this, BloodPressHistoryRecord.class);
				mIm.putExtra("type", 1);
				break;
			// The type extras do not follow position order: positions 1 to 5 send 1, 3, 2, 4, 5,
			// so each must stay paired with its tile.
			case 2:// 血糖
				mIm = new Intent(this, BloodPressHistoryRecord.class);
				mIm.putExtra("type", 3);
				break;
			case 3:// 血氧
				mIm = new Intent(this, BloodPressHistoryRecord.class);
				mIm.putExtra("type", 2);
				break;
			case 4:// 胆固醇
				mIm = new Intent(this, BloodPressHistoryRecord.class);
				mIm.putExtra("type", 4);
				break;
			case 5:// 尿酸
				mIm = new Intent(this, BloodPressHistoryRecord.class);
				mIm.putExtra("type", 5);
				break;
			}
			if (null != mIm) {
				startActivity(mIm);
			}
		}
	}

	/**
	 * The order of items here must match the case numbers in onItemClick, or a tap opens the wrong
	 * history.
	 */
	private List<GridItems> getTestList() {
		List<GridItems> mLm = new LinkedList<GridItems>();
		GridItems i1 = new GridItems();
		i1.setTitles("心电记录");
		GridItems i2 = new GridItems();
		i2.setTitles("血压记录");
		GridItems i3 = new GridItems();
		i3.setTitles("血糖记录");
		GridItems i4 = new GridItems();
		i4.setTitles("血氧记录");
		GridItems i5 = new GridItems();
		i5.setTitles("胆固醇记录");
		GridItems i6 = new GridItems();
		i6.setTitles("尿酸记录");
		if(!HEApplication.getInstance().isHideElecByModel(Utils.getModel()))
		{mLm.add(i1);}
		mLm.add(i2);
		mLm.add(i3);
		mLm.add(i4);
		mLm.add(i5);
		mLm.add(i6);
		return mLm;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
