/*
 * Shows CholRecordComment entries, one TextView each, with the author's name followed directly by
 * the comment text. Tapping a comment sends an in-package broadcast so the host activity can start
 * a reply to that comment's author, then toggles the soft keyboard.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.CholRecordListAdapter.CholRecordComment;

import java.util.ArrayList;
import java.util.List;

public class CholRecordCommentListAdapter extends BaseAdapter {

	private Context context;
	private List<CholRecordComment> list = new ArrayList<CholRecordComment>();

	public CholRecordCommentListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given; the text and click listener are replaced
		// on every bind.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.comment_textview, null);
		}
		if (view != null) {
			final CholRecordComment item = list.get(position);
			TextView commentText = (TextView) view
					.findViewById(R.id.comment_text);
			// Name and text are joined with no separator and no reply target.
			commentText.setText(item.name + item.context);

			Log.e("CholHistoryRecordComment", "replyId" + item.userId
					+ "listSize=:" + list.size() + "name=" + item.name);
			commentText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.e("CholHistoryRecordComment", "replyId" + item.userId
							+ "textOnclick");
					Intent intent;
					// commentDoHistory is used only when hosted by CholHistoryRecord2; the extras
					// carry the record id and the author's user id as the reply target.
					if (context.getClass().getName()
							.equals("com.solmeza.healthe100.CholHistoryRecord2")) {
						intent = new Intent("commentDoHistory");
					}else {
						intent = new Intent("commentDo");
					}
					intent.putExtra("dataComment", item.dataId + "");
					intent.putExtra("datareplyId", item.userId + "");
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
					((InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}
		return view;
	}

	/**
	 * Keeps the caller's list reference, so removeList empties that same list; observers are not
	 * notified.
	 */
	public void addList(List<CholRecordComment> list) {
		this.list = list;
	}

	public void removeList() {
		this.list.clear();
	}

}
