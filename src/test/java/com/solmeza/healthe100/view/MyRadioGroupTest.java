/*
 * Builds a MyRadioGroup whose radio buttons are not direct children: each one sits in a
 * LinearLayout row next to an EditText. The test checks that both check() and a click leave
 * exactly one button checked, and that getCheckedRadioButtonId follows along.
 */
package com.solmeza.healthe100.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyRadioGroupTest {

	@Test
	public void buttonsInsideRowsStillAllowOneAnswer() {
		Context context = RuntimeEnvironment.getApplication();
		MyRadioGroup group = new MyRadioGroup(context);
		RadioButton[] buttons = new RadioButton[3];
		for (int i = 0; i < buttons.length; i++) {
			LinearLayout row = new LinearLayout(context);
			buttons[i] = new RadioButton(context);
			// check and getCheckedRadioButtonId work by id, so each button gets a fixed one:
			// 123456, 123457 and 123458, the values asserted below.
			buttons[i].setId(123456 + i);
			row.addView(buttons[i]);
			row.addView(new EditText(context));
			group.addView(row);
		}
		group.check(123456);
		assertTrue(buttons[0].isChecked());

		buttons[2].performClick();
		assertEquals(123458, group.getCheckedRadioButtonId());
		assertFalse(buttons[0].isChecked());
		assertTrue(buttons[2].isChecked());

		buttons[1].performClick();
		assertEquals(123457, group.getCheckedRadioButtonId());
		assertFalse(buttons[2].isChecked());
	}
}
