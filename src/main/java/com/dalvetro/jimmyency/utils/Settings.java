/*
 * Holds the app's shared global state as public static fields: integer codes for messages, share
 * targets, actions and ads, the recording format, storage paths, server endpoints, coin and game
 * counters, and many mutable flags that other classes read and write directly. Nothing here
 * enforces an order of access, so a flag is whatever the last writer set. Paths are built once
 * from external storage when the class loads. The one method, change, re-encodes a URL string so
 * that characters illegal in its path or query are percent-quoted.
 */
package com.dalvetro.jimmyency.utils;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import java.net.URI;
import java.net.URL;

public class Settings {

    /**
     * The 9xx codes here (906 to 910) and the ACTION_ codes below (901 to 905) fill one range
     * without overlap. The SHARE_ targets 1 to 8 reuse the same values as the MSG_ codes 1 to 8,
     * so a receiver must know which set a number belongs to.
     */
    public static final int RECOND_LIGHT = 906;
    public static final int SHARE_FACEBOOK = 1;
    public static final int SHARE_MESSAGER = 2;
    public static final int SHARE_NUM = 907;//分享次数
    public static final int SHARE_CALLBACK = 908;//分享成功回调
    public static final int SHARE_TWITER = 3;
    public static final int SHARE_QQ = 4;
    public static final int SHARE_QZONE = 5;
    public static final int SHARE_WX = 6;
    public static final int SHARE_PYQ = 7;
    public static final int SHARE_WEIBO = 8;
    public static final int SHARE_PB =909;//切换为拍卖
    public static final int SHARE_VIDEOTEXT = 910;//视频是否分享


    public static int icon;
    public static  boolean isPB=false;

    public static Drawable Dtest,Dbtest;
    public static int timeLayout;//电子屏计时标志
    public static Drawable[] drTalk;

    public static final int MSG_RECORDING_START = 1;
    public static final int MSG_RECORDING_STOP = 2;
    public static final int MSG_RECORDING_STATE_ERROR = 3;
    public static final int MSG_RECORDING_EXCEPTION = 4;
    public static final int MSG_RECORDING_RELEASE = 5;
    public static final int MSG_FILE_SAVE_SUCCESS = 6;
    public static final int MSG_FILE_EXCEPTION = 7;
    public static final int MSG_REC_FILE_SAVE_SUCCESS = 8;

    public static final int ACTION_BTN = 901;
    public static final int ACTION_TALK = 902;
    public static final int ACTION_BREATH = 903;
    public static final int ACTION_SING = 904;
    public static final int ACTION_BTN2 = 905;

    public static final int CHANGEICON = 888;
    public static boolean rotated = false;//长按停止摇晃标志
    public static boolean rotateding = false;//摇晃中标志
    public static ImageView RoshIv;
    public static int rV = 0;
    public static boolean isCanRec = true;//录音状态标志

    public static boolean isLoadAD=false;//挂载广告中
    public static boolean isADplay=false;//是否在播放广告
    public static boolean isAudlt=false;//是否可以播放成人视频

    public static boolean isShowShare=false;//是否展示分享界面

   public static boolean isCN;

    /**
     * The ad codes run from 100 to 107, with each value used once, though they are declared out of
     * numeric order.
     */
    public static final int AD_TEST = 100;
    public static final int AD_PIANO = 104;
    public static final int AD_PICTURE = 105;
    public static final int AD_STREET = 106;
    public static final int AD_SING = 107;
    public static final int AD_DANCE = 101;
    public static final int AD_MAGIC = 103;
    public static final int AD_FLAWER = 102;
    /**
     * With SAMPLERATE and BITSPERSAMPLE this describes mono 16-bit PCM: 16000 samples × 2 bytes ×
     * 1 channel gives 32000 bytes of audio per second.
     */
    public static final short CHANNELS = 1; // 通道数量
    public static final short SAMPLERATE = 16000; // 采样率
    public static final short BITSPERSAMPLE = 16; // 采样精度
    public static final String FILENAMERECORDING = "soundtouch.wav";

    public static  String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static  String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * 心跳包发送给服务器
     */
    public static boolean status = false;
    public static boolean sVplay = true;
    public static String sharePath="";//可以分享视频的地址

    /**
     * Evaluated once when the class is first loaded. recordingPath, recordingPath2 and coinPath
     * are concatenated from it at that moment, so assigning a new sdcardPath later does not move
     * them.
     */
    public static String sdcardPath = Environment.getExternalStorageDirectory().toString();
    /**
     * Ends with a slash so that file names can be appended directly, as coinPath does.
     */
    public static String recordingPath = sdcardPath+"/Talking Jimmy/";
    public static String recordingPath2 = sdcardPath+"/Video_images/";

    public static int Pitch = 6;
    public static float Rate = -0.7f;
    public static float Tempo = 0.5f;

    //关于复读语音文件
    public static String urlPath = "http://voice.example/interface/interface.php?param=";
   public static String soundPath = "http://voice.example/interface/sendCatMessage.php";
    public static String soundHandPath = "http://voice.example/";

   public static String soundPathEn = "http://voice-intl.example/interface/sendCatMessage.php";
    public static String soundHandPathEn = "http://voice-intl.example/";

    public static int checkRBnum=7;
    public static boolean play = true;//播放状态
    public static boolean playzb = false;//播放状态
    public static boolean playly = false;//播放状态
    public static boolean playbf = false;//播放状态
    public static boolean btn = false;


    public static boolean coinFileExists = false;//金币文件存在标志

    /**
     * 服务器注册之后返回的用户id
     */
    public static String userId = "";

    public static int coinNum = 200;//金币数量

    /**
     * Static initializers run in textual order, so recordingPath is already set here, giving
     * sdcardPath + "/Talking Jimmy/JimmyCat.gold".
     */
    public static String coinPath = recordingPath + "JimmyCat.gold";

    public static boolean isShowDayPop = false;//是否显示新的一天弹窗

    public static int rspCoin = 0;//rsp赢的金币数量

    /**
     * The three rsp values add up to 28 + 48 + 24 = 100.
     */
    public static int rspWin = 28;
    public static int rspLost = 48;
    public static int rspBalance = 24;
    public static boolean isRoshPoP=false;

    public static boolean isbacetoAd=false;//判断是否从后台返回

   public static int userSelectGuess=0;
   public static int JimmySelectGuess=0;

   public static boolean isShareChating;


    public static boolean isbtning = false;
    public static boolean isBreath=false;
    public static boolean isHintSoundPlayComplet=false;
    public static boolean isRec=false;
    public static boolean isMPplay=false;

    public static long timeRecLong=0;//编码时间戳
    public static boolean isFirstMux = false;
    public static boolean isRecording = false;
    public static String lastRectime="";

    public static String myCountry = "ch";
    public static boolean isCountryEn = false;

    // 对URL中的非法字符进行编码
    public static String change(String url){
        URI newUri = null;
        try {
            URL oldUrl = new URL(url);
            // The multi-argument URI constructor quotes characters that are illegal in the path
            // and query, so a space becomes %20. The port is kept; the fragment is passed as null,
            // so any #part is dropped.
            newUri = new URI(oldUrl.getProtocol(),
                    oldUrl.getUserInfo(),
                    oldUrl.getHost(),
                    oldUrl.getPort(),
                    oldUrl.getPath(),
                    oldUrl.getQuery(),
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newUri.toString();
    }

    public static boolean canSing = true;
    public static int whichVoice;//导航栏选择的歌曲
}
