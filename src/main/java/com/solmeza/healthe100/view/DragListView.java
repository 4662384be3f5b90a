/*
 * A drag starts in onInterceptTouchEvent only when ACTION_DOWN lands inside the handle of a
 * visible row, and from then on onTouchEvent owns the gesture until up or cancel. startDrag
 * snapshots the row into a bitmap and tells the adapter which position to leave blank. moveTo
 * walks the item toward the finger, and dispatchDraw paints the snapshot above the rows.
 * mDragPosition alone marks an active drag; INVALID_POSITION means none.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branemex.health.e100.R;

/**
 * List of the SOS numbers whose rows are reordered by dragging their handle (drag_list_item_image):
 * the row follows the finger as a floating image over a gap, and each time it passes a neighbour
 * the two swap in the list and in their stored positions (DragListAdapter.exchange/exchangeCopy).
 */
public class DragListView extends ListView {

	private DragListAdapter mAdapter;
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private int mDragLeft;
	private int mDragOffsetY;
	private int mDragY;
	private final Paint mDragPaint = new Paint();

	public DragListView(Context context) {
		super(context);
		// An alpha of 180 out of 255 draws the floating row partly transparent.
		mDragPaint.setAlpha(180);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(180);
	}

	public void setAdapter(DragListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position, and subtracting the first visible
				// position turns it into the child index among the rows on screen.
				ViewGroup row = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_list_item_image);
				if (handle != null) {
					Rect handleRect = new Rect();
					handle.getDrawingRect(handleRect);
					// getDrawingRect is in the handle's own coordinates, and this converts it to
					// the row's; the touch point is shifted by the row's left and top before the
					// test.
					row.offsetDescendantRectToMyCoords(handle, handleRect);
					if (handleRect.contains(x - row.getLeft(), y - row.getTop())) {
						startDrag(row, position, y);
						// Returning true takes the gesture from the list and its rows, so the rest
						// of it arrives in onTouchEvent.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = (int) ev.getY();
			// The finger's position alone picks the target; over a divider or outside the rows the
			// item stays where it is.
			int target = pointToPosition((int) ev.getX(), mDragY);
			if (target != INVALID_POSITION && target != mDragPosition) {
				moveTo(target);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	private void startDrag(View row, int position, int y) {
		// The snapshot freezes the row's look for the floating image, because the row at this
		// position is then marked invisible in the adapter.
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mDragLeft = row.getLeft();
		// Keeping the grab offset inside the row makes the finger stay on the same spot of the
		// image: a row grabbed 20 px below its top is drawn with its top at mDragY - 20.
		mDragOffsetY = y - row.getTop();
		mDragY = y;
		mDragPosition = position;
		mAdapter.copyList();
		mAdapter.setHeight(row.getHeight());
		mAdapter.showDropItem(false);
		mAdapter.setInvisiblePosition(position);
		mAdapter.setCurrentDragPosition(position);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the dragged item to target one neighbour at a time, so every swap is stored.
	 */
	private void moveTo(int target) {
		// Going one position at a time turns a jump from 2 to 5 into swaps 2-3, 3-4 and 4-5, which
		// shifts the items in between. A single swap of 2 and 5 would leave them scrambled
		// instead.
		int step = target > mDragPosition ? 1 : -1;
		while (mDragPosition != target) {
			int next = mDragPosition + step;
			mAdapter.exchange(mDragPosition, next);
			mAdapter.exchangeCopy(mDragPosition, next);
			mDragPosition = next;
		}
		mAdapter.setInvisiblePosition(mDragPosition);
		mAdapter.setCurrentDragPosition(mDragPosition);
		mAdapter.notifyDataSetChanged();
	}

	private void stopDrag() {
		mDragPosition = INVALID_POSITION;
		mDragBitmap = null;
		mAdapter.showDropItem(true);
		mAdapter.setInvisiblePosition(-1);
		mAdapter.notifyDataSetChanged();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// The snapshot is drawn after the children so it floats above them; its left edge
			// stays fixed and only its vertical position follows the finger.
			canvas.drawBitmap(mDragBitmap, mDragLeft, mDragY - mDragOffsetY, mDragPaint);
		}
	}
}
