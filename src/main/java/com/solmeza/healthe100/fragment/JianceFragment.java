/*
 * Shows up to three tappable health-item slots on one page, filled from a list of item codes
 * handed in by setData. initView inflates the page layout and caches each slot's icon button,
 * caption, container and count badge in fields, so it must run before setData. setData picks how
 * many slots to show from the list size. For each shown slot it takes the icon, caption and launch
 * target from inherited helpers, reads the count from the inherited dataNum list at the same
 * index, and wires a press animation and a click that starts that item's activity.
 */
package com.solmeza.healthe100.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;

import java.util.List;

public class JianceFragment extends HealthE100BaseFragment {
	/**
	 * Slot 1 is the icon button and caption; slots 2 and 3 follow the same pattern with their own
	 * fields.
	 */
	private ImageButton ib1;
	private TextView tv1;

	private ImageButton ib2;
	private TextView tv2;

	private ImageButton ib3;
	private TextView tv3;

	/**
	 * Each container wraps one whole slot, and setData shows or hides slots by changing these
	 * containers' visibility.
	 */
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;

	/**
	 * Count badge for slot 1: its container is shown or removed per call, and the TextView holds
	 * the number.
	 */
	private LinearLayout llb1_num_layout1;
	private TextView lb1_num1;

	private LinearLayout llb1_num_layout2;
	private TextView lb1_num2;

	private LinearLayout llb1_num_layout3;
	private TextView lb1_num3;

	@Override
	public View initView() {
		// Every lookup below must find its id in this layout, or the field stays null and setData
		// fails when it touches it.
		View v = View.inflate(getActivity(), R.layout.view_viewpager, null);
		ib1 = (ImageButton) v.findViewById(R.id.ib1);
		ib2 = (ImageButton) v.findViewById(R.id.ib2);
		ib3 = (ImageButton) v.findViewById(R.id.ib3);

		tv1 = (TextView) v.findViewById(R.id.tv1);
		tv2 = (TextView) v.findViewById(R.id.tv2);
		tv3 = (TextView) v.findViewById(R.id.tv3);

		ll1 = (LinearLayout) v.findViewById(R.id.ll1);
		ll2 = (LinearLayout) v.findViewById(R.id.ll2);
		ll3 = (LinearLayout) v.findViewById(R.id.ll3);

		llb1_num_layout1 = (LinearLayout) v
				.findViewById(R.id.lb1_num_layout1);
		lb1_num1 = (TextView) v.findViewById(R.id.lb1_num1);

		llb1_num_layout2 = (LinearLayout) v
				.findViewById(R.id.lb1_num_layout2);
		lb1_num2 = (TextView) v.findViewById(R.id.lb1_num2);

		llb1_num_layout3 = (LinearLayout) v
				.findViewById(R.id.lb1_num_layout3);
		lb1_num3 = (TextView) v.findViewById(R.id.lb1_num3);

		return v;
	}

	/**
	 * Item i of dataList fills slot i+1, so dataNum must hold at least as many entries as dataList
	 * or the count lookups throw.
	 */
	@Override
	public void setData(final List<Integer> dataList, int pagerView) {
		// A list longer than three matches no case, so the views keep whatever an earlier call
		// set.
		switch (dataList.size()) {
		// With no items, all three slots are hidden and their badge containers are left as they
		// were.
		case 0:
			ll1.setVisibility(View.INVISIBLE);
			ll2.setVisibility(View.INVISIBLE);
			ll3.setVisibility(View.INVISIBLE);
			break;
		case 1:
			// getImg, getName, getIntent, dataNum and both animations are inherited and not
			// declared in this class.
			ib1.setBackgroundResource(getImg(dataList.get(0)));
			tv1.setText(getName(dataList.get(0)));
			// Concatenating with an empty string passes a String; passing the Integer would make
			// setText treat the number as a string resource id.
			lb1_num1.setText("" + dataNum.get(0));
			// Returning false from the touch listener leaves the event unconsumed, so the click
			// listener below still fires after the press animation plays.
			ib1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.startAnimation(animation);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.startAnimation(animation2);
						break;
					default:
						break;
					}
					return false;
				}
			});
			// The click reads from the final dataList captured when setData ran, so each button
			// opens the item it was bound to at that time.
			ib1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(getIntent(dataList.get(0)));
				}
			});

			// INVISIBLE rather than GONE keeps the empty slots' space, so slot 1 stays in the same
			// position on the page.
			ll1.setVisibility(View.VISIBLE);
			// Slots 2 and 3 are hidden but keep any image, text and listeners from an earlier
			// call.
			ll2.setVisibility(View.INVISIBLE);
			ll3.setVisibility(View.INVISIBLE);
			// The badge shows only when pagerView is 1 and the count is nonzero; for example,
			// pagerView 1 with a count of 0 makes it GONE, and pagerView 2 with a count of 5 also
			// makes it GONE.
			if (pagerView == 1 && dataNum.get(0) != 0) {
				llb1_num_layout1.setVisibility(View.VISIBLE);
			} else {
				llb1_num_layout1.setVisibility(View.GONE);
			}
			break;
		// Two items: slot 1 is bound exactly as in the single-item case, then slot 2 is bound from
		// index 1.
		case 2:
			ib1.setBackgroundResource(getImg(dataList.get(0)));
			tv1.setText(getName(dataList.get(0)));
			lb1_num1.setText("" + dataNum.get(0));
			ib1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.startAnimation(animation);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.startAnimation(animation2);
						break;
					default:
						break;
					}
					return false;
				}
			});
			ib1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(getIntent(dataList.get(0)));
				}
			});

			ib2.setBackgroundResource(getImg(dataList.get(1)));
			tv2.setText(getName(dataList.get(1)));
			lb1_num2.setText("" + dataNum.get(1));
			ib2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.startAnimation(animation);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.startAnimation(animation2);
						break;
					default:
						break;
					}
					return false;
				}
			});
			ib2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(getIntent(dataList.get(1)));
				}
			});

			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			// Only the third slot stays hidden.
			ll3.setVisibility(View.INVISIBLE);
			if (pagerView == 1 && dataNum.get(0) != 0) {
				llb1_num_layout1.setVisibility(View.VISIBLE);
			} else {
				llb1_num_layout1.setVisibility(View.GONE);
			}
			if (pagerView == 1 && dataNum.get(1) != 0) {
				llb1_num_layout2.setVisibility(View.VISIBLE);
			} else {
				llb1_num_layout2.setVisibility(View.GONE);
			}
			break;
		// Three items: all slots are bound and shown, each badge following the same
		// pagerView-and-nonzero rule.
		case 3:
			ib1.setBackgroundResource(getImg(dataList.get(0)));
			tv1.setText(getName(dataList.get(0)));
			lb1_num1.setText("" + dataNum.get(0));
			ib1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.startAnimation(animation);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.startAnimation(animation2);
						break;
					default:
						break;
					}
					return false;
				}
			});
			ib1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(getIntent(dataList.get(0)));
				}
			});

			ib2.setBackgroundResource(getImg(dataList.get(1)));
			tv2.setText(getName(dataList.get(1)));
			lb1_num2.setText("" + dataNum.get(1));
			ib2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.startAnimation(animation);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.startAnimation(animation2);
						break;
					default:
						break;
					}
					return false;
				}
			});
			ib2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(getIntent(dataList.get(1)));
				}
			});

			ib3.setBackgroundResource(getImg(dataList.get(2)));
			tv3.setText(getName(dataList.get(2)));
			lb1_num3.setText("" + dataNum.get(2));
			ib3.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.startAnimation(animation);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.startAnimation(animation2);
						break;
					default:
						break;
					}
					return false;
				}
			});
			ib3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(getIntent(dataList.get(2)));
				}
			});

			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			if (pagerView == 1 && dataNum.get(0) != 0) {
				llb1_num_layout1.setVisibility(View.VISIBLE);
			} else {
				llb1_num_layout1.setVisibility(View.GONE);
			}
			if (pagerView == 1 && dataNum.get(1) != 0) {
				llb1_num_layout2.setVisibility(View.VISIBLE);
			} else {
				llb1_num_layout2.setVisibility(View.GONE);
			}
			if (pagerView == 1 && dataNum.get(2) != 0) {
				llb1_num_layout3.setVisibility(View.VISIBLE);
			} else {
				llb1_num_layout3.setVisibility(View.GONE);
			}
			break;
		}
	}
}
