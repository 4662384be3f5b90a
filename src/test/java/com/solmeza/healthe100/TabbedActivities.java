/*
 * Robolectric shadows that let real TabHost and ActivityGroup code host one activity per tab.
 * TabbedActivities and Spec add no methods, so calls on TabHost and TabSpec run the real code.
 * Manager takes over LocalActivityManager.startActivity: it builds each tab's activity through
 * Robolectric, keeps it by tab id, and returns its window. Group answers
 * ActivityGroup.getCurrentActivity from the manager, so both report the same tab.
 */
package com.solmeza.healthe100;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

/**
 * Test host for a TabHost of activities (HeartElecMainMenuActivity): Robolectric's own TabHost shadow
 * keeps tabs out of the TabWidget and its ActivityThread cannot start an embedded activity, so the real
 * TabHost and ActivityGroup run and each tab's activity is created by Robolectric with the group as parent.
 */
@Implements(TabHost.class)
public class TabbedActivities extends ShadowViewGroup {
	/**
	 * An empty shadow, so every TabSpec call runs the real implementation.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivityGroup {
		@RealObject
		ActivityGroup real;

		@Override
		@Implementation
		protected Activity getCurrentActivity() {
			// Reads the activity that Manager last made current for this group's manager.
			return real.getLocalActivityManager().getCurrentActivity();
		}
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		LocalActivityManager real;
		/**
		 * Holds one activity per tab id, so returning to a tab reuses its activity instead of
		 * building a second one.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		public Window startActivity(String id, Intent intent) {
			// When the id is already known, the cached activity just becomes current again; its
			// lifecycle is not driven a second time.
			current = started.get(id);
			if (current == null) {
				// mParent is the manager's private field for the activity that owns it, read
				// reflectively because it has no public getter.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
						getClass().getClassLoader(), intent.getComponent().getClassName());
				// The class comes from the name in the intent's component, so the intent must name
				// an explicit component. The activity is driven through create, start, postCreate
				// and resume; postCreate gets null because there is no saved state.
				current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				// Sets the parent so that getParent() inside the tab's activity returns the group
				// that hosts it.
				Shadows.shadowOf(current).setParent(parent);
				started.put(id, current);
			}
			// TabHost shows this window's decor view as the tab's content.
			return current.getWindow();
		}

		@Implementation
		public Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		public Activity getActivity(String id) {
			return started.get(id);
		}
	}
}
