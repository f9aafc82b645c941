/*
 * Fetches today's list of knowledge items from a remote API, shows them in a one-column
 * RecyclerView and routes taps to a detail screen, a sequential audio player, a login screen or a
 * payment screen. onCreate reads the cached VIP flag, wires the adapter and starts the fetch. The
 * HTTP callback fills the shared KnowledgeList and hands it to the adapter. The adapter gates
 * items at position 5 and beyond on that VIP flag, and onResume re-reads the flag so a purchase
 * made on another screen unlocks them. Login state lives in the "BK_Login_Info" SharedPreferences
 * file, read through getBKLoginInfo.
 */
package com.dalvetro.jimmyency.TodayKnowledge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.PhoneLoginActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.UserLoginActivity;
import com.dalvetro.jimmyency.pay.PayActivity;
import com.dalvetro.jimmyency.pay.SelectPayActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TodayKnowledgeHomeActivity extends BaseActivity{

    /**
     * 顶部Toobar
     */
    private Toolbar toolbar;
    /**
     * 今日知识列表
     */
    RecyclerView todayKnRecyclerView;
    /**
     * Built once in onCreate with this activity's inflater; its rows come from KnowledgeList after
     * each successful fetch.
     */
    private MyRecyclerViewAdapter mAdapter;

    Button myColBtn;
    ArrayList<TodayKnowledgeBean> ToKnowList = new ArrayList<>();

    /**
     * Shared list: the fetch appends to it, the adapter receives it as mData, getItemCount reads
     * its size and onResume re-sends it after a VIP upgrade.
     */
    ArrayList<KnowledgeBean> KnowledgeList = new ArrayList<>();

    /**
     * Cached VIP state used by every row to decide whether positions 5 and above are unlocked; it
     * is set in onCreate and can only be turned on later, in onResume.
     */
    boolean isVipDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_knowledge_home);

        // getBKLoginInfo returns "" for a missing key, so the equals check cannot hit null and a
        // user who never logged in is treated as non-VIP.
        isVipDate = false;
        if (getBKLoginInfo("isVip").equals("true")){
            isVipDate = true;
        }
        //顶部Toobar
        toolbar = (Toolbar) findViewById(R.id.todayknowledge_bar);
        /**
         * 修改居顶部的问题
         */
        toolbar.setContentInsetsAbsolute(0,0);
        // Zero content insets let the custom toolbar layout start at the left edge instead of
        // leaving the default inset gap.
        setSupportActionBar(toolbar);

        todayKnRecyclerView = (RecyclerView)findViewById(R.id.todayknowledge_recyclerView);

        // A span count of 1 makes the grid behave as a vertical single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        todayKnRecyclerView.setLayoutManager(gridLayoutManager);

        // The adapter starts with no data; getItemCount reads the still-empty KnowledgeList, so no
        // row is bound until the fetch calls updateData.
        mAdapter = new MyRecyclerViewAdapter(this);
        todayKnRecyclerView.setAdapter(mAdapter);

        // The request runs asynchronously, so onCreate returns before any rows exist.
        getTodayKnowledge();

         mp = new MediaPlayer();

    }


    /**
     * Sends a GET request whose single query parameter is a JSON object, then parses the
     * "knowledges" array in the response into KnowledgeBean rows and pushes them to the adapter.
     */
    public void getTodayKnowledge(){
        //定义请求的Uri
        JSONObject JsonObj=new JSONObject();
        try {
            // The openid comes from SharedPreferences and is "" when the user has never logged in;
            // the request is still sent in that case.
            JsonObj.put("code", "1024");
            JsonObj.put("openid",getBKLoginInfo("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is passed through appendQueryParameter, which percent-encodes braces and
        // quotes, so the query reads like param=%7B%22code%22...%7D.
        Uri uri = new Uri.Builder()
                // Scheme代表发送方式
                .scheme("https")
                //Path  authority  就是一般意义上的主机名和端口
                //下面的.authority  是你请求的域名
                .authority("baike.example")
                //下面的.path  是你请求的文件夹
                .path("api")
                //下面的.appendPath  只是来描述你请求的接口文件名
                .appendPath("api.php")
                //请求参数名param
                .appendQueryParameter("param", JsonObj.toString())
                .build();
        Log.d("uri","uri:"+uri);
        RequestParams entity = new RequestParams();
        entity.setUri(uri.toString());
        // Only onSuccess does any work; on error, cancellation or completion the list simply stays
        // as it was.
        x.http().get(entity, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("results","results:"+result.toString() );
                    JSONObject jsonObject = new JSONObject(result);
                    // optJSONArray returns null instead of throwing when the key is absent or not
                    // an array.
                    JSONArray knowledgeArr = jsonObject.optJSONArray("knowledges");
                    ToKnowList.clear();
                    // Each element becomes one bean. optString turns a missing field into "", so a
                    // row with no image still builds a URL and a row with no voice passes "" to
                    // the player.
                    for (int i = 0 ; i < knowledgeArr.length() ; ++ i){
                        JSONObject item = knowledgeArr.optJSONObject(i);
                        KnowledgeBean tmpBean = new KnowledgeBean();
                        tmpBean.setcontent(item.optString("content"));
                        tmpBean.setknowledgeId(item.optString("knowledgeId"));
                        tmpBean.settitle(item.optString("title"));
                        tmpBean.setimage(item.optString("image"));
                        tmpBean.setvoice(item.optString("voice"));
                        tmpBean.setTitleVoice(item.optString("titleVoice"));
                        KnowledgeList.add(tmpBean);
                    }
                    // The same KnowledgeList instance is handed over, so the adapter's mData and
                    // getItemCount always refer to one list.
                    mAdapter.updateData(KnowledgeList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }



    /**
     * Row model with question, answer, type and two title-variant fields; its instances would go
     * in ToKnowList.
     */
    class TodayKnowledgeBean {
        String questionId;
        String knowledgeId;
        String title;
        String answer;
        String voice;
        String type;
        String titleA;
        String titleB;

        public String getQuestionId() {
            return questionId;
        }

        public void setquestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getknowledgeId() {
            return knowledgeId;
        }

        public void setknowledgeId(String knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public String gettitle() {
            return title;
        }

        public void settitle(String title) {
            this.title = title;
        }

        public String getanswer() {
            return answer;
        }

        public void setanswer(String answer) {
            this.answer = answer;
        }

        public String getvoice() {
            return voice;
        }

        public void setvoice(String voice) {
            this.voice = voice;
        }

        public String gettype() {
            return type;
        }

        public void settype(String type) {
            this.type = type;
        }

        public String gettitleA() {
            return titleA;
        }

        public void settitleA(String titleA) {
            this.titleA = titleA;
        }

        public String gettitleB() {
            return titleB;
        }

        public void settitleB(String titleB) {
            this.titleB = titleB;
        }
    }
    /**
     * One knowledge entry as parsed from the API: an id, title and content text, an image path
     * relative to the image host, and two audio paths for the body and the title.
     */
    class KnowledgeBean {
        String knowledgeId;
        String title;
        String content;
        String image;
        String voice;
        String titleVoice;

        public String getknowledgeId() {
            return knowledgeId;
        }

        public void setknowledgeId(String knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public String gettitle() {
            return title;
        }

        public void settitle(String title) {
            this.title = title;
        }

        public String getcontent() {
            return content;
        }

        public void setcontent(String content) {
            this.content = content;
        }

        public String getimage() {
            return image;
        }

        public void setimage(String image) {
            this.image = image;
        }

        public String getvoice() {
            return voice;
        }

        public void setvoice(String voice) {
            this.voice = voice;
        }

        public String gettitleVoice() {
            return titleVoice;
        }

        public void setTitleVoice(String titleVoice) {
            this.titleVoice = titleVoice;
        }
    }



    /***********************************
     * ：判断是否有短时间内多次点击
     *
     * @return true:可以点击 false:不能点击
     */
    long lastClick = 0;

    /**
     * Debounces taps across every row and button. A rejected tap also moves lastClick forward, so
     * taps at 0, 500 and 1000 ms allow only the first: 500-0 and 1000-500 are both under 800.
     */
    public boolean canClick() {
        long currentTime = System.currentTimeMillis();
        // The 800 ms window is measured from the last tap, accepted or not, rather than from the
        // last accepted tap.
        if (currentTime - lastClick < 800) {
            lastClick = currentTime;
            return false;
        }
        lastClick = currentTime;
        return true;
    }

    /**
     * Caches the five views of one row so onBindViewHolder does not search the view tree again for
     * each binding.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mHeadImg;
        TextView contentText;
        ImageView playAudioBtn;
        RelativeLayout notVipBg;
        ImageView viptag;
        public MyViewHolder(View itemView) {
            super(itemView);
            mHeadImg =(ImageView) itemView.findViewById(R.id.item_todayknowledge_cell_headimg);
            contentText = (TextView) itemView.findViewById(R.id.item_todayknowledge_cell_brief);
            playAudioBtn = (ImageView) itemView.findViewById(R.id.item_todayknowledge_cell_play);
            notVipBg = (RelativeLayout) itemView.findViewById(R.id.item_todayknowledge_vip_bg);
            viptag = (ImageView) itemView.findViewById(R.id.item_todayknowledge_vip_tag);
        }
    }


    /**
     * Adapter for the single-column list; one row layout, with lock styling and click routing
     * chosen per position.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {

        /**
         * Set only through the list constructor or updateData; with the Activity constructor it
         * stays null until the first fetch succeeds.
         */
        private List<KnowledgeBean> mData;
        private LayoutInflater mLayoutInflater;
        /**
         * onCreateViewHolder needs this inflater, which only this constructor sets.
         */
        public MyRecyclerViewAdapter(Activity context){
            this.mLayoutInflater = context.getLayoutInflater();
        }
        public MyRecyclerViewAdapter(List<KnowledgeBean> datas) {
            this.mData = datas;
        }
        /**
         * 更新列表数据
         */
        public void updateData(List<KnowledgeBean> data) {
            // notifyDataSetChanged rebinds every visible row, which is also how a VIP change in
            // onResume reaches rows that were already drawn.
            this.mData = data;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one layout, so the view type is a fixed constant.
            return 1;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView;
            mView = mLayoutInflater.inflate(R.layout.item_todaykonwledge_collect, null);
            return new MyViewHolder(mView);

        }

        /**
         * Applies the free/paid rule: positions 0-4 are always open, 5 and above need isVipDate.
         * Example: position 6 for a non-VIP shows the lock background and hides the VIP tag; for a
         * VIP the background hides and the tag shows.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final int pos ;
            pos = position;
            // The image path is appended to a fixed host below, so an empty path requests the bare
            // host URL.
            String bgImgPath = mData.get(position).getimage();
            // Both visibilities are set on every branch because holders are recycled; a holder
            // that last showed a locked row must be reset when reused for an open one.
            if (position >= 5){
                if (isVipDate){
                    holder.notVipBg.setVisibility(View.INVISIBLE);
                    holder.viptag.setVisibility(View.VISIBLE);
                }
                else{
                    holder.notVipBg.setVisibility(View.VISIBLE);
                    holder.viptag.setVisibility(View.INVISIBLE);
                }
            }
            else{
                holder.notVipBg.setVisibility(View.INVISIBLE);
                holder.viptag.setVisibility(View.INVISIBLE);
            }
            // Loads the image with rounded corners of radius 10 and no margin; dontAnimate skips
            // the fade so recycled rows do not flash the old picture.
            Glide.with(TodayKnowledgeHomeActivity.this).load("https://data.baike.example/"+bgImgPath).
                    bitmapTransform(new RoundedCornersTransformation(TodayKnowledgeHomeActivity.this,10,0, RoundedCornersTransformation.CornerType.ALL))
                    .dontAnimate().into(holder.mHeadImg);
            holder.contentText.setText(mData.get(position).gettitle());
            // Image tap: open items go to the detail screen with id, content, image and voice
            // extras. Locked items send a logged-out user to PhoneLoginActivity when WeChat is
            // detected, else to UserLoginActivity; a logged-in user goes to SelectPayActivity with
            // WeChat, else PayActivity.
            holder.mHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canClick()){
                        // pos is captured when the row is bound, so the listener acts on that
                        // position until the row is rebound.
                        if (isVipDate || pos < 5){
                            Log.d("点击内容",mData.get(pos).getknowledgeId()+"   "+mData.get(pos).getcontent());
                            Intent intent = new Intent(TodayKnowledgeHomeActivity.this,KnowledgeDetailActivity.class);

                            intent.putExtra("knowledgeId",mData.get(pos).getknowledgeId());
                            intent.putExtra("content",mData.get(pos).getcontent());
                            intent.putExtra("image",mData.get(pos).getimage());
                            intent.putExtra("voice",mData.get(pos).getvoice());

                            startActivity(intent);
                        }
                        else {
                            if (getBKLoginInfo("openid").equals("")){
                                if(isWxAppInstalledAndSupported(TodayKnowledgeHomeActivity.this)){
                                    Intent intent2WeChatLogin = new Intent(TodayKnowledgeHomeActivity.this,PhoneLoginActivity.class);
                                    startActivity(intent2WeChatLogin);
                                }
                                else{
                                    Intent intent2BrowserLogin = new Intent(TodayKnowledgeHomeActivity.this,UserLoginActivity.class);
                                    startActivity(intent2BrowserLogin);
                                }
                            }
                            else{
                                Log.d("openid111",getBKLoginInfo("openid"));
                                if(isWxAppInstalledAndSupported(TodayKnowledgeHomeActivity.this)){
                                    Intent intent2selectPayActivity = new Intent(TodayKnowledgeHomeActivity.this,SelectPayActivity.class);
                                    startActivity(intent2selectPayActivity);
                                }
                                else{
                                    Intent intent2PayActivity = new Intent(TodayKnowledgeHomeActivity.this,PayActivity.class);
                                    startActivity(intent2PayActivity);
                                }
                            }
                        }
                    }
                }
            });
            // Title tap behaves like the image tap except for a logged-out user on a locked item,
            // who always goes to UserLoginActivity whatever the WeChat check returns.
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canClick()){
                        if (isVipDate || pos < 5){
                            Log.d("点击内容",mData.get(pos).getknowledgeId()+"   "+mData.get(pos).getcontent());
                            Intent intent = new Intent(TodayKnowledgeHomeActivity.this,KnowledgeDetailActivity.class);

                            intent.putExtra("knowledgeId",mData.get(pos).getknowledgeId());
                            intent.putExtra("content",mData.get(pos).getcontent());
                            intent.putExtra("image",mData.get(pos).getimage());
                            intent.putExtra("voice",mData.get(pos).getvoice());

                            startActivity(intent);
                        }
                        else{
                            // An empty openid is the only logged-out signal checked here.
                            if (getBKLoginInfo("openid").equals("")){
                                Intent intent2BrowserLogin = new Intent(TodayKnowledgeHomeActivity.this,UserLoginActivity.class);
                                startActivity(intent2BrowserLogin);
                            }
                            else{
                                Log.d("openid111",getBKLoginInfo("openid"));
                                if(isWxAppInstalledAndSupported(TodayKnowledgeHomeActivity.this)){
                                    Intent intent2selectPayActivity = new Intent(TodayKnowledgeHomeActivity.this,SelectPayActivity.class);
                                    startActivity(intent2selectPayActivity);
                                }
                                else{
                                    Intent intent2PayActivity = new Intent(TodayKnowledgeHomeActivity.this,PayActivity.class);
                                    startActivity(intent2PayActivity);
                                }
                            }
                        }
                    }
                }
            });

            // Play tap opens the sequential player over the whole list, not just the tapped item,
            // starting at the tapped position; locked items route exactly as the image tap does.
            holder.playAudioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canClick()){
                        // The gate checks only the tapped position, yet the lists passed on
                        // include every item, locked ones too.
                        if (isVipDate || pos < 5){
                            Intent intent = new Intent(TodayKnowledgeHomeActivity.this,KnowledgeOrderPlayActivity.class);
                            // Four parallel lists are built in list order: body audio, title
                            // audio, image and title. Index i in each refers to the same item.
                            ArrayList<String> audioUrlList = new ArrayList<String>();
                            for (int i = 0 ; i < mData.size() ; ++ i){
                                audioUrlList.add(mData.get(i).getvoice());
                            }
                            intent.putStringArrayListExtra("OrderPlayUrlList",audioUrlList);
                            ArrayList<String> titleAudioUrlList = new ArrayList<String>();
                            for (int i = 0 ; i < mData.size() ; ++ i){
                                titleAudioUrlList.add(mData.get(i).gettitleVoice());
                            }
                            intent.putStringArrayListExtra("OrderPlayTitleUrlList",titleAudioUrlList);
                            ArrayList<String> imageList = new ArrayList<String>();
                            for (int i = 0 ; i < mData.size() ; ++ i){
                                imageList.add(mData.get(i).getimage());
                            }
                            intent.putStringArrayListExtra("OrderPlayImageUrlList",imageList);
                            ArrayList<String> titleList = new ArrayList<String>();
                            for (int i = 0 ; i < mData.size() ; ++ i){
                                titleList.add(mData.get(i).gettitle());
                            }
                            intent.putStringArrayListExtra("OrderPlayTitleList",titleList);
                            // The start index is sent as a String, not an int. Example: tapping
                            // the third of 8 rows sends lists of 8 and "2".
                            intent.putExtra("OrderPlayStartIndex",String.valueOf(pos));
                            startActivity(intent);
                        }
                        else{
                            if (getBKLoginInfo("openid").equals("")){
                                if(isWxAppInstalledAndSupported(TodayKnowledgeHomeActivity.this)){
                                    Intent intent2WeChatLogin = new Intent(TodayKnowledgeHomeActivity.this,PhoneLoginActivity.class);
                                    startActivity(intent2WeChatLogin);
                                }
                                else{
                                    Intent intent2BrowserLogin = new Intent(TodayKnowledgeHomeActivity.this,UserLoginActivity.class);
                                    startActivity(intent2BrowserLogin);
                                }
                            }
                            else{
                                Log.d("openid111",getBKLoginInfo("openid"));
                                if(isWxAppInstalledAndSupported(TodayKnowledgeHomeActivity.this)){
                                    Intent intent2selectPayActivity = new Intent(TodayKnowledgeHomeActivity.this,SelectPayActivity.class);
                                    startActivity(intent2selectPayActivity);
                                }
                                else{
                                    Intent intent2PayActivity = new Intent(TodayKnowledgeHomeActivity.this,PayActivity.class);
                                    startActivity(intent2PayActivity);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Counts KnowledgeList rather than mData; both are the same list once updateData has run,
         * and before that the size is 0, so mData is never read while null.
         */
        @Override
        public int getItemCount() {
            return KnowledgeList.size();
        }
    }
    MediaPlayer mp ;
    /**
     * Replaces mp with a new player created from the URL; MediaPlayer.create returns null when it
     * cannot open the source, which the null check below handles.
     */
    public void playVoice(String voiceUrl){
        Uri uri = Uri.parse(voiceUrl);
        mp = MediaPlayer.create(getApplicationContext(), uri);
        try {
            // stop, prepare and start run in sequence; any IllegalStateException or IOException is
            // only printed, so nothing plays and no error is shown.
            if(mp != null) {
                mp.stop();
                mp.prepare();
                mp.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs after returning from the login or payment screens, so a purchase completed there can
     * unlock rows without recreating the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only a false-to-true change is handled; if the stored flag turns false later, rows stay
        // unlocked until onCreate runs again.
        if (!isVipDate && getBKLoginInfo("isVip").equals("true")){
            isVipDate = true;
            // When the list is still empty the fetch has not finished, and its own updateData call
            // will already use the new flag.
            if (KnowledgeList.size() > 0){
                mAdapter.updateData(KnowledgeList);
            }
        }
    }



    /**
     * 数据存储和读取。
     */
    public void saveBKLoginInfo(String name, String status) {
        // Each name is stored under "BK_Login_" + name, the same prefix getBKLoginInfo reads, so
        // both must change together.
        SharedPreferences useracc_status = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor edit_status = useracc_status.edit();
        edit_status.putString("BK_Login_" + name, status);
        // commit writes synchronously, so a read right after this call sees the new value.
        edit_status.commit();
    }
    /**
     * Returns "" for any missing key, which the callers treat as not logged in or not VIP.
     */
    public String getBKLoginInfo(String name) {

        SharedPreferences share = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);

        return share.getString("BK_Login_" + name, "");
    }


    /**
     * 判断手机上是否存在微信
     */
    public static boolean isWxAppInstalledAndSupported(Context context) {
        // Asks the WeChat SDK whether the app is installed; if not, it falls back to scanning
        // installed packages for the WeChat package name and returns true on an exact match.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
                && api.isWXAppInstalled();
        if (sIsWXAppInstalledAndSupported) {
            return true;
        } else {
            // 获取手机上所有安装软件列表
            List<PackageInfo> packageInfoList = context.getPackageManager()
                    .getInstalledPackages(0);
            // A null package list is treated as WeChat not being present.
            if (packageInfoList == null) {
                return false;
            } else {
                for (int i = 0; i < packageInfoList.size(); i++) {
                    String pn = packageInfoList.get(i).packageName;
                    // Only an exact package-name match counts; on devices that hide other packages
                    // from this app, the scan may not find it even when it is installed.
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
