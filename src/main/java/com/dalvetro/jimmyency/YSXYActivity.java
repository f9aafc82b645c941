/*
 * Shows either the privacy policy or the user agreement, with title and body taken from string
 * resources.
 */
package com.dalvetro.jimmyency;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the user agreement (extra "content" = "xy") or the privacy policy ("ys").
 */
public class YSXYActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ysxy);
		// Any value other than "ys", including a missing extra, selects the agreement; calling
		// equals on the literal needs no null check.
		boolean isYS = "ys".equals(getIntent().getStringExtra("content"));
		((TextView) findViewById(R.id.ysxy_tv_title)).setText(isYS ? R.string.ysxy_ys_title : R.string.ysxy_xy_title);
		((TextView) findViewById(R.id.ysxy_tv_content)).setText(isYS ? R.string.ysxy_ys : R.string.ysxy_xy);
	}
}
