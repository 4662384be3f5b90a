/*
 * Switches one activity between two layouts: the category list and the foods of a chosen category.
 * names doubles as the state flag, null on the category list and set on the food list, and both
 * the action bar button and Back use it to return to the categories before leaving. A food click
 * starts AddDietActivity with the food's name, heat and unit. That screen's RESULT_OK is passed
 * straight back to this screen's caller.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branemex.health.e100.R;

/**
 * 选择饮食: choose a diet category, then a food of it; AddDietActivity records how much of it was
 * eaten. Started for a result; the caller reloads on RESULT_OK.
 */
public class ChooseDietCagegoryActivity extends BaseActivity implements View.OnClickListener {
	/** The heats of the foods are per 100 g. */
	private static final int DIET_HEAT_UNIT = 100;

	/**
	 * Loaded once in onCreate. Index i is the category whose foods sit at index i of the names and
	 * heats resource arrays.
	 */
	private String[] categories;
	/**
	 * Null while the category list is shown, and holding the chosen category's foods while the
	 * food list is shown.
	 */
	private String[] names;
	/**
	 * Parallel to names: heats[i] is the kcal per 100 g of names[i]. It stays set after returning
	 * to the categories, but is only read together with names.
	 */
	private int[] heats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		categories = getResources().getStringArray(R.array.widgets_diet_categories);
		showCategories();
	}

	private void showCategories() {
		// Cleared first so Back and the left button know the category list is showing.
		names = null;
		// setContentView replaces the whole view tree, so the action bar and list are set up again
		// on every switch.
		setContentView(R.layout.root_widgets_choose_diet_category);
		getActivityHelper().setActionBarTitle("选择饮食");
		getActivityHelper().setupActionLeftButton("返回", this);
		ListView lv_diet_category = (ListView) findViewById(R.id.lv_diet_category);
		lv_diet_category.setAdapter(new ArrayAdapter<String>(this, R.layout.item_diet_category,
				R.id.tv_diet_category, categories));
		lv_diet_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDiets(position);
			}
		});
	}

	private void showDiets(int category) {
		// Each entry of the two top arrays is the id of another array, looked up by the clicked
		// position. Both arrays need one entry per category, in the order of
		// widgets_diet_categories.
		TypedArray allNames = getResources().obtainTypedArray(R.array.widgets_diet_names);
		TypedArray allHeats = getResources().obtainTypedArray(R.array.widgets_diet_heats);
		names = getResources().getStringArray(allNames.getResourceId(category, 0));
		heats = getResources().getIntArray(allHeats.getResourceId(category, 0));
		// Recycled once the ids are read. The ids themselves are plain ints and stay usable.
		allNames.recycle();
		allHeats.recycle();

		setContentView(R.layout.root_widgets_choose_diet);
		getActivityHelper().setActionBarTitle(categories[category]);
		getActivityHelper().setupActionLeftButton("返回", this);
		ListView lv_diet_name = (ListView) findViewById(R.id.lv_diet_name);
		lv_diet_name.setAdapter(new DietAdapter());
		lv_diet_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), AddDietActivity.class);
				intent.putExtra("dietName", names[position]);
				intent.putExtra("dietHeat", heats[position]);
				// Sent as the unit of dietHeat. For example, a heat of 52 means 52 kcal per 100 g,
				// not per gram.
				intent.putExtra("dietHeatUnit", DIET_HEAT_UNIT);
				// Request code 100 is matched in onActivityResult.
				startActivityForResult(intent, 100);
			}
		});
	}

	private class DietAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field on each call, so the adapter follows whichever category was loaded
			// last.
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and both texts are set every time so no old food shows
			// through.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_diet_name, null);
			}
			((TextView) convertView.findViewById(R.id.tv_diet_name)).setText(names[position]);
			((TextView) convertView.findViewById(R.id.tv_diet_name_heat)).setText(heats[position] + "大卡/"
					+ DIET_HEAT_UNIT + "克");
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// On the food list this returns to the categories. Only on the category list does it
			// finish.
			if (names != null) {
				showCategories();
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (names != null) {
			showCategories();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as Back from AddDietActivity, keeps the food list open so another
		// food can be chosen.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Passes the add along as RESULT_OK and closes this screen, so the caller reloads
			// once.
			setResult(RESULT_OK);
			finish();
		}
	}
}
