/*
 * Shows the knowledge items of one category code in a one-column list, loaded from the server, and
 * gates every item at index 5 or above behind a stored VIP flag. onCreate picks the category code
 * and title from the launching Intent or from SharedPreferences, then calls getKnowledges, whose
 * callback fills KnowledgeList and hands it to MyRecyclerViewAdapter. For a non-VIP user, a tap on
 * a gated row opens a login screen when no openid is stored and a payment screen otherwise; any
 * other tap opens a detail or sequential-play screen. An authorization SDK callback (onResp)
 * starts two chained HTTP requests that store tokens and profile fields. All persisted values
 * share the "BK_Login_Info" preferences file and the "BK_Login_" key prefix.
 */
package com.dalvetro.jimmyency.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.PhoneLoginActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.TodayKnowledge.KnowledgeDetailActivity;
import com.dalvetro.jimmyency.TodayKnowledge.KnowledgeOrderPlayActivity;
import com.dalvetro.jimmyency.UserLoginActivity;
import com.dalvetro.jimmyency.pay.PayActivity;
import com.dalvetro.jimmyency.pay.SelectPayActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xtc.authapi.communication.BaseRequest;
import com.xtc.authapi.communication.BaseResponse;
import com.xtc.authapi.communication.SendAuth;
import com.xtc.authapi.interfaces.IAuthApiEventHandler;
import com.xtc.authapi.manager.AuthApiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements IAuthApiEventHandler so that authManager.handleIntent in onNewIntent can deliver
 * results to onResp and onReq.
 */
public class HomeKnowledgeActivity extends BaseActivity implements IAuthApiEventHandler {

    /**
     * 临时保存知识点Code
     */
    public static String TempKnowledgeCode = "TempKnowledgeCode";
    /**
     * Key suffix for the stored list title; saveBKLoginInfo and getBKLoginInfo add the "BK_Login_"
     * prefix to it.
     */
    public static String TempKonwledgeTitle = "TempKonwledgeTitle";

    /**
     * 服务器定义的知识点集合Code
     */
    String knowledgeCode = "";
    /**
     * Shown in the toolbar text view; it comes from the "title" extra or, when that extra is
     * absent, from the stored value.
     */
    String title = "";

    //toolbar
    private Toolbar toolbar;

    //防暴击间隔
    long lastClick = 0;
    /**
     * Cached VIP state read by onBindViewHolder and both click listeners; onResume can only switch
     * it from false to true, never back.
     */
    boolean isVipDate;

    //列表
    RecyclerView homeKnRecyclerView;

    //适配器
    private MyRecyclerViewAdapter mAdapter;

    //存放知识点集合
    ArrayList<KnowledgeBean> KnowledgeList = new ArrayList<>();

    /**
     * The list is first drawn empty because mAdapter starts with no data, and it is filled only
     * when the getKnowledges callback runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_knowledge);

        //是否是Vip
        isVipDate = false;

        // getBKLoginInfo returns "" for a missing key, so a missing flag counts as non-VIP rather
        // than causing a null check.
        if (getBKLoginInfo("isVip").equals("true")) {
            isVipDate = true;
        }

        //获取传入的参数
        Intent intent = this.getIntent();

        //危险操作先保护
        if (intent.getStringExtra("code") == null) {
            // Without a "code" extra, the category saved by an earlier launch is reused, so
            // returning to this screen from a child activity reloads the same list.
            knowledgeCode = getBKLoginInfo(TempKnowledgeCode);

        } else {
            // A code passed explicitly replaces the stored one, so it becomes the fallback for
            // later launches that come without extras.
            knowledgeCode = intent.getStringExtra("code");
            this.saveBKLoginInfo(TempKnowledgeCode, knowledgeCode);
        }

        //危险操作先保护
        if (intent.getStringExtra("title") == null) {
            title = getBKLoginInfo(TempKonwledgeTitle);

        } else {
            title = intent.getStringExtra("title");
            this.saveBKLoginInfo(TempKonwledgeTitle, title);
        }

        // Re-saves whichever values were chosen above, so both keys always hold the category and
        // title that this instance displays.
        if (knowledgeCode != null) {
            this.saveBKLoginInfo(TempKnowledgeCode, knowledgeCode);
        }


        if (title != null) {
            this.saveBKLoginInfo(TempKonwledgeTitle, title);
        }

        if (knowledgeCode == null) {
            this.knowledgeCode = getBKLoginInfo(TempKnowledgeCode);
        }


        if (title == null) {
            this.title = getBKLoginInfo(TempKonwledgeTitle);
        }

        // Zero content insets let the custom toolbar layout start at the left edge.
        toolbar = (Toolbar) findViewById(R.id.home_know_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);//左距离
        setSupportActionBar(toolbar);


        TextView homeKnTitle = (TextView) findViewById(R.id.home_knowledge_name);
        homeKnTitle.setText(title);

        homeKnRecyclerView = (RecyclerView) findViewById(R.id.home_knowledge_recyclerView);

        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager manager = new GridLayoutManager(this, 1);

        homeKnRecyclerView.setLayoutManager(manager);

        // Built with the Activity constructor because onCreateViewHolder needs the inflater that
        // only this constructor sets.
        mAdapter = new MyRecyclerViewAdapter(this);
        homeKnRecyclerView.setAdapter(mAdapter);

        //从服务器拉取数据
        getKnowledges(knowledgeCode);

        // An empty openid means no token exchange has stored one yet; only in that case is an
        // AuthApiManager created to receive authorization results.
        String openid = this.getBKLoginInfo("openid");

        if(openid.equals("")){
            // 构造jar包对外接口对象
            authManager = new AuthApiManager(this);

        }
    }

    /**
     * Re-reads the VIP flag after a child screen, such as payment, returns, so rows that were
     * gated unlock without a new server request.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //VIP状态变化时刷新列表
        if (isVipDate != true) {
            // Rebinding is needed because the lock overlays are set in onBindViewHolder; an empty
            // list is skipped since nothing is bound yet.
            if (getBKLoginInfo("isVip").equals("true")) {

                isVipDate = true;
                if (KnowledgeList.size() > 0) {
                    mAdapter.updateData(KnowledgeList);
                }
            }
        }


    }

    /**
     * adapter for setting up the homepage main-RecyclerView items
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {
        /**
         * Set only by the Activity constructor; onCreateViewHolder relies on it.
         */
        private LayoutInflater mLayoutInflater;
        /**
         * After updateData this is the same object as KnowledgeList, because getKnowledges and
         * onResume pass that field, so clearing or adding to KnowledgeList changes what the
         * adapter reads.
         */
        private List<KnowledgeBean> mData;

        public MyRecyclerViewAdapter(Activity context) {
            mLayoutInflater = context.getLayoutInflater();
        }

        /**
         * Stores the list without an inflater; the screen itself builds the adapter through the
         * Activity constructor.
         */
        public MyRecyclerViewAdapter(List<KnowledgeBean> data) {
            this.mData = data;
        }

        /**
         * Keeps the reference and redraws every row, with no diffing.
         */
        public void updateData(List<KnowledgeBean> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        // 第一次加载时创建视图
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row root's own layout parameters from the XML do
            // not apply.
            View rowView = mLayoutInflater.inflate(R.layout.item_todaykonwledge_collect, null);
            return new MyViewHolder(rowView);
        }

        //每个子项被滚动到屏幕内时会被调用
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {

            //知识点位置大于4显示VIP

            if (pos >= 5) {
                // Rows at index 5 and above show a lock overlay for non-VIP users and a VIP tag
                // for VIP users. With 8 items, only indices 5, 6 and 7 are affected; indices 0 to
                // 4 hide both views.
                if (isVipDate != true) {
                    holder.vipBg.setVisibility(View.VISIBLE);
                    holder.viptag.setVisibility(View.INVISIBLE);
                } else {
                    holder.vipBg.setVisibility(View.INVISIBLE);
                    holder.viptag.setVisibility(View.VISIBLE);
                }
            } else {
                holder.vipBg.setVisibility(View.INVISIBLE);
                holder.viptag.setVisibility(View.INVISIBLE);
            }
            //异步拉取图像
            final String imageKey = mData.get(pos).getimage();

            // Loads the image key appended to a fixed base URL, with all four corners rounded at
            // radius 38 and no margin, resized to 200 by 200 pixels. dontAnimate stops a fade when
            // recycled rows get new images.
            Glide.with(HomeKnowledgeActivity.this)
                    .load("https://data.example/" + imageKey)
                    // 使用圆角图像
                    .bitmapTransform(new RoundedCornersTransformation(HomeKnowledgeActivity.this, 38, 0, RoundedCornersTransformation.CornerType.ALL))
                    // 不使用渐变动画
                    .dontAnimate()
                    // 限定输出图像尺寸
                    .override(200, 200)
                    .into(holder.mHeadImg);


            // 知识点标题
            holder.contentText.setText(mData.get(pos).gettitle());

            // 点击整个条目
            holder.clickBg.setOnClickListener(new View.OnClickListener() {

                // The listener captures the bound pos, and each bind replaces it, so a recycled
                // holder always acts on its current position.
                @Override
                public void onClick(View view) {
                    // Shared debounce with the play button, so a quick tap on one and then the
                    // other counts as a repeated click.
                    if (!canClick()) {
                        return;
                    }
                    // The click sound plays before any branch, so gated taps make the sound too.
                    playBtnClickMusic();
                    // Only non-VIP users at index 5 or above are diverted; VIP users and the first
                    // five rows fall through to the detail screen.
                    if (isVipDate != true) {
                        Log.d("click1:", " isVipDate:" + String.valueOf(isVipDate) + "   pos:" + String.valueOf(pos));
                        if (pos >= 5) {
                            Log.d("click4:", " isVipDate:" + String.valueOf(isVipDate) + "   pos:" + String.valueOf(pos));
                            // The stored openid decides the path. Empty sends the user to login
                            // through initXTCManager; set sends the user to a payment screen
                            // chosen by the IWXAPI check, SelectPayActivity when true and
                            // PayActivity when false.
                            String openid = getBKLoginInfo("openid");
                            if (openid.equals("")) {
                                Log.d("clickHere", "111111");
                                initXTCManager();
                            } else {
                                boolean isSupported = isWxAppInstalledAndSupported(HomeKnowledgeActivity.this);
                                if (isSupported) {
                                    Intent paintent = new Intent(HomeKnowledgeActivity.this, SelectPayActivity.class);
                                    startActivity(paintent);
                                } else {
                                    Intent paintent = new Intent(HomeKnowledgeActivity.this, PayActivity.class);
                                    startActivity(paintent);
                                }
                            }
                            // Returning here keeps a gated tap from also opening the detail screen
                            // below.
                            return;
                        }

                    }
                    // Passes this item's id, content, image key and voice as separate string
                    // extras, not the bean itself.
                    Intent intent = new Intent(HomeKnowledgeActivity.this, KnowledgeDetailActivity.class);

                    intent.putExtra("knowledgeId", mData.get(pos).getknowledgeId());

                    intent.putExtra("content", mData.get(pos).getcontent());
                    intent.putExtra("image", mData.get(pos).getimage());
                    intent.putExtra("voice", mData.get(pos).getvoice());

                    startActivity(intent);
                }
            });

            // 点击播放按钮
            holder.playOrderBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Uses the same debounce, sound and VIP gate as the row tap, so a gated item
                    // cannot be played in sequence either.
                    if (!canClick()) {
                        return;
                    }
                    playBtnClickMusic();
                    if (isVipDate != true) {
                        Log.d("click1:"," isVipDate:"+String.valueOf(isVipDate)+"   pos:"+String.valueOf(pos));
                        if (pos >= 5) {
                            Log.d("click4:"," isVipDate:"+String.valueOf(isVipDate)+"   pos:"+String.valueOf(pos));
                            String openid = getBKLoginInfo("openid");
                            if (openid.equals("")) {
                                Log.d("clickHere","22222");
                                initXTCManager();
                            } else {
                                boolean isSupported = isWxAppInstalledAndSupported(HomeKnowledgeActivity.this);
                                if (isSupported) {
                                    Intent paintent = new Intent(HomeKnowledgeActivity.this, SelectPayActivity.class);
                                    startActivity(paintent);
                                } else {
                                    Intent paintent = new Intent(HomeKnowledgeActivity.this, PayActivity.class);
                                    startActivity(paintent);
                                }
                            }
                            return;
                        }

                    }

                    // Sequential play gets every item in the list, not only the tapped one, as
                    // four parallel lists built in the same order over mData. Index i in each list
                    // therefore refers to the same item: voice, title voice, image key and title.
                    Intent intent = new Intent(HomeKnowledgeActivity.this, KnowledgeOrderPlayActivity.class);

                    ArrayList<String> OrderPlayUrlList = new ArrayList<String>();
                    for (int i = 0; i < mData.size(); i++) {
                        OrderPlayUrlList.add(mData.get(i).getvoice());
                    }
                    intent.putStringArrayListExtra("OrderPlayUrlList", OrderPlayUrlList);

                    ArrayList<String> OrderPlayTitleUrlList = new ArrayList<String>();
                    for (int i = 0; i < mData.size(); i++) {
                        OrderPlayTitleUrlList.add(mData.get(i).gettitlevoice());
                    }
                    intent.putStringArrayListExtra("OrderPlayTitleUrlList", OrderPlayTitleUrlList);

                    ArrayList<String> OrderPlayImageUrlList = new ArrayList<String>();
                    for (int i = 0; i < mData.size(); i++) {
                        OrderPlayImageUrlList.add(mData.get(i).getimage());
                    }
                    intent.putStringArrayListExtra("OrderPlayImageUrlList", OrderPlayImageUrlList);

                    ArrayList<String> OrderPlayTitleList = new ArrayList<>();
                    for (int i = 0; i < mData.size(); i++) {
                        OrderPlayTitleList.add(mData.get(i).gettitle());
                    }
                    intent.putStringArrayListExtra("OrderPlayTitleList", OrderPlayTitleList);

                    Log.d("测试员","");
                    // The start index goes as a String, not an int. Tapping play on the third row
                    // sends "2", so playback starts there and can continue through the rest of the
                    // lists.
                    intent.putExtra("OrderPlayStartIndex", String.valueOf(pos));

                    HomeKnowledgeActivity.this.startActivity(intent);
                }
            });
        }


        // 返回子项的多少，以便正确显示滚动条
        @Override
        public int getItemCount() {

            // Counts KnowledgeList, which is the same list as mData once updateData has run.
            return KnowledgeList.size();
        }

        /**
         * 获取当前项的类型
         */
        @Override
        public int getItemViewType(int position) {
            // A single constant view type means every row shares one layout and one holder type.
            return 1;
        }
    }

    /**
     * viewholder for setting up the homepage main-RecyclerView items
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mHeadImg;
        TextView contentText;
        RelativeLayout clickBg;
        ImageView playOrderBtn;
        RelativeLayout vipBg;
        ImageView viptag;

        //item的构造方法
        public MyViewHolder(View view) {
            // Caches the row's child views once, so binding does no repeated lookups.
            super(view);

            // The text view that holds the title uses the layout's "brief" id.
            mHeadImg = (ImageView) view.findViewById(R.id.item_todayknowledge_cell_headimg);
            contentText = (TextView) view.findViewById(R.id.item_todayknowledge_cell_brief);
            clickBg = (RelativeLayout) view.findViewById(R.id.item_todayknowledge_cell_bg);
            playOrderBtn = (ImageView) view.findViewById(R.id.item_todayknowledge_cell_play);

            vipBg = (RelativeLayout) view.findViewById(R.id.item_todayknowledge_vip_bg);
            viptag = (ImageView) view.findViewById(R.id.item_todayknowledge_vip_tag);

        }
    }


    // 知识点数据

    class KnowledgeBean {
        /**
         * Each field is filled by getKnowledges through optString, so a field missing from the
         * JSON becomes "" rather than null.
         */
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

        public String gettitlevoice() {
            return titleVoice;
        }

        public void settitlevoice(String titleVoice) {
            this.titleVoice = titleVoice;
        }


    }



    /**
     * 防暴击
     *
     * @return
     */
    public boolean canClick() {
        //防点击800ms
        long thisClick = System.currentTimeMillis();
        // A click within 800 ms of the previous one is rejected, and rejected clicks also move
        // lastClick. For example, clicks at 1000, 1500 and 2200 ms give true, false and false,
        // because each gap is under 800 ms even though 2200 is 1200 ms after the accepted click.
        if (thisClick - lastClick < 800) {
            lastClick = thisClick;
            return false;
        }

        // An accepted click starts a new 800 ms window.
        lastClick = thisClick;
        return true;

    }

    /**
     * 保存登录信息到 SharedPreferences
     */
    public void saveBKLoginInfo(String key, String value) {

        // Every key is written to the single private file "BK_Login_Info" under the "BK_Login_"
        // prefix, which getBKLoginInfo must match to read it back.
        SharedPreferences settings = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);

        // commit writes synchronously, so the value is on disk before the caller continues, for
        // example before getXTCInfo reads XTCCode.
        SharedPreferences.Editor editor = settings.edit();
        // 存入数据
        editor.putString("BK_Login_" + key, value);
        // 提交修改
        editor.commit();
    }

    /**
     * Returns "" rather than null for any key never saved, which is why callers compare with
     * equals("") and equals("true") directly.
     */
    public String getBKLoginInfo(String key) {
        // 获取存储的数据

        SharedPreferences settings = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);

        return settings.getString("BK_Login_" + key, "");
    }


    /**
     * 播放按钮音乐
     */
    public void playBtnClickMusic() {
        // A new player is created for every click, so overlapping taps can play overlapping
        // sounds.
        MediaPlayer mp = new MediaPlayer();
        // 播放结束时释放资源
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Each player releases itself when its sound ends, so no field holds a reference to
            // it.
            @Override
            public void onCompletion(MediaPlayer mp) {

                mp.release();
            }
        });
        // 从assets目录读取点击音效
        AssetManager am = getAssets();
        try {

            // openFd returns a descriptor with an offset and length into the packaged APK.
            AssetFileDescriptor afd = am.openFd("jimmyencyres/clickmusic.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing right after setDataSource is allowed, because the player keeps its own
            // reference to the data source.
            afd.close();
            // A synchronous prepare is acceptable here because the source is a short local asset.
            mp.prepare();
            mp.start();

        } catch (IOException e) {

            e.printStackTrace();
        }

    }


    // 微信 APP_ID
    private static final String
            APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Static, so both this screen and initXTCManager can use it.
     */
    public static boolean isWxAppInstalledAndSupported(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        // Asks the SDK first; if the SDK reports the app as absent, the method falls back to
        // scanning installed packages.
        boolean installed = api.isWXAppInstalled() && api.isWXAppInstalled();
        if (!installed) {
            // 退而检查已安装的应用包名
            List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
            // The result becomes true as soon as any installed package name equals
            // "com.tencent.mm"; otherwise it stays false.
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                        installed = true;
                        break;
                    }
                }
            }
        }
        return installed;
    }

    /***********
     * 小天才实现(激活接口)
     *****************/
    private AuthApiManager authManager;

    /**
     * Holds the status text from the most recent onResp; it is shown only in the success toast.
     */
    private String result;

    /**
     * Despite its name, it only chooses a login screen: PhoneLoginActivity when the IWXAPI check
     * is true, UserLoginActivity otherwise.
     */
    public void initXTCManager() {
        if (HomeKnowledgeActivity.isWxAppInstalledAndSupported(this)){
            Intent intent = new Intent(HomeKnowledgeActivity.this, PhoneLoginActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(HomeKnowledgeActivity.this, UserLoginActivity.class);
            startActivity(intent);
        }



    }

    /**
     * Authorization results come back as a new Intent to this existing instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new Intent rather than the original launch
        // Intent.
        setIntent(intent);
        // Hands the Intent to the SDK, which calls back into onResp or onReq on this object.
        authManager.handleIntent(intent, this);
    }

    // 发送请求
    private void sendReq() {
        // Asks for authorization with a fixed scope and state; the response arrives later through
        // onNewIntent and onResp.
        SendAuth.Req req = new SendAuth.Req();

        req.appId = "YOUR_XTC_APP_ID";
        req.scope = "1"; // 应用授权作用域
        req.state = "none"; // 请求状态

        authManager.sendRequestToXTC(req);
    }

    @Override
    public void onResp(BaseResponse resp) {
        // A response with a null errorCode is ignored entirely.
        if (resp.errorCode != null) {
            Log.e("homeknowledge", "onResp: " + resp);
            // Only "000001" continues the login flow; every other code just sets result, and "-3"
            // gets extra handling after the switch.
            switch (resp.errorCode) {
                // Authorization success
                case "000001":
                    // Stores the returned code before calling getXTCInfo, because that method
                    // reads it back from preferences, not from a parameter.
                    result = "成功";
                    Log.d("授权成功", result + ", code:" + ((SendAuth.Resp) resp).code);
                    saveBKLoginInfo(XTCCode, ((SendAuth.Resp) resp).code);
                    Toast.makeText(this, result + ", code:" + ((SendAuth.Resp) resp).code, Toast.LENGTH_SHORT).show();
                    getXTCInfo();

                    // The return skips the "-3" check below.
                    return;

                // Authorization failed due to user rejection
                case "-1":
                    result = "用户拒绝";
                    break;

                // Authorization failed due to others
                default:
                    // A code of "-3" also lands here first, setting result to "失败", before the
                    // check below runs.
                    result = "失败";
                    break;
            }

            // For "-3", the code logs that this account system is not supported, stores false
            // under IS_XTC_ACCOUNT and opens UserLoginActivity.
            if (resp.errorCode.equals("-3")) {
                Log.d("errormsg", "当前不支持小天才账户体系");
                saveBKLoginInfo(IS_XTC_ACCOUNT,"false");
                Intent intent = new Intent(HomeKnowledgeActivity.this, UserLoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * The first of two chained requests: it sends the stored authorization code and, on success,
     * stores the token fields and then calls getXTCInfoPart2.
     */
    public void getXTCInfo() {

        JSONObject postStr = new JSONObject();

        try {
            // The whole request is a JSON object URL-encoded into the single "param" query value;
            // the "code" field selects the server action.
            postStr.put("code", "1027");
            postStr.put("xtcCode", getBKLoginInfo(XTCCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 拼URL
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("api.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param", postStr.toString())
                .build();

        // The logged URL includes the authorization code in its query.
        Log.d("uri", "uri111:" + uri);


        // 发起请求
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());

        // The callback runs on the main thread in xUtils, so it can call saveBKLoginInfo and later
        // update views. Errors and cancellations are ignored, leaving stored values unchanged.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("登录结果:", "received");

                    JSONObject jsonObj = new JSONObject(result);

                    // org.json's NULL equals null, so a JSON null accessToken stops here and
                    // nothing is saved. A missing key makes get throw JSONException, which the
                    // catch below handles, also saving nothing.
                    if (jsonObj.get("accessToken").equals(null)) {
                        return;
                    }

                    //取出accessToken
                    String accessToken = jsonObj.optString("accessToken");
                    //保存accessToken
                    saveBKLoginInfo("accessToken", accessToken);

                    //取出accessToken的过期时间
                    String expiresTime = jsonObj.optString("expiresTime");

                    //保存accessToken的过期时间
                    saveBKLoginInfo("expiresTime", expiresTime);

                    //取出refreshToken
                    String refreshToken = jsonObj.optString("refreshToken");

                    //保存refreshToken
                    saveBKLoginInfo("refreshToken", refreshToken);

                    //取出openid
                    String openId = jsonObj.optString("openId");

                    //保存openid
                    saveBKLoginInfo("openid", openId);

                    //取出scope
                    String scope = jsonObj.optString("scope");

                    //保存scope
                    saveBKLoginInfo("scope", scope);

                    // expiresTime is treated as a number of seconds from now. For example, "7200"
                    // stores the current epoch second plus 7200 under EXPIRESTIME.
                    saveAccessTokenExpiresTime(Integer.parseInt(expiresTime));

                    // The profile request runs only after every token value has been saved, so the
                    // chain can stop partway with the tokens stored but no profile.
                    getXTCInfoPart2(openId, accessToken);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * The second link of the chain, started only from getXTCInfo's success callback, with the
     * openid and token it has just saved.
     */
    public void getXTCInfoPart2(String openId, String accessToken) {

        JSONObject postStr = new JSONObject();

        try {
            // Unlike the first request, only the URL path is logged here, so the token carried in
            // the query is not written to the log.
            postStr.put("code", "1029");
            postStr.put("openId", openId);
            postStr.put("token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 拼URL
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("api.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param", postStr.toString())
                .build();

        // 不记录含token的查询参数
        Log.d("uri", "uri111:" + uri.getPath());


        // 发起请求
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("登录结果:", result.toString());

                    // optString stores "" for a nickname or headimgurl that is missing,
                    // overwriting any earlier value.
                    JSONObject jsonObj = new JSONObject(result);

                    //取出nickname
                    String nickname = jsonObj.optString("nickname");
                    //保存nickname
                    saveBKLoginInfo("nickname", nickname);

                    //取出headimgurl
                    String headimgurl = jsonObj.optString("headimgurl");

                    //保存headimgurl
                    saveBKLoginInfo("headimgurl", headimgurl);

                    Log.d("nickname", nickname);
                    Log.d("headimgurl", headimgurl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Key suffixes passed to saveBKLoginInfo and getBKLoginInfo, so each is stored with the
     * "BK_Login_" prefix.
     */
    public static String IS_XTC_ACCOUNT = "IS_XTC_ACCOUNT";
    public static String EXPIRESTIME = "EXPIRESTIME";
    public static String XTCCode = "XTCCode";

    /**
     * 保存accessToken过期时间
     */
    public void saveAccessTokenExpiresTime(long expires) {
        // Works in whole seconds. With now at 1000 s and expires at 7200, the stored value is
        // 8200.
        long currentTime = System.currentTimeMillis() / 1000;
        long expiresTime = currentTime + expires;

        saveBKLoginInfo(EXPIRESTIME, String.valueOf(expiresTime));

    }

    /**
     * accessToken 是否过期
     *
     * @return boolean
     */
    public boolean accessTokenExpires() {
        long currentTime = System.currentTimeMillis() / 1000;
        // Counts the token as expired 200 seconds early. With a stored 8200, the method returns
        // true once now is 8000 or later (8200 <= 8000 + 200) and false at 7999.
        return Integer.parseInt(getBKLoginInfo(EXPIRESTIME)) <= currentTime + 200;
    }


    /**
     * Required by IAuthApiEventHandler; incoming requests from the SDK are ignored.
     */
    @Override
    public void onReq(BaseRequest baseRequest) {

    }

    /**
     * Fetches the items for one category code; the list on screen changes only when the response
     * parses as JSON with a "knowledges" array.
     */
    public void getKnowledges(String code) {

        Log.d("getKnowledges","我被调用了"+"code:"+code);

        // 构造请求json
        JSONObject postStr = new JSONObject();

        try {
            // A fixed request code plus the category under "classCode", encoded the same way as
            // the login requests.
            postStr.put("code", "1023");
            postStr.put("classCode", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 拼URL
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("api.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param", postStr.toString())
                .build();

        Log.d("uri", "uri:" + uri);

        // 发起请求，解析json结果，获取数据列表
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());

        // Failures and cancellations are silent, so a failed first load leaves the list empty with
        // no message.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("results", "results:" + result.toString());

                    JSONObject jsonObj = new JSONObject(result);
                    // getJSONArray throws before clear runs, so a response without "knowledges"
                    // keeps the items already shown.
                    JSONArray ProjectArray = jsonObj.getJSONArray("knowledges");

                    // Clearing first makes a reload replace the list rather than add to it.
                    KnowledgeList.clear();


                    for (int i = 0; i < ProjectArray.length(); i++) {

                        // Items keep the server's array order, which sets both the row order and
                        // the index-5 VIP cutoff.
                        JSONObject cellObj = ProjectArray.optJSONObject(i);
                        // 获取到Json个体,赋值给kb
                        KnowledgeBean kb = new KnowledgeBean();

                        kb.setcontent(cellObj.optString("content"));
                        kb.setknowledgeId(cellObj.optString("knowledgeId"));
                        kb.settitle(cellObj.optString("title"));
                        kb.setimage(cellObj.optString("image"));
                        kb.setvoice(cellObj.optString("voice"));
                        kb.settitlevoice(cellObj.optString("titleVoice"));


                        // kb加入知识点集合
                        KnowledgeList.add(kb);

                    }
                    // Rebinds all rows; because KnowledgeList is passed, mData becomes the same
                    // list that getItemCount counts.
                    mAdapter.updateData(KnowledgeList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Left empty, so a network failure changes neither KnowledgeList nor the adapter.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
