/*
 * Feeds a grid of menu entries from a MenuItemData. The grid asks for count entries, and each view
 * is a vertical layout holding an image and a caption; getView builds it once and then reuses it.
 * refreshData swaps in new data and tells the grid to redraw.
 */
package menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adapter of a grid menu: entry i shows level i of the menu's image and the i-th name; the row id
 * is the position.
 */
public class GridViewAdapter extends BaseAdapter {

	private Activity mActivity;
	private MenuItemData mMenuItemData;

	public GridViewAdapter(Activity activity, MenuItemData menuItemData) {
		mActivity = activity;
		mMenuItemData = menuItemData;
	}

	public void refreshData(MenuItemData menuItemData) {
		mMenuItemData = menuItemData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The size comes from count, not names.length, so count must not exceed names.length,
		// because getItem and getView index names by position.
		return mMenuItemData.count;
	}

	@Override
	public Object getItem(int position) {
		return mMenuItemData.names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is taken to be one built here, with the ImageView at child 0 and the
		// TextView at child 1.
		LinearLayout item = (LinearLayout) convertView;
		if (item == null) {
			item = new LinearLayout(mActivity);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			// This converts 8 dp to pixels: at density 2.0 it gives 16 px on each side.
			int padding = (int) (8 * mActivity.getResources().getDisplayMetrics().density);
			item.setPadding(padding, padding, padding, padding);
			item.addView(new ImageView(mActivity));
			TextView name = new TextView(mActivity);
			name.setGravity(Gravity.CENTER);
			item.addView(name);
		}
		// Each entry gets its own copy of the drawable, since the level is state of the drawable.
		Drawable image = mMenuItemData.levelListDrawable.getConstantState().newDrawable().mutate();
		ImageView imageView = (ImageView) item.getChildAt(0);
		imageView.setImageDrawable(image);
		// Level i selects the i-th image of the level list, so the image order must match the
		// order of names.
		imageView.setImageLevel(position);
		((TextView) item.getChildAt(1)).setText(mMenuItemData.names[position]);
		return item;
	}
}
