/*
 * Sets up the shared window and lifecycle behavior for the app's screens: full screen, portrait
 * only, Umeng session tracking in onResume and onPause, and a swipe-from-left-edge back gesture.
 * If AppStatusManager reports STATUS_RECYCLE, onCreate opens WelcomeActivity and finishes instead
 * of setting anything else up. Otherwise it registers a receiver so that any "action.exit"
 * broadcast finishes this screen. Swipe-back is turned off when MyApplication.isXTC is set.
 */
package com.dalvetro.jimmyency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalvetro.jimmyency.application.MyApplication;
import com.dalvetro.jimmyency.utils.AppStatus;
import com.dalvetro.jimmyency.utils.AppStatusManager;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {
	private static final String EXITACTION = "action.exit";
	/**
	 * One receiver per activity instance. It is registered only on the non-recycled path, so the
	 * catch in onDestroy absorbs the IllegalArgumentException that unregisterReceiver throws when
	 * registration never happened.
	 */
	private ExitReceiver exitReceiver = new ExitReceiver();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		full(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// the process was killed, restart from the welcome screen
		if (AppStatusManager.getInstance().getAppStatus() == AppStatus.STATUS_RECYCLE) {
			Intent it = new Intent(this, WelcomeActivity.class);
			startActivity(it);
			finish();
		} else {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(EXITACTION);
				registerReceiver(exitReceiver, filter);
			} catch (Exception e) {

			}
			setSwipeBackEnable(true);
			mSwipeBackLayout = getSwipeBackLayout();
			mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
			// When isXTC is set, swipe-back is switched off. Otherwise the left-edge setup from
			// just above is applied again.
			if (MyApplication.isXTC) {
				setSwipeBackEnable(false);
			} else {
				setSwipeBackEnable(true);
				mSwipeBackLayout = getSwipeBackLayout();
				mSwipeBackLayout
						.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
			}
		}
	}

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * true adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS to the window, and false clears both.
	 * onCreate only ever passes true.
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Finishes the enclosing activity when the action.exit broadcast arrives.
	 */
	class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.this.finish();
		}
	}
}
