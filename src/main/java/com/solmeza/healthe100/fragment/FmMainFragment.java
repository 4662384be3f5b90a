/*
 * Home menu screen: each tile asks MainActivity to add the matching feature fragment, and the
 * action bar's login and switch-user buttons start LoginActivity or UsersActivity and finish
 * MainActivity. Views are wired in onActivityCreated, after onCreateView has built the layout, and
 * the title shows the current user's name.
 */
package com.solmeza.healthe100.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.LoginActivity;
import com.solmeza.healthe100.UsersActivity;

public class FmMainFragment extends BaseFragment implements View.OnClickListener {
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fm_main_fragment_r1, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reassigns mView to the same root view that inflate returned, so the later lookups work
		// either way.
		mView = this.getView();

		setupRootLayout();

	}

	private void setupRootLayout() {
		setupView();
		setupActionBar();

	}

	private void setupView() {

		mView.findViewById(R.id.linelayoutSetting).setOnClickListener(this);

		mView.findViewById(R.id.linearlayoutBlooder).setOnClickListener(this);

		mView.findViewById(R.id.linearlayoutbloodpress).setOnClickListener(
				this);

		mView.findViewById(R.id.linearlayoutelectrocardiogramFragment)
				.setOnClickListener(this);

		mView.findViewById(R.id.linearlayoutFreedBack).setOnClickListener(this);

		mView.findViewById(R.id.linearlayoutBloodoxygen).setOnClickListener(
				this);

		mView.findViewById(R.id.linearlayoutHistory).setOnClickListener(this);

	}

	private void setupActionBar() {
		
		//设置标题
		TextView titleView = (TextView)mView.findViewById(R.id.actionbar_compat_text);
		// Reads userInfo from MainActivity, so it has to be filled in before this fragment's
		// activity is created.
		titleView.setText(mMainActivity.userInfo.userName);

		// 登录按钮
		Button btn_left = (Button) mView.findViewById(R.id.actionbar_left_btn);

		btn_left.setVisibility(View.VISIBLE);
		btn_left.setText("登录");
		btn_left.setOnClickListener(this);

		// 切换用户按钮
		Button btn_right = (Button) mView.findViewById(R.id.actionbar_right_btn);

		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("切换用户");
		btn_right.setOnClickListener(this);

	}

	/**
	 * Nothing is loaded for this screen; the menu is static.
	 */
	@Override
	protected void setData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn: // 登录
			startActivity(new Intent(mMainActivity, LoginActivity.class));
			// Finishing MainActivity means that pressing back in the started screen does not
			// return to this menu.
			mMainActivity.finish();
			break;
		case R.id.actionbar_right_btn: // 切换用户
			startActivity(new Intent(mMainActivity, UsersActivity.class));
			mMainActivity.finish();
			break;

		// Tile clicks stay inside the activity; MainActivity decides how each fragment is added.
		case R.id.linearlayoutelectrocardiogramFragment: // 心电图
			mMainActivity.addFragmentOfElectrocardiogram();
			break;
		case R.id.linearlayoutbloodpress: // 血压
			mMainActivity.addFragmentOfBloodPress();
			break;

		case R.id.linearlayoutBlooder: // 血糖
			mMainActivity.addFragmentOfBlooder();
			break;
		case R.id.linearlayoutBloodoxygen: // 血氧
			mMainActivity.addFragmentOfBlooderOxygen();
			break;

		case R.id.linearlayoutFreedBack: // 建议
			mMainActivity.addFragmentOfFreedBack();
			break;
		case R.id.linearlayoutHistory: // 历史
			mMainActivity.addFragmentOfHistory();
			break;
		case R.id.linelayoutSetting: // 设置
			mMainActivity.addFragmentOfSetting();
			break;
		default:
			break;
		}
	}
}
