/*
 * Holds app-wide state as public static fields that any class reads and writes directly: the
 * server choice and upload URL, user ids, game and singing flags, scores and cached drawables.
 * Values live for the process and start at Java defaults unless set here.
 */
package com.dalvetro.jimmyency.utils;

import android.graphics.drawable.Drawable;

/**
 * 用户信息类
 */
public class MyData {
	//是否使用正式服务器
	public static boolean isFormalServer;
	//电话还是拍板
	public static String phoneOrPad;

	public static String upLoadUrlPath="http://api.example/interface/interface.php?param=";

    public static String myUserID;

	public static String myUUID;

	//获取语音的文本
	public static String speechWords="";

	//Jimmy当前选择的状态
	public static int JimmySelectGuess;


	//用户随机状态 选择的石头剪子 布
	public static int userSelectGuess;

	//跳转玩过几次回合
	public static int userLostCount;


	//当前是否可以开始唱歌
	public static boolean canSing;

	//展示的广告位置
	public static int whiceAd2Show;

	public static float surfaceviewScale;

	public static boolean isCN=false;
	public static boolean isTW=false;

	//吉米是否在唱歌
	public static boolean singing=false;


	//石头剪刀布比赛结果
	public static int rspWin=28;


	public static int rspLost=48;


	public static int rspBalance=24;


	public static Drawable dBreath;

	public static Drawable dTalk;

	public static boolean talking = false;

	public static boolean btning = false;

	public static boolean breathing = true;

	public static boolean needLoging;

	public static int rspCoin = 0;

	/**
	 * Switches upLoadUrlPath to the test endpoint when isFormalServer is false. It never restores
	 * the formal URL, so call it after isFormalServer is set.
	 */
	public void isTestService(){
		if (!isFormalServer) {
			upLoadUrlPath="https://test.example/api/api.php?param=";
		}


	}



}
