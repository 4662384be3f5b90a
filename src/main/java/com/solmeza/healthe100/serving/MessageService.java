/*
 * IntentService that handles each intent on its worker thread, reading the type extra (default
 * -1), data and cmd; the static push hooks take a context, data and a command.
 */
package com.solmeza.healthe100.serving;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class MessageService extends IntentService {
	String TAG = getClass().getSimpleName();
	public MessageService() {
		super("MessageService");
	}

	public static final void onPushMessage(Context ctx, String data) {
	}

	public static final void onPushMessageCommand(Context ctx, String cmd, String data) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(null != intent) {
			intent.getIntExtra("type", -1);
			intent.getStringExtra("data");
			intent.getStringExtra("cmd");
		}
	}
}
