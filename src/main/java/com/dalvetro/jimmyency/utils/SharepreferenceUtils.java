/*
 * Writes single strings to private SharedPreferences files: saveSharepf uses the file
 * "VoiceSetting" and saveWXOpenid uses "wx_openid". Both write under the same key "Setting", but
 * because the files differ they never overwrite each other.
 */
package com.dalvetro.jimmyency.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Android工具类
 *
 * Sharepreference 存储数据
 *
 */

public class SharepreferenceUtils {
	public String sss="hhh";


    public void saveSharepf(Context context,String Setting){
        SharedPreferences sp=context.getSharedPreferences("VoiceSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("Setting", Setting);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }



	public void saveWXOpenid(Context context,String openid){
        SharedPreferences sp=context.getSharedPreferences("wx_openid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("Setting",openid);
        editor.commit();
	}



}
