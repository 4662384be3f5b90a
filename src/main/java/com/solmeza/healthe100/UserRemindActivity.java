/*
 * Shows a title-less reminder screen whose add-user label opens PersonalUserActivity with extra
 * "add" set to true and finishes this screen, so going back skips it.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.branemex.health.e100.R;

public class UserRemindActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_view_remind);
		
		findViewById(R.id.label_add_user).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, PersonalUserActivity.class);
		intent.putExtra("add", Boolean.TRUE);
		startActivity(intent);
		finish();
	}

}
