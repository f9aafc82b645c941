/*
 * Shows the signed-in user's profile card: avatar, nickname, membership status, a grade title and
 * study counters. Almost everything is read from the private "BK_Login_Info" preferences, which
 * saveBKLoginInfo and getBKLoginInfo wrap with a "BK_Login_" key prefix. onCreate fills the views
 * from stored values, then requests the counters (code 1012). For accounts whose IS_XTC_ACCOUNT
 * flag is set, it also fetches nickname and avatar URL (code 1029) unless a fetch already
 * succeeded today, first refreshing the access token (code 1028) when it is within 200 seconds of
 * expiry. Network replies only write preferences or the counter views, so a newly stored nickname
 * or avatar shows once onResume re-reads them.
 */
package com.dalvetro.jimmyency;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.utils.GetHeadDrawable;
import com.dalvetro.jimmyency.utils.TimeManager;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class One_Grade_Activity extends BaseActivity {

    ImageView headImage;
    ImageView infoBg;
    TextView nickNameTextView;
    TextView vipTimeTextView;
    TextView studayDaysTextView;
    TextView answersTextView;
    TextView gradeWord;//称号

    //累计学习时间 累计答题 被赞
    TextView sumStudayDaysTextView;
    TextView sumAnswersTextView;
    TextView sumUpTextView;
    /**
     * Preference key names, stored with the same "BK_Login_" prefix as every other entry:
     * EXPIRESTIME holds an absolute expiry in Unix seconds, IS_XTC_ACCOUNT a flag string, and
     * GetPeronalInfo the yyyyMMdd day of the last successful profile fetch.
     */
    public static String EXPIRESTIME="EXPIRESTIME";//整数
    public static String IS_XTC_ACCOUNT="IS_XTC_ACCOUNT";
    public static String GetPeronalInfo="GetPeronalInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one__grade_);
        headImage = (ImageView) findViewById(R.id.grade_head);
        nickNameTextView = (TextView) findViewById(R.id.grade_nickname);
        vipTimeTextView = (TextView) findViewById(R.id.grade_vipdate);
        studayDaysTextView = (TextView) findViewById(R.id.grade_studydays);
        answersTextView = (TextView) findViewById(R.id.grade_anwsers);
       gradeWord=(TextView)findViewById(R.id.grade_gradeWord);
        // Views are filled from stored values before any request is made, so the screen shows the
        // last known profile before any reply arrives.
        setGradeWord();
        resetHeadImage();
        reSetNickNameText();
        reSetVipInfo();

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(One_Grade_Activity.this, UserInfoActivity.class);
                startActivity(i);
            }
        });
        // These counter views are written by the code-1012 reply, so they must be bound before
        // getInfoMsg starts its request.
        sumStudayDaysTextView=(TextView)findViewById(R.id.grade_studydays);
        sumAnswersTextView=(TextView)findViewById(R.id.grade_anwsers);
        sumUpTextView=(TextView)findViewById(R.id.grade_zan);


        getInfoMsg();
        // The profile fetch runs only when IS_XTC_ACCOUNT holds something other than empty or
        // "false", an access token is stored and today's fetch has not yet succeeded; a token near
        // expiry is refreshed first, and refreshExpireToken then starts the fetch itself.
        if (!getBKLoginInfo(IS_XTC_ACCOUNT).equals("")&&!getBKLoginInfo(IS_XTC_ACCOUNT).equals("false")) {// 不为空
            if (!getBKLoginInfo("accessToken").equals("")) {
                if (!hasGetPerosonalInfo()) {
                    Log.d("1","还未获取个人信息");
                    if(!accessTokenExpires()) {
                        Log.d("2","获取个人信息");
                        getXTCInfoPart2(getBKLoginInfo("openid"), getBKLoginInfo("accessToken"));
                    }else{
                        Log.d("2","刷新Token");
                        refreshExpireToken();
                    }
                }
            }
        }


    }
    /**
     * Asks for the counters with code 1012 and the stored openid, sent as one JSON string in the
     * "param" query parameter of a GET. The reply must carry days as an integer and qaCount and
     * upNum as strings; a missing field throws a JSONException and stops the updates at that
     * field, while errors and cancellations leave the views as they are.
     */
    public void getInfoMsg(){
        final JSONObject jo=new JSONObject();
        try {
            jo.put("code","1012");
            jo.put("openid",getBKLoginInfo("openid"));
            Log.d("openid ooo",getBKLoginInfo("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("jo",jo.toString());
        Uri uri=new Uri.Builder().scheme("https")
                .authority("api.service.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param",jo.toString())
                .build();

        RequestParams requestParams=new RequestParams();
        requestParams.setUri(uri.toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.d("results::getInfoMsg", s);
                    JSONObject jo=new JSONObject(s);
                    sumStudayDaysTextView.setText(String.valueOf(jo.getInt("days")));
                    sumAnswersTextView.setText(jo.getString("qaCount"));
                    sumUpTextView.setText(jo.getString("upNum"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Writes one value synchronously with commit, under "BK_Login_"+key in the private
     * "BK_Login_Info" file that PhoneLoginActivity also uses, so both screens share login state.
     */
    public void saveBKLoginInfo(String key,String values){
        SharedPreferences sp=getSharedPreferences("BK_Login_Info",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("BK_Login_"+key,values);
        editor.commit();
    }
    /**
     * Returns "" for any key never written, and every caller here treats "" as absent.
     */
    public String getBKLoginInfo(String key){
        SharedPreferences sp=getSharedPreferences("BK_Login_Info",Context.MODE_PRIVATE);
        return sp.getString("BK_Login_"+key,"");
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Finishing when no openid is stored closes this screen once the login is cleared;
        // otherwise nickname and avatar are re-read so values saved while another screen was on
        // top, or by the code-1029 reply, appear.
        if(getBKLoginInfo("openid").equals("")){
            finish();
        }else{
            nickNameTextView.setText(getBKLoginInfo("nickname"));
            resetHeadImage();
        }
    }

    /**
     * Chooses the avatar source from the stored headimgurl. Built-in names (see isSetByUserSelf)
     * are mapped by GetHeadDrawable to a drawable resource and drawn with corner radius 100. Any
     * other non-empty value is loaded by Glide as a URL with radius 10, and an empty value shows
     * head_default.
     */
    public void resetHeadImage(){
        if(!getBKLoginInfo("headimgurl").equals("")){
            if(isSetByUserSelf()) {
                int res = new GetHeadDrawable().getDrawable(getBKLoginInfo("headimgurl"));
                Glide.with(this).load(res)
                        .bitmapTransform(new RoundedCornersTransformation(this, 100, 0, RoundedCornersTransformation.CornerType.ALL))
                        .into(headImage);

            }else {
                Glide.with(this)
                        .load(getBKLoginInfo("headimgurl"))
                        .bitmapTransform(new RoundedCornersTransformation(this, 10, 0, RoundedCornersTransformation.CornerType.ALL))
                        .into(headImage);
            }
        }else{
            headImage.setImageResource(R.drawable.head_default);
        }
    }
    public void reSetNickNameText(){
        if(!getBKLoginInfo("nickname").equals("")){
            nickNameTextView.setText(getBKLoginInfo("nickname"));
        }else{
            nickNameTextView.setText("您还未设置昵称");
        }
    }

    /**
     * Membership text depends on the stored vipTime: empty leaves the layout text, "0" means no
     * membership, and any other value is converted to a yyyyMMdd integer and compared with
     * LocalSaveTime. Because fixed-width yyyyMMdd numbers sort in calendar order, a vipTime day
     * later than or equal to that day counts as active.
     */
    public void reSetVipInfo(){
        if(!getBKLoginInfo("vipTime").equals("")){
            String vipTime=getBKLoginInfo("vipTime");
            if(vipTime.equals("0")){
                vipTimeTextView.setText("您还不是会员");
            }else{
                //判断有木有纪录生成
                String localSaveTime=getBKLoginInfo("LocalSaveTime");
                // LocalSaveTime is written only when absent, so after the first visit the
                // comparison uses that first recorded day, not the current one.
                if(localSaveTime.equals("")){
                    Log.d("当前无记录，第一次将本地时间写入","1");
                    saveBKLoginInfo("LocalSaveTime", TimeManager.getTodayyyyMMdd());
                }
                int vipTimeInt=Integer.parseInt(TimeManager.getyyyyMMddTime(vipTime));
                int LocalTimeInt=Integer.parseInt(getBKLoginInfo("LocalSaveTime"));
                if(vipTimeInt>=LocalTimeInt){
                    vipTimeTextView.setText("会员时间  "+TimeManager.getyyyyMMdd_NYRTime(vipTime));
                }else {
                    vipTimeTextView.setText("您的会员已过期");
                }
            }
        }
    }

    /**
     * Turns a lifetime in seconds into an absolute Unix-second deadline; with the clock at 1000000
     * and a lifetime of 7200 it stores "1007200".
     */
    public void saveAccessTokenExpiresTime(long second){
        long timeStamp = System.currentTimeMillis()/1000;
        saveBKLoginInfo(EXPIRESTIME, String.valueOf(timeStamp+second));
    }

    /**
     * True only when GetPeronalInfo equals today's yyyyMMdd string, so a fetch from an earlier day
     * counts as not done.
     */
    public boolean hasGetPerosonalInfo(){
        if(getBKLoginInfo(GetPeronalInfo).equals("")){
            return false;
        }else {
            String timeNow=TimeManager.getTodayyyyMMdd();
            if(getBKLoginInfo(GetPeronalInfo).equals(timeNow)){
                return true;
            }else{
                return false;
            }
        }
    }


    /**
     * Expects EXPIRESTIME to hold an int-sized count of seconds, and reports expiry 200 seconds
     * early: with a stored 1007200 and the clock at 1007000, 1007200 <= 1007200 gives true.
     */
    public boolean accessTokenExpires(){
        long timeStamp = System.currentTimeMillis()/1000;
        Log.d("timeStamp",String.valueOf(timeStamp));
        Log.d("expireTime",getBKLoginInfo(EXPIRESTIME));
        if(Integer.parseInt(getBKLoginInfo(EXPIRESTIME))<=timeStamp+200){
            return true;
        }else{
            return false;
        }
    }





    /**
     * Fetches the profile with code 1029, openid and access token. On success it stores nickname
     * and headimgurl, and optString turns a missing field into "", which clears it. It then stamps
     * GetPeronalInfo with today's date, which stops onCreate from fetching again that day; no view
     * is updated here.
     */
    public void getXTCInfoPart2(String openId,String accessToken){
        final JSONObject jo = new JSONObject();
        try {
            jo.put("code", "1029");
            jo.put("openId", openId);
            jo.put("token",accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder().scheme("https")
                .authority("api.service.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param", jo.toString())
                .build();
        Log.d("uri","uri111:"+uri.getPath());
        RequestParams requestParams = new RequestParams();
        requestParams.setUri(uri.toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    Log.d("登录结果:",s.toString());
                    JSONObject jo=new JSONObject(s);
                    saveBKLoginInfo("nickname",jo.optString("nickname"));
                    saveBKLoginInfo("headimgurl",jo.optString("headimgurl"));
                    saveBKLoginInfo(GetPeronalInfo, TimeManager.getTodayyyyMMdd());

                    Log.d("nickname",jo.optString("nickname"));
                    Log.d("headimgurl",jo.optString("headimgurl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


    }
    /**
     * Does nothing when no refreshToken is stored. Sends request code 1028. On success it replaces
     * the stored token set and openid with the returned ones before fetching the personal info; a
     * reply without openId changes nothing.
     */
    public void refreshExpireToken(){
        String RefreshToken = getBKLoginInfo("refreshToken");
        if(!RefreshToken.equals("")){
            JSONObject jo = new JSONObject();
            try {
                jo.put("code", "1028");
                jo.put("refreshToken", RefreshToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Uri uri = new Uri.Builder().scheme("https")
                    .authority("api.service.example")
                    .path("api").appendPath("api.php")
                    .appendQueryParameter("param", jo.toString())
                    .build();
            Log.d("uri","uri111:"+uri.getPath());
            RequestParams requestParams = new RequestParams();
            requestParams.setUri(uri.toString());
            x.http().get(requestParams, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    try {
                        Log.d("登录结果:","length " + s.length());
                        JSONObject jo=new JSONObject(s);
                        // An error reply carries no openId; the stored login is kept.
                        if (jo.optString("openId").equals("")) {
                            return;
                        }
                        //save login info
                        saveBKLoginInfo("accessToken",jo.optString("accessToken"));
                        // expiresTime keeps the raw lifetime as sent, while the absolute deadline
                        // that accessTokenExpires reads is written to EXPIRESTIME below.
                        saveBKLoginInfo("expiresTime",jo.optString("expiresTime"));
                        saveBKLoginInfo("refreshToken",jo.optString("refreshToken"));
                        saveBKLoginInfo("openid",jo.optString("openId"));
                        saveBKLoginInfo("scope",jo.optString("scope"));
                        // The profile fetch starts before the new deadline is saved; if
                        // expiresTime is not an integer, getInt throws after the other values are
                        // stored, and EXPIRESTIME keeps its old value.
                        getXTCInfoPart2(jo.optString("openId"),jo.optString("accessToken"));
                        saveAccessTokenExpiresTime(jo.getInt("expiresTime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Any headimgurl containing "boy" or "girl" anywhere counts as a built-in avatar name, not a
     * URL.
     */
    public boolean isSetByUserSelf(){
        if(getBKLoginInfo("headimgurl").contains("boy")||getBKLoginInfo("headimgurl").contains("girl")){
           return true;

        }else{
            return false;
        }
    }


    /**
     * The grade is a two-letter prefix followed by a level. A grade containing "et" gets a fixed
     * title. An unknown prefix gives an empty title, and a level outside 1–5 gives an empty
     * numeral; for example "xb3" shows 学霸 III. No stored grade (or one shorter than the prefix)
     * leaves the title as it is.
     */
    public void setGradeWord(){
       String grade= getBKLoginInfo("grade");
       // The "et" check matches anywhere in the string and runs before the prefix split, so it
       // overrides any prefix; "st" and "xt" below share one title.
       if(grade.contains("et")){
           gradeWord.setText("外星人");
       }else if(grade.length() >= 2){
           String headInfo=grade.substring(0,2);
           String lastInfo=grade.substring(2);
           String headWord="";

           switch (headInfo){
               case "tc": headWord="天才";break;
               case "st": headWord="学童";break;
               case "xt": headWord="学童";break;
               case "ai": headWord="人工智能";break;
               case "xb": headWord="学霸";break;
               case "bs": headWord="博士";break;
           }

           switch (lastInfo){
               case "1":lastInfo="I";break;
               case "2":lastInfo="II";break;
               case "3":lastInfo="III";break;
               case "4":lastInfo="IV";break;
               case "5":lastInfo="V";break;
               default:lastInfo="";break;
           }

           gradeWord.setText(headWord+" "+lastInfo);//外号+级别
       }


    }


}
