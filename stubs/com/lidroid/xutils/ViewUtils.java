// Stand-in for com.lidroid.xutils.ViewUtils (xUtils 2), which no registry serves. Only inject(Activity):
// every field marked @ViewInject in the activity's class and its superclasses gets the view with
// that id.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {
	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
