/*
 * Holds the allergy history for one page of a profile editor: an EditText filled from the list
 * passed in and read back through getAllergicCodeList. Before the view exists the joined list is
 * the answer; afterwards it is the trimmed field text. Callers therefore get a value whether or
 * not the user has opened this page.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.branemex.health.e100.R;

import java.util.ArrayList;

/**
 * 个人信息修改(过敏史)--页面: the allergies are free text, edited in one field as a
 * comma-separated list.
 */
public class X100SenHisFragment extends Fragment {

	private Context context;

	//传递来的过敏史列表
	private ArrayList<String> allergicCodeList = new ArrayList<String>();

	private View senHisView;
	/**
	 * Null until onCreateView runs; getAllergicCodeList uses that to choose its source.
	 */
	private EditText allergicET;

	public X100SenHisFragment(Context context, ArrayList<String> allergicCodeList) {
		this.context = context;
		this.allergicCodeList = allergicCodeList;
	}

	/**
	 * 返回过敏史: the field's text, or the list passed in, joined with ',', while the page has not
	 * been shown.
	 */
	public String getAllergicCodeList() {
		if (allergicET == null) {
			return joinAllergicCodeList();
		}
		return allergicET.getText().toString().trim();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		// A view created again after the pager dropped it keeps what was typed so far.
		String allergic = getAllergicCodeList();
		senHisView = LayoutInflater.from(context).inflate(R.layout.x100_activity_senhis_fragment, null);
		allergicET = (EditText) senHisView.findViewById(R.id.EditText01);
		allergicET.setText(allergic);

		fl.addView(senHisView);
		return fl;
	}

	/**
	 * Joins the list without a trailing separator, so ["a", "b"] becomes "a,b" and an empty list
	 * gives an empty string.
	 */
	private String joinAllergicCodeList() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < allergicCodeList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(allergicCodeList.get(i));
		}
		return sb.toString();
	}
}
