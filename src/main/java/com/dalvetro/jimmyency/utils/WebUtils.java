/*
 * Network helpers: changeUrl percent-encodes a URL the same way Settings.change does, and
 * Send2Tuling sends a chat request and stores the reply text. The request runs asynchronously
 * through xUtils HttpUtils. Its callback writes the reply into the static TulingWords and into
 * MyData.speechWords, while Send2Tuling itself returns TulingWords as it stands once send has
 * returned.
 */
package com.dalvetro.jimmyency.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URI;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils {

    /**
     * Same encoding as Settings.change: illegal path and query characters are percent-quoted, the
     * port is kept and the fragment is dropped.
     */
    public static String changeUrl(String url){
        URI newUri = null;
        try {
            java.net.URL oldUrl = new java.net.URL(url);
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

    public String Send2Tuling(String text){
        // Uri.encode percent-encodes the user text, so spaces, & and non-ASCII characters stay
        // inside the info parameter.
        String url = "http://www.tuling123.com/openapi/api?key=YOUR_TULING_API_KEY&info=" + Uri.encode(text) + "&userId=10001";
        LogUtils.i("IFLY", "图灵网址:" + url);
        // A new HttpUtils is created and kept in the field on every call.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.i("IFLY", "图灵返回的话" + result);
                        try {
                            JSONObject js = new JSONObject(result);
                            String code = js.getString("code");
                            // getString throws JSONException when "text" is missing. The exception
                            // is caught below, which leaves TulingWords and MyData.speechWords
                            // unchanged.
                            TulingWords = js.getString("text");
                            MyData.speechWords = TulingWords;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
        // Read as soon as send has queued the request; this request's reply reaches TulingWords
        // later, in onSuccess.
        return TulingWords;
    }

     public static String benVersion = "999";
     HttpUtils httpUtils;
     MyData myData = new MyData();
     String durl,dresult;
     /**
      * Holds the default text until a reply with a "text" field arrives. Because the field is
      * static, all instances share it.
      */
     public static String TulingWords = "网络连接失败";
    public void wLoginAfterRegister() {
    }

    public void Login(Activity activity, String TM_userID, String TM_bioIntelID) {
    }

    public void wRegister(Context context, String beport) {
    }

    public void wUploadRSP(String guess,String score) {
    }

    public void wShareAPP(String bur) {
    }

    public void wComment(String bur) {
    }

    public void wLanguageSelect(String bur) {
    }

    public void wNickNameSelect(String bur) {
    }

    public void wVersions(String bur) {
    }

    public void wWatchAD(String bur) {
    }

    public void wClickAD(String bur) {
    }

    public void getWeCahtUserInfo(Context context) {
    }

    public void getTicket(Context context) {

    }

    public void getWeChatOpenId(Context context){

    }
}
