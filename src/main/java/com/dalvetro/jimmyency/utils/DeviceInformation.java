/*
 * Reads device details: an ID string built from telephony values and the Android ID, a screen size
 * class based on the diagonal in inches, and two width-to-height ratios of the default display.
 */
package com.dalvetro.jimmyency.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

/**
 * 获得设备信息！
 */

public class DeviceInformation {
    /**
     *  得到UUID
     * @param context 上下文
     * @return UUID
     */
    public String getMyUUID(Context context){
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so hashCode is never
        // called on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // Derived rather than random: the Android ID hash fills the high 64 bits and the device ID
        // and SIM serial hashes fill the low 64, so the same inputs give the same ID on every
        // call.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        LogUtils.i("ADGN",uniqueId);
        return uniqueId;
    }
    /**获得设备的屏幕尺寸
     * @param activity activity
     * @return result 单位 英寸
     * */
    public String getScreenPhysicalSize(Activity activity){

        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        double diagonalPixels = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
        // density is dpi / 160, so this divides pixels by dots per inch. For example, 1080x1920 at
        // density 3 gives about 2203 px / 480 ≈ 4.59 inches, which returns "2".
        double screenSize = diagonalPixels / (160 * dm.density);

        LogUtils.i("ADGN","屏幕尺寸:"+screenSize);
        String sizeType="";
        // Above 7 inches returns "3"; exactly 7 and below return "2".
        if (screenSize>7)
            sizeType="3";
        else
            sizeType="2";
        return sizeType;
    }
    public float getJimmyEncyDeviceScale(Context context){
        WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width=wm.getDefaultDisplay().getWidth();
        int height=wm.getDefaultDisplay().getHeight();
        // The current display width over height; for example 1080x1920 gives 0.5625.
        return (float)width/height;
    }
    /**
     * 得到适应屏幕的比率
     */
    public float getDeviceScale(Context context){
        WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width=wm.getDefaultDisplay().getWidth();
        int height=wm.getDefaultDisplay().getHeight();
        double s=(float)width/height;
        // Divides 0.75, a 3:4 ratio, by width/height: 1080x1920 gives 0.75 / 0.5625 ≈ 1.333, and a
        // 3:4 screen gives 1.0.
        s=0.75/s;
        LogUtils.i("ADGN","宽度:"+width+" 高度:"+height+" 比率:"+s);
        return (float) s;
    }
}
