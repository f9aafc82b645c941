package com.dalvetro.jimmyency.application;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

public class MyApplication extends Application {
	private static Context context;
	/** Running on an XTC watch: swipe-back is turned off. */
	public static boolean isXTC = false;
	/** Set by WXPayEntryActivity when WeChat reports a successful payment. */
	public static boolean isWXpaySuccess = false;
	/** Set when a payment was started, so the account page reloads the membership. */
	public static boolean isWXpaySuccessNeedRefresh = false;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		x.Ext.init(this);
	}

	public static Context getAppContext() {
		return context;
	}
}
