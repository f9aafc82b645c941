/*
 * Shows one user's profile screen for the openid, nickname and image passed in the launching
 * Intent: the avatar, the nickname, learning counts, membership status, a grade badge with stars,
 * and a four-column grid of the users who liked this profile. onCreate binds the views and then
 * starts four separate GET requests to the same api.php endpoint. Each request sends a JSON object
 * holding a numeric code and the openid as its single param query value, and each callback writes
 * only its own views when it returns. The viewer's own openid is read from the BK_Login_Info
 * SharedPreferences, and isUserSelf compares it with the profile's openid to decide whether grade
 * and VIP results are stored back and whether liking is allowed. A like goes through cueAction and
 * zanUser; getCueData then reloads the shared cueList that the adapter draws.
 */
package com.dalvetro.jimmyency.SingleUserInfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.UserInfoActivity;
import com.dalvetro.jimmyency.utils.DUtils;
import com.dalvetro.jimmyency.utils.GetHeadDrawable;
import com.dalvetro.jimmyency.utils.GlideRoundTransform;
import com.dalvetro.jimmyency.utils.LogUtils;
import com.dalvetro.jimmyency.utils.TimeManager;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SingleUserInfoActivity extends BaseActivity {

    /**
     * These three are all ImageViews. setGradeView swaps drawables into them for the badge
     * background, the grade word and the grade number.
     */
    ImageView mIconGrage;//等级图标
    ImageView mTvGrade;//等级文字
    ImageView mTvGrageClass;//等级数
    /**
     * These are the five star images. setGradeView lights the first N of them, or for grades
     * containing "et" shows only the second.
     */
    ImageView mIvStar1, mIvStar2, mIvStar3, mIvStar4, mIvStar5;//星星
    LinearLayout llStar;//等级区域
    RelativeLayout rlWZStar;//圆环文字区域
    /**
     * Only the "et" branch of setGradeView makes this visible. That branch writes "X" here and the
     * score into starCountTextView.
     */
    TextView starXTextView;//星宿数字“X”标识
    TextView starCountTextView;//星宿数字标识
    TextView tvWZStarNum;//圆环文字区域
    ImageView ivHead;//头像
    ImageView cueBtn;// 点赞按钮
    TextView tvNick;
    TextView tvWord;
    TextView tvDay;
    TextView tvVip;

    TextView cueNumTotal;// 点赞总数
    RecyclerView singleInfoRecyclerView;// recyclerview
    private MyRecyclerViewAdapter mAdapter;
    /**
     * Backing list for the like grid. getCueData empties and refills this same instance, and after
     * updateData the adapter holds a reference to it.
     */
    ArrayList<CueBean> cueList = new ArrayList<>();
    /**
     * While true, cueAction sends nothing. It is set to true in onCreate, replaced by the server
     * result in getCueData, and set to true again as soon as a like is sent.
     */
    Boolean hasCueAlready;

    // 其他的
    String openid;
    String userImagePath = "";
    String nickname = "";
    /**
     * Time in milliseconds of the last tap that canClick saw. It starts at 0, so the first tap
     * always passes.
     */
    long lastClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_user_info);

        // These two are looked up here rather than in findViews. setGradeView writes to them
        // through the fields instead of taking them as parameters.
        starXTextView=findViewById(R.id.sui_starX);
        starCountTextView=findViewById(R.id.sui_starCount);

        // The extras openid, image and nickname use the same keys that the like grid puts when it
        // opens another profile, so this screen can launch itself for any liker.
        openid = getIntent().getStringExtra("openid");
        Log.d("openid xxx", openid);

        userImagePath=getIntent().getStringExtra("image");
        nickname=getIntent().getStringExtra("nickname");

        singleInfoRecyclerView = (RecyclerView) findViewById(R.id.singleinfo_recyclerView);

        // Four columns per row for the liker avatars.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        singleInfoRecyclerView.setLayoutManager(gridLayoutManager);

        // This constructor sets only the inflater. The data list stays null, so getItemCount
        // returns 0 until getCueData calls updateData.
        mAdapter = new MyRecyclerViewAdapter(this);
        singleInfoRecyclerView.setAdapter(mAdapter);

        // Because this starts true, a tap on the like button before getCueData returns does
        // nothing. getCueData then replaces it with whether the viewer's openid appears in the
        // like list.
        hasCueAlready = true;

        // findViews must run before the requests below, because their callbacks write into tvWord,
        // tvDay, tvVip, cueBtn and cueNumTotal. It also reads userImagePath and nickname, which
        // were already taken from the Intent.
        findViews();
        setViews();
        // The four requests run independently and may finish in any order; each touches only its
        // own views. getCueData builds its request from the openid field.
        learnWordNumport();
        getUserGrade();
        UserInfo();
        getCueData(openid);

    }

    /**
     * 获取控件
     */
    private void findViews() {

        mIconGrage = (ImageView) findViewById(R.id.sui_grade_bg);
        mTvGrade = (ImageView) findViewById(R.id.sui_grade_word);
        mTvGrageClass = (ImageView) findViewById(R.id.sui_grade_word_count);
        mIvStar1 = (ImageView) findViewById(R.id.sui_star1);
        mIvStar2 = (ImageView) findViewById(R.id.sui_star2);
        mIvStar3 = (ImageView) findViewById(R.id.sui_star3);
        mIvStar4 = (ImageView) findViewById(R.id.sui_star4);
        mIvStar5 = (ImageView) findViewById(R.id.sui_star5);


        // 点赞
        cueBtn = (ImageView) findViewById(R.id.cue_btn);
        // Every tap goes to cueAction, which decides by itself whether a like is sent.
        cueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cueAction();
            }
        });
        cueNumTotal = findViewById(R.id.MI_cueTotalNum);

        //头像按钮
        ivHead = (ImageView) findViewById(R.id.MI_head);
        Log.d("imagePath:", userImagePath);
        // The checks run in this order, so any path containing boy, girl or head is treated as a
        // built-in avatar name for GetHeadDrawable, even if it is also a URL. Any exception on
        // that path is swallowed, and this call leaves the head image unset.
        if (userImagePath.contains("boy") || userImagePath.contains("girl") || userImagePath.contains("head")) {
            try {
                Glide.with(SingleUserInfoActivity.this).load(new GetHeadDrawable().getDrawable(userImagePath)).bitmapTransform(new RoundedCornersTransformation(SingleUserInfoActivity.this, 100, 0, RoundedCornersTransformation.CornerType.ALL)).into(ivHead);
            } catch(Exception e) {
            }
        } else if (userImagePath.contains("http")){
            // A full URL is loaded as given and rounded with GlideRoundTransform at radius 100.
            Log.d("userImagePath", "this way");
            Glide.with(SingleUserInfoActivity.this).load(userImagePath).transform(new GlideRoundTransform(SingleUserInfoActivity.this, 100)).into(ivHead);
        } else {
            // Any other value is treated as a path relative to the fixed image host and appended
            // to its base URL.
            Glide.with(SingleUserInfoActivity.this).load("https://data.baike.example/"+userImagePath).transform(new GlideRoundTransform(SingleUserInfoActivity.this, 100)).into(ivHead);
        }
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the viewer's own profile opens UserInfoActivity. canClick drops taps that
                // come within 800 ms of the previous tap.
                if (openid.equals(getBKLoginInfo("openid"))) {
                    if(canClick()) {
                        Intent intent = new Intent(SingleUserInfoActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });


        tvNick = (TextView) findViewById(R.id.MI_tvNick);
        tvNick.setText(nickname);

        tvDay = (TextView) findViewById(R.id.MI_tvDayNum);
        tvWord = (TextView) findViewById(R.id.MI_tvWordNum);


        tvVip = findViewById(R.id.MI_tvVip);

    }

    private void setViews() {
    }

    /**
     * 获取学习单词数量
     */
    public void learnWordNumport() {
        // Sends request code 1012 with this profile's openid. The JSON text goes into the single
        // param query value, which Uri.Builder percent-encodes.
        JSONObject object = new JSONObject();
        try {
            object.put("code", "1012");
            object.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder().scheme("https").authority("baike.example").path("api").appendPath("api.php").appendQueryParameter("param", object.toString()).build();
        LogUtils.i("WebA", "学习单词数量访问的网址是" + uri.toString());
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("WebA", "学习单词数量访问成功" + s.toString());
                // getString throws on a missing key, so a reply without qaCount leaves both tvWord
                // and tvDay unchanged. A reply without days still sets tvWord.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String qaCount = jsonObject.getString("qaCount");
                    tvWord.setText(qaCount);

                    String days = jsonObject.getString("days");
                    tvDay.setText(days);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.i("WebA", "学习单词数量访问失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtils.i("WebA", "学习单词数量访问取消");
            }

            @Override
            public void onFinished() {
                LogUtils.i("WebA", "学习单词数量访问结束");
            }
        });
    }

    /**
     * 点赞功能
     */
    public void zanUser(String toId) {
        // Sends the like with request code 1011, from the viewer's stored openid to toId. The
        // reply body is only logged.
        JSONObject object = new JSONObject();
        try {
            object.put("code", "1011");
            object.put("fromid", getBKLoginInfo("openid"));
            object.put("toid", toId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri uri = new Uri.Builder().scheme("https").authority("baike.example").path("api").appendPath("api.php").appendQueryParameter("param", object.toString()).build();
        LogUtils.i("WebA", "学习单词数量访问的网址是" + uri.toString());
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("WebA", "点赞成功" + s.toString());
                // Reloads the like list so that the count, the grid and hasCueAlready match the
                // server after the like.
                getCueData(openid);
            }

            // Failures are not reported. cueAction has already switched the button to the liked
            // image and set hasCueAlready, so both stay that way until the next getCueData
            // succeeds.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 查询学习天数统计
     */
    public void learnDayport() {
        // Request code 1025 returns a days value that replaces only tvDay. learnWordNumport also
        // sets tvDay from its own reply, so if both run, whichever callback finishes last decides
        // the text.
        JSONObject object = new JSONObject();
        try {
            object.put("code", "1025");
            object.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder().scheme("https").authority("baike.example").path("api").appendPath("api.php").appendQueryParameter("param", object.toString()).build();
        LogUtils.i("WebA", "学习天数统计访问的网址是" + uri.toString());
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("WebA", "学习天数统计访问成功" + s.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String days = jsonObject.getString("days");
                    tvDay.setText(days);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.i("WebA", "学习天数统计访问失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtils.i("WebA", "学习天数统计访问取消");
            }

            @Override
            public void onFinished() {
                LogUtils.i("WebA", "学习天数统计访问结束");
            }
        });
    }

    /**
     * 获取我的等级
     */

    public void getUserGrade() {
        // Request code 1010 for this profile's openid. The reply's grade and score feed
        // setGradeView.
        JSONObject object = new JSONObject();
        try {
            object.put("code", "1010");
            object.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder().scheme("https").authority("baike.example").path("api").appendPath("api.php").appendQueryParameter("param", object.toString()).build();
        LogUtils.i("WebA", "获取用户等级" + uri.toString());
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("UUU", "全国大赛等级查询....成功" + result);
                // A reply that is not a JSON object leaves jo null, and the method returns without
                // touching the badge.
                JSONObject jo = null;
                try {
                    jo = new JSONObject(result);
                } catch (Exception e) {

                }
                if (jo == null) {
                    return;
                }
                // optString gives an empty string for a missing key. A reply without grade
                // therefore reaches setGradeView with "" and is stopped by its length check.
                String grade = jo.optString("grade");
                String score = jo.optString("score");
                // Only the viewer's own grade and score are stored.
                if (isUserSelf()) {
                    saveBKLoginInfo("grade", grade);
                    saveBKLoginInfo("score", score);
                }
                // Passes the badge and star fields. setGradeView also reads starXTextView and
                // starCountTextView directly.
                setGradeView(grade,score,mIconGrage,mTvGrade,mTvGrageClass,mIvStar1,mIvStar2,mIvStar3,mIvStar4,mIvStar5,llStar,rlWZStar,tvWZStarNum);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.i("WebA", "全国大赛等级查询失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtils.i("WebA", "全国大赛等级查询取消");
            }

            @Override
            public void onFinished() {
                LogUtils.i("WebA", "全国大赛等级查询结束");
            }


        });
    }

    /**
     * 设置等级图标与星星
     * @param grade
     * @param score
     * @param mIconGrage
     * @param mTvGrade
     * @param mTvGrageClass
     * @param mIvStar1
     * @param mIvStar2
     * @param mIvStar3
     * @param mIvStar4
     * @param mIvStar5
     * @param llStar
     * @param rlWZStar
     * @param tvWZStarNum
     */
    void setGradeView(final String grade, final String score, final ImageView mIconGrage, final ImageView mTvGrade, final ImageView mTvGrageClass, final ImageView mIvStar1, final ImageView mIvStar2, final ImageView mIvStar3, final ImageView mIvStar4, final ImageView mIvStar5, final LinearLayout llStar, final RelativeLayout rlWZStar, final TextView tvWZStarNum) {

        Log.d("设置等级信息:","here1");

        // Grades containing "et" take a separate layout: one lit star plus an "X" and the score as
        // a count. Every other grade needs at least two characters, or the view is left as it is.
        // For example "xb3" splits into type "xb" and class "3".
        if (grade.length() < 2) {
            return;
        }
        if (!grade.contains("et")) {
            // The type is always the first two characters and the class is everything after them.
            // For "bs12" that gives "bs" and "12"; "12" matches no class case below, so
            // mTvGrageClass keeps its previous image.
            final String gradeType = grade.substring(0, 2);
            final String gradeClass = grade.substring(2);
            int showStar = 0;
            try {
                // Stars come from DUtils.calculateScoreToGrade for this score and grade. Any
                // failure while computing or parsing leaves showStar at 0, so all five stars show
                // empty.
                showStar = Integer.parseInt(DUtils.calculateScoreToGrade(score, "2", grade).get("star"));
            } catch (Exception e) {
            }
            Log.d("grade:", gradeType);
            Log.d("gradeClass:", gradeClass);
            Log.d("showStar:", String.valueOf(showStar));
            //设置等级前设置为原图
            switch (gradeType) {
                case "xt":
                case "st":
                    mIconGrage.setImageResource(R.drawable.dengji_xuetong);
                    mTvGrade.setImageResource(R.drawable.dengjiword_xuetong);
                    break;
                case "xb":
                    mIconGrage.setImageResource(R.drawable.dengji_xueba);
                    mTvGrade.setImageResource(R.drawable.dengjiword_xueba);
                    break;
                case "bs":
                    mIconGrage.setImageResource(R.drawable.dengji_boshi);
                    mTvGrade.setImageResource(R.drawable.dengjiword_boshi);
                    break;
                case "tc":
                    mIconGrage.setImageResource(R.drawable.dengji_tiancai);
                    mTvGrade.setImageResource(R.drawable.dengjiword_tiancai);
                    break;
                case "ai":
                    mIconGrage.setImageResource(R.drawable.dengji_ai);
                    mTvGrade.setImageResource(R.drawable.dengjiword_ai);
                    break;
                case "et":
                    mIconGrage.setImageResource(R.drawable.dengji_waixingren);
                    mTvGrade.setImageResource(R.drawable.dengjiword_waixingren);
                    break;
            }
            //设置等级数
            switch (gradeClass) {
                case "1":
                    mTvGrageClass.setImageResource(R.drawable.dengjiword_1);
                    break;
                case "2":
                    mTvGrageClass.setImageResource(R.drawable.dengjiword_2);
                    break;
                case "3":
                    mTvGrageClass.setImageResource(R.drawable.dengjiword_3);
                    break;
                case "4":
                    mTvGrageClass.setImageResource(R.drawable.dengjiword_4);
                    break;
                case "5":
                    mTvGrageClass.setImageResource(R.drawable.dengjiword_5);
                    break;
            }
            Log.d("showStar222:", String.valueOf(showStar));

            //没动画
            mIvStar1.setImageResource(R.drawable.emptstar);
            mIvStar2.setImageResource(R.drawable.emptstar);
            mIvStar3.setImageResource(R.drawable.emptstar);
            mIvStar4.setImageResource(R.drawable.emptstar);
            mIvStar5.setImageResource(R.drawable.emptstar);
            switch (showStar) {
                case 0:
                    break;
                case 1:
                    mIvStar1.setImageResource(R.drawable.lightstar);
                    break;
                case 2:
                    mIvStar1.setImageResource(R.drawable.lightstar);
                    mIvStar2.setImageResource(R.drawable.lightstar);
                    break;
                case 3:
                    mIvStar1.setImageResource(R.drawable.lightstar);
                    mIvStar2.setImageResource(R.drawable.lightstar);
                    mIvStar3.setImageResource(R.drawable.lightstar);
                    break;
                case 4:
                    mIvStar1.setImageResource(R.drawable.lightstar);
                    mIvStar2.setImageResource(R.drawable.lightstar);
                    mIvStar3.setImageResource(R.drawable.lightstar);
                    mIvStar4.setImageResource(R.drawable.lightstar);
                    break;
                case 5:
                    mIvStar1.setImageResource(R.drawable.lightstar);
                    mIvStar2.setImageResource(R.drawable.lightstar);
                    mIvStar3.setImageResource(R.drawable.lightstar);
                    mIvStar4.setImageResource(R.drawable.lightstar);
                    mIvStar5.setImageResource(R.drawable.lightstar);
                    break;
            }
        } else {
            //没动画
            mIvStar2.setImageResource(R.drawable.lightstar);
            mIvStar1.setVisibility(View.INVISIBLE);
            mIvStar3.setVisibility(View.INVISIBLE);
            mIvStar4.setVisibility(View.INVISIBLE);
            mIvStar5.setVisibility(View.INVISIBLE);
            mIconGrage.setImageResource(R.drawable.dengji_waixingren);
            mTvGrade.setImageResource(R.drawable.dengjiword_waixingren);
            starXTextView.setVisibility(View.VISIBLE);
            starCountTextView.setVisibility(View.VISIBLE);
            starXTextView.setText("X");
            starCountTextView.setText(score);
        }
    }

    /**
     * 没有动画
     * @param grade
     * @param score
     * @param mIconGrage
     * @param mTvGrade
     * @param mTvGrageClass
     * @param mIvStar1
     * @param mIvStar2
     * @param mIvStar3
     * @param mIvStar4
     * @param mIvStar5
     * @param llStar
     * @param rlWZStar
     * @param tvWZStarNum
     */
    void setGradeViewNoAnimation(final String grade, final String score, final ImageView mIconGrage, final ImageView mTvGrade, final ImageView mTvGrageClass, final ImageView mIvStar1, final ImageView mIvStar2, final ImageView mIvStar3, final ImageView mIvStar4, final ImageView mIvStar5, final LinearLayout llStar, final RelativeLayout rlWZStar, final TextView tvWZStarNum) {
        final String gradeType = grade.substring(0, 2);
        final String gradeClass = grade.substring(2);
        try {
            Integer.parseInt(DUtils.calculateScoreToGrade(score, "2", getBKLoginInfo("grade")).get("star"));
        } catch (Exception e) {
        }
        switch (gradeType) {
            case "xb":
            case "st":
            case "bs":
            case "tc":
            case "wz":
                break;
        }
        switch (gradeClass) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
                break;
        }
        switch (gradeType) {
            case "xb":
            case "st":
                break;
        }
    }

    public void UserInfo() {
        // Request code 1003 returns an info object whose vipTime decides the membership line.
        JSONObject object = new JSONObject();
        try {
            object.put("code", "1003");
            object.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder().scheme("https").authority("baike.example").path("api").appendPath("api.php").appendQueryParameter("param", object.toString()).build();
        LogUtils.i("WebA", "用户信息访问的网址是" + uri.toString());
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("UUU", "用户信息....成功" + s);
                // If the reply is not JSON or has no info object, the JSONException is caught,
                // vipTime stays "" and the screen shows 非会员. A vipTime of "0" takes the same path.
                JSONObject jo = null;
                JSONObject ijo = null;
                String vipTime = "";
                try {
                    jo = new JSONObject(s);
                    LogUtils.i("UUU", "jo:"+jo.toString());
                    ijo = jo.getJSONObject("info");
                    LogUtils.i("UUU", "ijo:"+ijo.toString());
                    vipTime = ijo.optString("vipTime");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!"0".equals(vipTime) && !"".equals(vipTime)) {
                    // The expiry is converted by TimeManager.getyyyyMMddTime, parsed to an int and
                    // compared as a plain integer with the LocalSaveTime value stored in
                    // BK_Login_Info. A smaller number counts as expired.
                    String year = TimeManager.getyyyyMMddTime(String.valueOf(vipTime));
                    int nnn = Integer.parseInt(year);
                    int vipT = Integer.parseInt(year);
                    int tTd = Integer.parseInt(getBKLoginInfo("LocalSaveTime"));
                    if (vipT< tTd) {
                        tvVip.setText("会员已于" + TimeManager.getyyyyMMdd_NYRTime(String.valueOf(vipTime)) + "过期");
                        // isVip is written back only on the viewer's own profile, so viewing
                        // someone else never changes the stored status.
                        if (isUserSelf()) saveBKLoginInfo("isVip", "false");
                    } else {
                        // Among unexpired values, anything above 21000101 shows 永久会员 instead of a
                        // date. For example, 20991231 still shows 会员有效期 followed by the formatted
                        // date.
                        if (nnn > 21000101) {
                            tvVip.setText("永久会员");
                        } else {
                            tvVip.setText("会员有效期:" + TimeManager.getyyyyMMdd_NYRTime(String.valueOf(vipTime)));
                        }
                        if (isUserSelf()) saveBKLoginInfo("isVip", "true");
                    }
                } else {
                    tvVip.setText("非会员");
                    if (isUserSelf()) saveBKLoginInfo("isVip", "false");

                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.i("WebA", "用户信息访问失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtils.i("WebA", "用户信息访问取消");
            }

            @Override
            public void onFinished() {
                LogUtils.i("WebA", "用户信息访问结束");
            }
        });
    }

    void ncShowGradePop(String gradeXML, String userGradeXML) {
    }

    void setPopClick(String gradeXML, String userGradeXML) {
    }

    public void saveBKLoginInfo(String key, String value) {
        // All login values share the BK_Login_Info file under keys prefixed with BK_Login_; for
        // example, key "grade" is stored as BK_Login_grade. commit writes synchronously before
        // returning.
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("BK_Login_" + key, value);
        edit.commit();
    }

    public String getBKLoginInfo(String key) {
        // A key that was never saved returns an empty string rather than null, so callers can call
        // equals on the result directly.
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        return sp.getString("BK_Login_" + key, "");
    }

    /**
     * 获取点赞数量
     */
    public void getCueData(String openId) {
        // Request code 1013 takes the openid field as the profile whose likes are listed.
        JSONObject object = new JSONObject();
        try {
            object.put("code", "1013");
            object.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder().scheme("https").authority("baike.example").path("api").appendPath("api.php").appendQueryParameter("param", object.toString()).build();
        LogUtils.i("WebA", "获取点赞信息网址是" + uri.toString());
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("WebA", "获取点赞访问成功" + s.toString());
                // Removing index 0 once for each original element empties cueList in place. This
                // keeps the same list object that the adapter already references.
                int listSize = cueList.size();
                if (listSize > 0) {
                    for (int i = 0; i < listSize; i++) {
                        cueList.remove(0);
                    }
                }
                // A reply without a list array throws here, after cueList has already been
                // emptied. It then skips the button, count and adapter updates below.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    Boolean hasUserCued = false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        CueBean cueBean = new CueBean();
                        cueBean.setFromid(jo.optString("fromid"));
                        // hasUserCued becomes true as soon as any entry's fromid equals the
                        // viewer's stored openid; one match is enough.
                        if (jo.opt("fromid").equals(getBKLoginInfo("openid"))) {
                            if(!hasUserCued){
                                hasUserCued = true;
                            }
                        }
                        cueBean.setNickname(jo.optString("nickname"));
                        cueBean.setImage(jo.optString("image"));
                        cueBean.setTime(jo.optString("time"));
                        if (!cueList.contains(cueBean)) {
                            cueList.add(cueBean);
                        }
                    }
                    hasCueAlready = hasUserCued;
                    // The button shows the liked image when the viewer has already liked this
                    // profile, and also on the viewer's own profile, where cueAction never sends a
                    // like.
                    if (hasUserCued || isUserSelf()) {
                        cueBtn.setImageResource(R.drawable.leji_zan_image_already);
                    } else {
                        cueBtn.setImageResource(R.drawable.leji_zan_image);
                    }
                    // The total shown is the number of entries in cueList, not a count field from
                    // the server.
                    cueNumTotal.setText(String.valueOf(cueList.size()));
                    mAdapter.updateData(cueList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.i("WebA", "获取点赞失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogUtils.i("WebA", "获取点赞数量访问取消");
            }

            @Override
            public void onFinished() {
                LogUtils.i("WebA", "获取点赞数量访问结束");
            }
        });
    }

    /**
     * recyclerview的adapter
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private LayoutInflater mLayoutInflater;
        /**
         * Stays null until updateData is called; getItemCount returns 0 while it is null.
         */
        private List<CueBean> mData;

        public MyRecyclerViewAdapter(Activity context) {
            mLayoutInflater = context.getLayoutInflater();
        }

        public MyRecyclerViewAdapter(List<CueBean> mData) {
            this.mData = mData;
        }

        /**
         * Replaces the list reference and redraws every item. getCueData passes cueList, so mData
         * and cueList are then the same object.
         */
        public void updateData(List<CueBean> mData) {
            this.mData = mData;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            MyViewHolder holder;
            View view;
            if (viewType == 1) {
                view = mLayoutInflater.inflate(R.layout.item_qa_count, null);
            } else {
                view = mLayoutInflater.inflate(R.layout.item_qa_count, null);
            }
            holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {
            // Reads from cueList, while the click handler reads mData. After updateData(cueList)
            // they are the same list, so positions line up.
            String image = cueList.get(pos).image;
            if (image.contains("boy") || image.contains("girl")) {
                Glide.with(SingleUserInfoActivity.this).load(new GetHeadDrawable().getDrawable(image)).bitmapTransform(new RoundedCornersTransformation(SingleUserInfoActivity.this, 100, 0, RoundedCornersTransformation.CornerType.ALL)).into(holder.qaCountImage);
            } else {
                try {
                    if (image.contains("http")) {
                        Glide.with(SingleUserInfoActivity.this).load(image).transform(new GlideRoundTransform(SingleUserInfoActivity.this, 100)).into(holder.qaCountImage);
                    } else {
                        Glide.with(SingleUserInfoActivity.this).load("https://" + DUtils.getHttpResUrl() + image).transform(new GlideRoundTransform(SingleUserInfoActivity.this, 100)).into(holder.qaCountImage);
                    }
                } catch (Exception e) {
                }
            }
            // Tapping a liker's avatar opens a new SingleUserInfoActivity for that liker, passing
            // the three extras that onCreate reads. Taps are throttled by canClick.
            holder.qaCountImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(canClick()) {
                        CueBean cueBean = mData.get(pos);
                        Intent intent = new Intent(SingleUserInfoActivity.this, SingleUserInfoActivity.class);
                        intent.putExtra("openid", cueBean.getFromid());
                        intent.putExtra("nickname", cueBean.getNickname());
                        intent.putExtra("image", cueBean.getImage());
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 5;
        }

        public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

            private int space;

            public SpaceItemDecoration(int space) {
                this.space = space;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {

                outRect.left = space;
                outRect.bottom = space;

                if (parent.getChildLayoutPosition(view) % 4 == 0) {
                    outRect.left = 0;
                }

            }
        }

    }

    /**
     * 点赞的数据
     */
    class CueBean {
        /**
         * One like entry built by getCueData. Every field is set from optString, so a missing key
         * becomes an empty string.
         */
        String fromid;
        String nickname;
        String image;
        String time;

        public String getFromid() {
            return fromid;
        }

        public void setFromid(String fromid) {
            this.fromid = fromid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

    }

    /**
     * listItem的viewholder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
            // Both views come from the item_qa_count layout. Only qaCountImage gets a click
            // handler, which is set in onBindViewHolder.
            qaCountClick = (RelativeLayout) itemView.findViewById(R.id.item_qa_count);
            qaCountImage = (ImageView) itemView.findViewById(R.id.item_qa_count_head);
        }

        RelativeLayout qaCountClick;
        ImageView qaCountImage;
    }

    /**
     * 赞的点击事件、
     */
    public void cueAction() {
        // A like is sent only on someone else's profile that the viewer has not liked yet.
        // hasCueAlready and the button change at once, before zanUser's reply arrives, so a second
        // tap cannot send another request.
        if (!isUserSelf() && !hasCueAlready) {
            zanUser(openid);
            hasCueAlready = true;
            cueBtn.setImageResource(R.drawable.leji_zan_image_already);
        }
    }

    public boolean isUserSelf(){
        // Compares the profile openid from the Intent with the viewer's openid stored in
        // BK_Login_Info.
        if (openid.equals(getBKLoginInfo("openid"))) {
            return true;
        }else{
            return false;
        }
    }

    // 限制点击时间间隔
    public boolean canClick() {
        // Every call updates lastClick, even a rejected one, so the 800 ms window restarts on each
        // tap. Taps at 1000, 1500 and 2200 ms return true, false, false, because each gap (500,
        // then 700) is measured from the previous tap, not from the last accepted one.
        long currentTime = System.currentTimeMillis();
        long timeD = 800;
        if (currentTime - lastClick < timeD) {
            lastClick = currentTime;
            return false;
        }
        lastClick = currentTime;
        return true;
    }

}
