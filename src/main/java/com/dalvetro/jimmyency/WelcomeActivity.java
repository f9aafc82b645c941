package com.dalvetro.jimmyency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvetro.jimmyency.utils.AppStatus;
import com.dalvetro.jimmyency.utils.AppStatusManager;

/**
 * Launcher: marks the app as started normally, opens the home hub and closes itself.
 */
public class WelcomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppStatusManager.getInstance().setAppStatus(AppStatus.STATUS_NORMAL);
		startActivity(new Intent(this, toolbar_home.class));
		finish();
	}
}
