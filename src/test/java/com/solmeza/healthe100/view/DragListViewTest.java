/*
 * Saves three SOS contacts A, B and C under one service number and shows them in a DragListView.
 * It then drags the first row by its handle onto the third. It expects both the adapter's list and
 * the rows read back from the table to be in the order B, C, A. tearDown closes the
 * DataBaseManager held in its static instance field and nulls that field, so the next test builds
 * a new manager instead of reusing a closed one.
 */
package com.solmeza.healthe100.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.DataBaseManager;
import com.solmeza.healthe100.db.SosSettingNumber;
import com.solmeza.healthe100.db.SosSettingTable2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {

	@After
	public void tearDown() throws Exception {
		Field field = DataBaseManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		DataBaseManager manager = (DataBaseManager) field.get(null);
		if (manager != null) {
			manager.close();
		}
		// Closing alone would leave the closed manager in the static field; nulling it is what
		// makes the next call create a fresh one.
		field.set(null, null);
	}

	@Test
	public void draggingARowByItsHandleStoresTheNewOrder() {
		Context app = RuntimeEnvironment.getApplication();
		SosSettingTable2 table = SosSettingTable2.getInstance();
		String[] names = { "A", "B", "C" };
		for (int i = 0; i < names.length; i++) {
			SosSettingNumber msg = new SosSettingNumber();
			msg.setServiceNo("S1");
			msg.setUserSeq(1);
			msg.setSosName(names[i]);
			msg.setSosNumber("n" + i);
			msg.setSosDifference(String.valueOf(i));
			table.save(msg);
		}
		// The test relies on this read returning A, B, C, so that child 0 is A and child 2 is C.
		List<SosSettingNumber> list = table.readSosSettingNum("S1");
		DragListView view = new DragListView(app);
		view.setAdapter(new DragListAdapter(app, list));
		// A ListView has no child rows until it is measured and laid out, so this must come before
		// getChildAt. The test assumes 800 px is tall enough to show all three rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);

		View first = view.getChildAt(0);
		View handle = first.findViewById(R.id.drag_list_item_image);
		// Every event uses the x of the handle's centre, so the drag starts on the handle. The
		// handle's left edge is taken relative to the row and added to the row's left edge.
		float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		View last = view.getChildAt(2);
		// The gesture is one down in the middle of row 0, a single move to the middle of row 2,
		// and an up there, with no steps in between.
		touch(view, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_MOVE, x, last.getTop() + last.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, x, last.getTop() + last.getHeight() / 2f);

		// The adapter's own list object is checked to show it was reordered in place. The second
		// read from the table shows that the new order was saved.
		assertEquals("[B, C, A]", names(list).toString());
		assertEquals("[B, C, A]", names(table.readSosSettingNum("S1")).toString());
	}

	private static List<String> names(List<SosSettingNumber> list) {
		List<String> names = new ArrayList<String>();
		for (SosSettingNumber number : list) {
			names.add(number.getSosName());
		}
		return names;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// MotionEvent.obtain takes events from a shared pool, so each event is returned to it once
		// dispatched.
		event.recycle();
	}
}
