/*
 * Supplies the rows of an editable, drag-reorderable list of SOS name and number entries and
 * persists edits through SosSettingTable2. During a drag the caller sets invisilePosition,
 * lastFlag and height; getView then blanks the dragged row and slides the rows on one side of it
 * by one row height. exchange moves an entry within sosNumbers, while exchangeCopy moves one
 * within the static mCopyList2 and writes the two end slots to the table; copyList and pastList
 * copy the order between these two lists. Tapping a row opens a dialog whose OK button writes the
 * edited texts back to the entry and the table.
 */
package com.solmeza.healthe100.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.SosSettingNumber;
import com.solmeza.healthe100.db.SosSettingTable2;

import java.util.ArrayList;
import java.util.List;

public class DragListAdapter extends BaseAdapter {
	private static final String TAG = "DragListAdapter";
	private Context context;
	/**
	 * -1 means no row is blanked.
	 */
	private int invisilePosition = -1;
	/**
	 * Nothing in this class sets it false, so the blanking and animation block in getView runs on
	 * every call.
	 */
	private boolean isChanged = true;
	private boolean ShowItem = false;
	private ArrayList<String> mCopyList = new ArrayList<String>();
	/**
	 * Static and public, so every adapter instance, and any other class, shares this one snapshot
	 * list.
	 */
	public static ArrayList<SosSettingNumber> mCopyList2 = new ArrayList<SosSettingNumber>();
	private boolean isSameDragDirection = true;
	/**
	 * 1 slides rows after the dragged one up, 0 slides rows before it down, and -1 leaves all rows
	 * still.
	 */
	private int lastFlag = -1;
	private int dragPosition = -1;
	private int height;
	public boolean isHidden;
	private List<SosSettingNumber> sosNumbers;

	public DragListAdapter(Context context, List<SosSettingNumber> sosNumbers) {
		this.context = context;
		this.sosNumbers = sosNumbers;
	}

	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}

	/**
	 * 設置哪一項拖動
	 * 
	 * @param position
	 */
	public void setInvisiblePosition(int position) {
		invisilePosition = position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so no row keeps
		// visibility or an animation from an earlier position.
		View view = LayoutInflater.from(context).inflate(R.layout.sos_drag_list_item, null);
		LinearLayout listItemLayout = (LinearLayout) view.findViewById(R.id.drag_list_item_layout_click);
		TextView textView = (TextView) view.findViewById(R.id.drag_list_item_text);
		TextView NumbertextView = (TextView) view.findViewById(R.id.drag_list_item_text2);

		listItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("ON", "clickPosition==== " + position);
				// sosName goes in as the number argument and sosNumber as the name argument. The
				// OK handler writes the number field into sosName and the name field into
				// sosNumber, so each value returns to the field it came from.
				showLoadingRequestButton(sosNumbers.get(position).sosName, sosNumbers.get(position).sosNumber, position);
				notifyDataSetChanged();
			}
		});

		textView.setText(sosNumbers.get(position).sosName);
		NumbertextView.setText(sosNumbers.get(position).sosNumber);

		if (isChanged) {
			Log.i("wanggang", "position == " + position);
			Log.i("wanggang", "holdPosition == " + invisilePosition);
			// The children are hidden rather than the row, so the row keeps its height and shows
			// an empty slot where the dragged item will drop.
			if (position == invisilePosition && !ShowItem) {// 点击移除的Item
				view.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.drag_list_item_text2).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.check_del).setVisibility(View.INVISIBLE);
			}
			if (lastFlag != -1) {
				// item 向下移
				if (lastFlag == 1) {
					// Example: with dragged row 2 and lastFlag 1, rows 3, 4 and onward slide up by
					// height pixels, closing the gap.
					if (position > invisilePosition) {
						Animation animation = getFromSelfAnimation(0, -height);
						view.startAnimation(animation);
					}
				}
				// item 向上移
				else if (lastFlag == 0) {
					if (position < invisilePosition) {
						Animation animation = getFromSelfAnimation(0, height);
						view.startAnimation(animation);
					}
				}
			}
		}
		return view;
	}

	/**
	 * 交換
	 * 
	 * @param startPosition
	 * @param endPosition
	 */
	public void exchange(int startPosition, int endPosition) {
		System.out.println(startPosition + "--" + endPosition);

		// Moves rather than swaps. With [A,B,C,D] and 1 to 3, B is added at 4, giving [A,B,C,D,B],
		// then index 1 is removed, giving [A,C,D,B]. With 3 to 1, D is added at 1 and index 4 is
		// removed, giving [A,D,B,C]. Inserting first shifts the indexes, hence the +1 on one side.
		Object startObject = getItem(startPosition);
		System.out.println(startPosition + "========" + endPosition);
		Log.d("ON", "startPostion ==== " + startPosition);
		Log.d("ON", "endPosition ==== " + endPosition);
		if (startPosition < endPosition) {
			sosNumbers.add(endPosition + 1, (SosSettingNumber) startObject);
			sosNumbers.remove(startPosition);
		} else {
			sosNumbers.add(endPosition, (SosSettingNumber) startObject);
			sosNumbers.remove(startPosition + 1);
		}

		isChanged = true;
	}

	/**
	 * 交換
	 * 
	 * @param startPosition
	 * @param endPosition
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
		System.out.println(startPosition + "--" + endPosition);

		Object startObject = getCopyItem(startPosition);
		System.out.println(startPosition + "========" + endPosition);
		Log.e("ON", "startPostion ==== " + startPosition);
		Log.e("ON", "endPosition ==== " + endPosition);
		if (startPosition < endPosition) {
			mCopyList2.add(endPosition + 1, (SosSettingNumber) startObject);
			mCopyList2.remove(startPosition);
		} else {
			mCopyList2.add(endPosition, (SosSettingNumber) startObject);
			mCopyList2.remove(startPosition + 1);
		}
		// After the move, the records at startPosition and endPosition are written with their
		// index as sosDifference; the same msg object is refilled for the second call. Entries
		// between the two ends shift within mCopyList2 but are not written here.
		SosSettingNumber msg = new SosSettingNumber();
		msg.setSosName(mCopyList2.get(startPosition).sosName);
		msg.setSosNumber(mCopyList2.get(startPosition).sosNumber);
		msg.setSosDifference(startPosition + "");
		SosSettingTable2.getInstance().updateState(msg);

		msg.setSosName(mCopyList2.get(endPosition).sosName);
		msg.setSosNumber(mCopyList2.get(endPosition).sosNumber);
		msg.setSosDifference(endPosition + "");
		SosSettingTable2.getInstance().updateState(msg);

		isChanged = true;
	}

	public static class CallNumberModel {
		public String callNumber;
		public String callName;
		public String getCallNumber() {
			return callNumber;
		}
		public void setCallNumber(String callNumber) {
			this.callNumber = callNumber;
		}
		public String getCallName() {
			return callName;
		}
		public void setCallName(String callName) {
			this.callName = callName;
		}

	}
	public Object getCopyItem(int position) {
		return mCopyList2.get(position);
	}

	public int getCount() {
		return sosNumbers.size();
	}

	public Object getItem(int position) {
		return sosNumbers.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when rows are reordered.
		return position;
	}

	public void addDragItem(int start, SosSettingNumber item) {
		Log.i(TAG, "start" + start);
		// Replaces the entry at start; the list size stays the same.
		SosSettingNumber obj = sosNumbers.get(start);
		sosNumbers.remove(start);
		sosNumbers.add(start, item);
	}
	/**
	 * 拷貝list
	 */
	public void copyList() {
		// Copies references, so both lists hold the same SosSettingNumber objects and field edits
		// show in both.
		mCopyList2.clear();
		for (SosSettingNumber item : sosNumbers) {
			mCopyList2.add(item);
		}
	}
	/*
	 * 丟棄被拖動的item
	 */
	public void pastList() {
		// Refills the existing list object rather than assigning a new one, so the adapter keeps
		// the list the caller passed in.
		sosNumbers.clear();
		for (SosSettingNumber item : mCopyList2) {
			sosNumbers.add(item);
		}
	}
	public void setIsSameDragDirection(boolean value) {
		isSameDragDirection = value;
	}

	public void setLastFlag(int flag) {
		lastFlag = flag;
	}

	public void setHeight(int value) {
		height = value;
	}

	public void setCurrentDragPosition(int position) {
		dragPosition = position;
	}

	/**
	 * 从自己位子开始
	 */
	public Animation getFromSelfAnimation(int x, int y) {
		// Starts at the view's own place and ends x and y pixels away; fillAfter keeps the view at
		// the offset after the 100 ms run. The second setInterpolator replaces the first, so the
		// motion only accelerates.
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100L);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * 顯示自身
	 */
	public Animation getToSelfAnimation(int x, int y) {
		// Mirror of getFromSelfAnimation: starts at the pixel offset and ends at the view's own
		// place.
		TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, y,
				Animation.RELATIVE_TO_SELF, 0.0f);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100L);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}
	private View getDialogView(int layoutId, String dialogText) {
		// Inflates with no parent and fills sos_message with the given text.
		View dialogView = LinearLayout.inflate(context, layoutId, null);
		TextView message = (TextView) dialogView.findViewById(R.id.sos_message);
		message.setText(dialogText);
		return dialogView;
	}

	private AlertDialog mProDialog;
	public void showLoadingRequestButton(final String callnumber, String callName, final int position) {
		//提示對話框
		View view = getDialogView(R.layout.progress_dialog_sossetting_view, "");
		Button btnok = (Button) view.findViewById(R.id.dialog_sos_ok_Button);
		Button btncancel = (Button) view.findViewById(R.id.dialog_sos_cancel_Button);
		final EditText soscallNumberEditText = (EditText) view.findViewById(R.id.sos_setting_callnumber);
		final EditText soscallNameEditText = (EditText) view.findViewById(R.id.sos_setting_bak);
		// The number field is prefilled unless the value equals the fixed default label, and the
		// cursor is placed at the end.
		if (!callnumber.equals("电话号码")) {
			soscallNumberEditText.setText(callnumber);
			soscallNumberEditText.setSelection(callnumber.length());
		}
		// The name field stays empty when the value matches any of the six fixed default labels.
		if (!callName.equals("亲情号码0") && !callName.equals("亲情号码1") && !callName.equals("社区号码2") && !callName.equals("社区号码3") && !callName.equals("医院号码4") && !callName.equals("医院号码5")) {
			soscallNameEditText.setText(callName);
			soscallNameEditText.setSelection(callName.length());
		}
		
		// Both branches build the same dialog. Any dialog still showing is dismissed first, so
		// only one is open.
		if (mProDialog == null) {
			mProDialog = new AlertDialog.Builder(context).create();
			mProDialog.setView(view, 0, 0, 0, 0);
			// Back closes it, but a touch outside does not.
			mProDialog.setCancelable(true);
			mProDialog.setCanceledOnTouchOutside(false);
			mProDialog.show();
		} else {
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
			mProDialog = new AlertDialog.Builder(context).create();
			mProDialog.setView(view, 0, 0, 0, 0);
			mProDialog.setCancelable(true);
			mProDialog.setCanceledOnTouchOutside(false);
			mProDialog.show();
		}
		
		btncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		
		// position is fixed when the dialog opens, so the write goes to whichever entry holds that
		// index at click time.
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sosNumbers.get(position).sosName = soscallNumberEditText.getText().toString();
				sosNumbers.get(position).sosNumber = soscallNameEditText.getText().toString();
				SosSettingNumber msg = new SosSettingNumber();
				msg.setSosName(soscallNumberEditText.getText().toString());
				msg.setSosNumber(soscallNameEditText.getText().toString());
				// sosDifference carries the row index as text, as in exchangeCopy.
				msg.setSosDifference(position +"");
               
				SosSettingTable2.getInstance().updateState(msg);
				dismissDialog();
			}
		});
	}
	/**
	 * 取消dialog
	 */
	public final void dismissDialog() {
		// Clearing the reference sends the next showLoadingRequestButton down the null branch. A
		// dialog already closed with Back keeps its reference until the next open replaces it.
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
			mProDialog = null;
		}
	}
}
