/*
 * Date helpers for a once-a-day coin reward and for formatting server timestamps. isAddCoin
 * compares today's key from getYMD with the value last stored under "saveYmd" in the "yymmdd"
 * preferences, then always stores today's key, so only the first call on a new day returns true.
 * The static methods take a Unix time in seconds as text and format it as yyyyMMdd, some of them
 * re-split with separators.
 */
package com.dalvetro.jimmyency.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeManager {


    /**
     * 用于判断是否为同一天 如果是则不加金币  如果不是则加金币
     *
     * 读取上一次保存的时间
     * 如果时间不一样返回真 并且保存本次时间
     * 如果时间一样或尚未保存过则返回假 并且保存本次时间
     */
    public boolean isAddCoin(Context context) {

        String nowTime = getYMD();
        //实例化SharedPreferences对象（参数1：存储文件名字；文件存储路径为：/data/data/<包名>/shared_pref/；参数2：模式（MODE_PRIVATE代表只有自己创建的程序访问）
        SharedPreferences mySharePreferences = context.getSharedPreferences("yymmdd", Context.MODE_PRIVATE);
        //实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = context.getSharedPreferences("yymmdd", Context.MODE_PRIVATE).edit();
        // "0" is the default when nothing has been saved, so the very first call returns false and
        // only records the day.
        String lastTime = mySharePreferences.getString("saveYmd", "0");
        Log.i("ADGN","获取的"+nowTime+"     保存的"+lastTime);
        //用putString的方法保存数据
        if (nowTime.equals(lastTime)   || "0".equals(lastTime)) {//如果时间一样或没有保存过时间 则不用加金币，并且保存时间
            editor.putString("saveYmd", nowTime);
            //提交当前数据
            editor.commit();
            return false;

        } else {//如果时间不一样 则加金币 并且保存时间
            editor.putString("saveYmd", nowTime);
            editor.commit();
            return true;
        }
    }


    public String getYMD() {
        Time tt = new Time("GMT+8"); // 使用GMT+8时区
        tt.setToNow();
        int year = tt.year;
        int month = tt.month;
        int date = tt.monthDay;
        Log.i("ADGN", "" + year + month + date);
        // The parts are joined without padding, and Time.month counts from 0, so the fifth of
        // March gives the year followed by "2" and "5". isAddCoin compares this string only for
        // equality.
        return "" + year + month + date;
    }


    public static String getyyyyMMddTime(String timestamp ){
        // Seconds are multiplied by 1000 to get milliseconds. Long.parseLong throws
        // NumberFormatException on null or non-numeric input. SimpleDateFormat uses the device's
        // default time zone, unlike getYMD.
        Long time = Long.parseLong(timestamp) * 1000;
        LogUtils.i("TManager","getyyyyMMddTime方法!!服务器上的时间是:" + timestamp + "|||" + new SimpleDateFormat("yyyyMMdd").format(new Date(time)));
        return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
    }

    public static String  getTodayyyyMMdd(){

        return new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(System.currentTimeMillis()));
    }

    public static String getyyyyMMdd_NYRTime(String timestamp ){
        Long time = Long.parseLong(timestamp ) * 1000;
        LogUtils.i("TManager","方法!!服务器上的时间是:" + new SimpleDateFormat("yyyyMMdd").format(new Date(time)));
        String p = new SimpleDateFormat("yyyyMMdd").format(new Date(time));
        // Splits the yyyyMMdd string at indices 4 and 6 and rejoins the parts with 年, 月 and 日.
        return p.substring(0,4)+"年"+p.substring(4,6)+"月"+p.substring(6,8)+"日";
    }
    public static String getyyyyMMdd____Time(String timestamp ){
        Long time = Long.parseLong(timestamp ) * 1000;
        LogUtils.i("TManager","方法!!服务器上的时间是:" + new SimpleDateFormat("yyyyMMdd").format(new Date(time)));
        String p = new SimpleDateFormat("yyyyMMdd").format(new Date(time));
        return p.substring(0,4)+"-"+p.substring(4,6)+"-"+p.substring(6,8);
    }

}
