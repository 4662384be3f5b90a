/*
 * Lists point-redeemable products, one row per ScoreProMod with an icon, name, description and
 * score. Row views are reused through a ViewHolder kept in each view's tag, so the child lookups
 * happen only when a row is first inflated. The product list is supplied at construction and read
 * directly on each call.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.ScoreProMod;

import java.util.List;

/**
 * 积分商品列表适配器
 * 
 */
public class IntegralProductAdapter extends BaseAdapter {

	private Context mContext;
	private List<ScoreProMod> scroeProList;
	private static final int SCORE_LENGTH = 6;

	public IntegralProductAdapter() {
	}

	public IntegralProductAdapter(Context context, List<ScoreProMod> scroeProList) {
		mContext = context;
		this.scroeProList = scroeProList;
	}

	@Override
	public int getCount() {
		return scroeProList.size();
	}

	@Override
	public Object getItem(int position) {
		return scroeProList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_integral_product_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ImageView01);
			holder.title = (TextView) convertView.findViewById(R.id.TextView01);
			holder.desc = (TextView) convertView.findViewById(R.id.TextView02);
			holder.score = (TextView) convertView.findViewById(R.id.TextView03);
			// Storing the holder in the tag is what lets the else branch recover it for recycled
			// rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icons alternate by row parity: positions 0, 2 and 4 get integral_hc, while 1, 3 and 5
		// get integral_he; both branches set it, so a recycled row never keeps its old icon.
		if (position % 2 == 0) {
			holder.icon.setBackgroundResource(R.drawable.integral_hc);
		} else {
			holder.icon.setBackgroundResource(R.drawable.integral_he);
		}
		holder.title.setText(scroeProList.get(position).getProductName());
		holder.desc.setText(scroeProList.get(position).getProductDesc());
		holder.score.setText(scroeProList.get(position).getScore());
		return convertView;
	}

	/**
	 * Caches the four child views of one row so scrolling does not repeat findViewById.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView desc;
		TextView score;
	}
}
