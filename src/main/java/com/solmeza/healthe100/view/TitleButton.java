/*
 * Title bar that inflates a layout with two corner badges, a text back button and an image back
 * button. Clicks on either button go to one TitleButton.OnClickListener. setText, setImageDrawable
 * and showBack switch which of the two buttons is visible, and the badge setters hide a badge for
 * empty text or a zero count.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branemex.health.e100.R;

/**
 * 头标题 包含左上角、右上角提示文字和返回按钮
 */
public class TitleButton extends FrameLayout implements View.OnClickListener{

	private Context mContext;
	/**
	 * Set through setClickListener; onClick ignores clicks that come before that.
	 */
	TitleButton.OnClickListener mListener;

	private TextView txtLeftTopUpdate, txtRightTopUpdate;
	private Button btnBack;
	private ImageButton imgBtnBack;

	public interface OnClickListener {
		public void onItemClick(View v);
	};

	public TitleButton(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public TitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initViews();
	}

	/**
	 * 设置点击监听
	 * 
	 * @param listener
	 */
	public void setClickListener(TitleButton.OnClickListener listener) {
		mListener = listener;
	}

	/**
	 * 初始化界面
	 */
	public void initViews() {
		LayoutInflater la = LayoutInflater.from(mContext);
		View view = la.inflate(R.layout.view_titlebutton, null);

		txtLeftTopUpdate = (TextView) view.findViewById(R.id.imgBtnTopLeftUpdate);
		txtRightTopUpdate = (TextView) view.findViewById(R.id.imgBtnTopRightUpdate);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		imgBtnBack = (ImageButton) view.findViewById(R.id.imgBtnBack);

		// This view takes both buttons' clicks itself and passes the clicked view on, so the
		// listener can tell the buttons apart by id.
		btnBack.setOnClickListener(this);
		imgBtnBack.setOnClickListener(this);
		addView(view);
	}

	/**
	 * 设置左上角文字，为空时隐藏
	 * 
	 * @param string
	 */
	public void setLeftTopUpdateText(String string) {
		if (string == null || string.length() == 0) {
			txtLeftTopUpdate.setVisibility(View.GONE);
		} else {
			txtLeftTopUpdate.setText(string);
			txtLeftTopUpdate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右上角的数量，为0时隐藏
	 * 
	 * @param count
	 */
	public void setRightTopUpdateText(int count) {
		// Only zero hides the badge; a negative count is shown as its digits, e.g. -3.
		if (count == 0) {
			txtRightTopUpdate.setVisibility(View.GONE);
		} else {
			txtRightTopUpdate.setText(count + "");
			txtRightTopUpdate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 标题栏文字
	 * 
	 * @param txt
	 */
	public void setText(String txt) {
		btnBack.setText(txt);
		btnBack.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the image button's space in the layout, whereas setImageDrawable uses
		// GONE for the text button.
		imgBtnBack.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置标题栏图片
	 * 
	 * @param resID
	 */
	public void setImageDrawable(int resID) {
		imgBtnBack.setImageResource(resID);
		btnBack.setVisibility(View.GONE);
		imgBtnBack.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 标题栏返回图片
	 */
	public void showBack() {
		btnBack.setVisibility(View.INVISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onItemClick(v);
		}
	}

}
