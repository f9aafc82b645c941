/*
 * One shared Toast is reused and only its text changes, so each message replaces the last.
 * showToast creates the Toast lazily if needed.
 */
package com.dalvetro.jimmyency.utils;

import android.widget.Toast;

import com.dalvetro.jimmyency.application.MyApplication;

public class ToastUtils {

	static Toast toast;

	   public ToastUtils() {
		   toast=Toast.makeText(MyApplication.getAppContext(), "", Toast.LENGTH_SHORT);
	   }
	public static void showToast(String msg){
		if(toast==null){
			toast=Toast.makeText(MyApplication.getAppContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.show();
	}

	
}
