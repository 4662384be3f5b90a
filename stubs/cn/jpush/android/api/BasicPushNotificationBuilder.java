// Stand-in for cn.jpush.android.api.BasicPushNotificationBuilder (JPush Android SDK), which no
// registry serves. It keeps the two settings the app writes; the app never installs the builder.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;

	public BasicPushNotificationBuilder(Context context) {
	}
}
