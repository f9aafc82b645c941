/*
 * Shows a ranked list of players, either the weekly ranking or the country ranking depending on
 * the "isWeek" intent extra, loaded from a remote JSON endpoint. onCreate picks the title image,
 * wires a RecyclerView to MyAdapter over the shared ncwList, attaches the scroll listener and then
 * calls getRankData. getRankData sends a request code, the stored openid and currentPage as one
 * JSON query value, and on success appends parsed NCWbean rows to ncwList before asking the
 * adapter to redraw. The adapter draws rank, top-three medals, alternating backgrounds, avatar,
 * nickname and score, and opens a user detail screen on tap. Login values are read from the
 * "BK_Login_Info" SharedPreferences.
 */
package com.dalvetro.jimmyency.medal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.SingleUserInfo.SingleUserInfoActivity;
import com.dalvetro.jimmyency.utils.DUtils;
import com.dalvetro.jimmyency.utils.GetHeadDrawable;
import com.dalvetro.jimmyency.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Activity holding the ranking list; its inner listener and adapter reach the activity's fields
 * and methods directly because they are non-static inner classes.
 */
public class MedalWeekRankActivity extends BaseActivity {


    RecyclerView weekRankRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Same list instance that the adapter reads and the network callback appends to, so adding
     * rows and notifying is enough to show them.
     */
    ArrayList<NCWbean> ncwList = new ArrayList<>();
    ImageView weekRangTitle;
    /**
     * Boxed flag read once in onCreate; getRankData and the title choice both depend on it being
     * set first.
     */
    Boolean isWeek;
    private MyAdapter mAdapter;
    TextView myScoreTextView;
    /**
     * Page number sent as "page", starting at 1; the scroll listener raises it by one each time
     * the bottom is reached.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_medal_week_rank);


        Intent intent=getIntent();
        // A missing extra gives false, which selects the country ranking title and request code.
        isWeek = intent.getBooleanExtra("isWeek",false);
        weekRangTitle = (ImageView) findViewById(R.id.mh_rank_title);
        if(isWeek){
            weekRangTitle.setImageResource(R.drawable.weekranktitle);
        }else{
            weekRangTitle.setImageResource(R.drawable.countryranktitle);
        }

        weekRankRecyclerView = (RecyclerView) findViewById(R.id.weekrank_recyclerView);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new MyAdapter(ncwList);
        weekRankRecyclerView.setLayoutManager(mLayoutManager);
        weekRankRecyclerView.setAdapter(mAdapter);
        // onLoadMore has an empty body, so reaching the bottom only advances currentPage and
        // issues no request.
        weekRankRecyclerView.addOnScrollListener(new EndLessOnScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
            }
        });

        // Runs after the adapter is attached so the later notifyDataSetChanged has a list to
        // refresh.
        getRankData();
    }

    /**
     * Builds and sends the ranking request for currentPage; results are appended to ncwList rather
     * than replacing it.
     */
    public void getRankData() {
        JSONObject jsonObject = new JSONObject();
        try {
            if(isWeek){
                // "1018" asks for the weekly ranking and "1019" for the country ranking.
                jsonObject.put("code", "1018");
            }else{
                jsonObject.put("code", "1019");
            }
            // getBKLoginInfo returns an empty string when no openid was ever saved, so the request
            // is still sent with an empty openid.
            jsonObject.put("openid", getBKLoginInfo("openid"));
            jsonObject.put("page", String.valueOf(currentPage));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The whole JSON object is serialized into the single "param" query value, e.g.
        // {"code":"1018","openid":"...","page":"1"}, and Uri.Builder percent-encodes it.
        Uri uri = new Uri.Builder().scheme("https").authority("rank-api.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param", "" + jsonObject.toString())
                .build();
        Log.d("uri", "uri:" + uri);
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String results) {
                try {
                    Log.d("results", "RankData:" + results);
                    JSONObject rankOBJ = new JSONObject(results);
                    // A response without "scoreArray" throws JSONException, which is caught below,
                    // leaving ncwList and the screen unchanged.
                    JSONArray scoreArray = rankOBJ.getJSONArray("scoreArray");
                    for (int i = 0; i < scoreArray.length(); i++) {
                        JSONObject userInfoObj = scoreArray.optJSONObject(i);
                        NCWbean ncwBean = new NCWbean();
                        // get throws if the key is absent; equals(null) is true for
                        // JSONObject.NULL, and the second test rejects the literal string "null".
                        // Rows failing either test are skipped, so displayed ranks close up around
                        // them.
                        if(!userInfoObj.get("openid").equals(null)&&!userInfoObj.get("openid").equals("null")){
                            ncwBean.setopenid(userInfoObj.optString("openid"));
                            ncwBean.setScore(userInfoObj.optString("score"));
                            ncwBean.setNickName(userInfoObj.optString("nickname"));
                            ncwBean.setImage(userInfoObj.optString("image"));

                            ncwList.add(ncwBean);
                        }

                    }


                    // Passes the same list back in, so this effectively just triggers a full
                    // redraw.
                    mAdapter.updateData(ncwList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // Failure, cancellation and completion are all ignored, leaving whatever rows were
            // already shown.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }


    /**
     * Detects when the user has scrolled to the end of the list; subclasses supply onLoadMore.
     */
    public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {

        //用来标记上拉加载更多是否可用
        private boolean isLoading = true;
        private int totalItemCount;
        /**
         * Item count recorded when the last load was seen to finish; a larger count means new rows
         * arrived.
         */
        private int previousTotal = 0;
        private int visibleItemCount;
        private int firstVisibleItem;


        private LinearLayoutManager mLinearLayoutManager;

        public EndLessOnScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);


            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();


            //第一步判断上拉加载更多是否可用
            if (isLoading) {
                // Starts with isLoading true, so the first scroll with items arms loading, e.g. 20
                // items with previousTotal 0 sets isLoading false and previousTotal 20.
                if (totalItemCount > previousTotal) {
                    isLoading = false;
                    previousTotal = totalItemCount;
                }
            }
            //第二步判断是否滑到底部需要加载更多
            if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                // Triggers when the rows before the first visible one cover all non-visible rows,
                // e.g. total 20, visible 8, first visible 12 gives 12 <= 12, so currentPage
                // becomes 2; isLoading then stays true until the item count exceeds 20.
                currentPage +=1;
                onLoadMore(currentPage);
                isLoading = true;
            }
        }

        //上拉加载调用的方法
        public abstract void onLoadMore(int currentPage);
    }

    /**
     * Binds NCWbean rows to item_weekrank views; list position plus one is the displayed rank.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<NCWbean> mData;
        /**
         * One timestamp for the whole adapter, so the double-tap guard applies across all rows,
         * not per row.
         */
        long lastClick = 0;


        public MyAdapter(List<NCWbean> data) {
            this.mData = data;
        }

        public void updateData(List<NCWbean> data) {
            this.mData = data;
            notifyDataSetChanged();
        }


        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weekrank, parent, false);
            return new ViewHolder(inflate);

        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, final int position) {
            // Set for every row, but the top-three branches below hide it in favour of a medal
            // image.
            holder.mPosition.setText("" + (position + 1));
            holder.rlClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止短时间内重复点击
                    long time = System.currentTimeMillis();
                    // Taps within 800 ms of the previous accepted tap are dropped, so quick
                    // repeats do not open several detail screens.
                    if (time - lastClick < 800) {
                        return;
                    }
                    lastClick = time;
                    Intent singleInfoIntent= new Intent(MedalWeekRankActivity.this, SingleUserInfoActivity.class);

                    // Uses the position captured at bind time to pick the row whose details are
                    // passed to SingleUserInfoActivity.
                    singleInfoIntent.putExtra("openid",mData.get(position).getopenid());
                    singleInfoIntent.putExtra("image",mData.get(position).getImage());
                    singleInfoIntent.putExtra("nickname",mData.get(position).getNickName());
                    singleInfoIntent.putExtra("score",mData.get(position).getScore());
                    
                    startActivity(singleInfoIntent);

                }
            });

            // Rows are recycled, so every branch sets both the medal and number visibility
            // explicitly; otherwise a reused top-three view could keep its medal.
            if (position == 0) {
                holder.mPositionTop3.setVisibility(View.VISIBLE);
                holder.mPosition.setVisibility(View.INVISIBLE);
                holder.mPositionTop3.setImageResource(R.drawable.chart_1);
            } else if (position == 1) {
                holder.mPositionTop3.setVisibility(View.VISIBLE);
                holder.mPosition.setVisibility(View.INVISIBLE);
                holder.mPositionTop3.setImageResource(R.drawable.chart_2);
            } else if (position == 2) {
                holder.mPositionTop3.setVisibility(View.VISIBLE);
                holder.mPosition.setVisibility(View.INVISIBLE);
                holder.mPositionTop3.setImageResource(R.drawable.chart_3);
            } else {
                holder.mPositionTop3.setVisibility(View.INVISIBLE);
                holder.mPosition.setVisibility(View.VISIBLE);
                holder.mPosition.setText("" + (position + 1));
            }


            // Even positions use rankline1bg and odd ones rankline2bg, giving alternating stripes.
            if(position%2==0){
                holder.holderBg.setImageResource(R.drawable.rankline1bg);

            }else{
                holder.holderBg.setImageResource(R.drawable.rankline2bg);
            }

            // The signed-in user's own row shows the nickname in white and every other row in
            // yellow.
            if(mData.get(position).getopenid().equals(getBKLoginInfo("openid"))){
                holder.mNick.setTextColor(Color.WHITE);
            }else{
                holder.mNick.setTextColor(Color.YELLOW);
            }
            String headPic = mData.get(position).getImage();
            Log.d("headUrl:",headPic);
            // An image value containing "boy" or "girl" names a built-in avatar resolved locally
            // through GetHeadDrawable, drawn with a 100 radius corner transform.
            if (headPic.contains("boy")||headPic.contains("girl")) {
                Glide.with(MedalWeekRankActivity.this).load(new GetHeadDrawable().getDrawable(headPic))
                        .bitmapTransform(new RoundedCornersTransformation(MedalWeekRankActivity.this, 100, 0, RoundedCornersTransformation.CornerType.ALL))
                        .into(holder.mHead);
            } else {

                try {
                    if(headPic.contains("http")){
                        Glide.with(MedalWeekRankActivity.this).load(headPic)
                                .transform(new GlideRoundTransform(MedalWeekRankActivity.this, 100))
                                .override(200,200)
                                .into(holder.mHead);
                    } else{
                        Glide.with(MedalWeekRankActivity.this).load("https://" + DUtils.getHttpResUrl() + headPic)
                                .transform(new GlideRoundTransform(MedalWeekRankActivity.this, 100))
                                .override(200,200)
                                .into(holder.mHead);
                    }
                } catch (Exception e) {

                }
            }


            holder.mNick.setText(mData.get(position).getNickName());
            holder.mStar.setText(mData.get(position).getScore());


        }


        @Override
        public int getItemCount() {
            // Returns 0 when no list has been supplied, so the RecyclerView shows nothing instead
            // of failing.
            return mData == null ? 0 : mData.size();
        }


        /**
         * Looks up each row view once when the item layout is inflated, so binding only sets
         * values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            //头像
            ImageView mHead;
            //头像后的昵称
            TextView mNick;
            //下方的星星数目
            TextView mStar;
            ImageView holderBg;
            //代表排名的数字
            TextView mPosition;
            //前三名的奖牌
            ImageView mPositionTop3;

            RelativeLayout rlClick;


            public ViewHolder(View itemView) {
                super(itemView);
                mStar = (TextView) itemView.findViewById(R.id.item_ncRank_starNum);
                mPosition = (TextView) itemView.findViewById(R.id.item_ncRank_position);
                mPositionTop3 = (ImageView) itemView.findViewById(R.id.item_ncRank_position_top3);

                rlClick = (RelativeLayout) itemView.findViewById(R.id.item_ncRank_rlClick);

                mHead = (ImageView) itemView.findViewById(R.id.item_ncRank_head);
                mNick = (TextView) itemView.findViewById(R.id.item_ncRank_tvNick);
                holderBg = (ImageView) itemView.findViewById(R.id.mh_ranklinebg);

            }
        }


    }

    /**
     * Row model with every value kept as a string as received; getRankData fills only openid,
     * score, nickName and image.
     */
    class NCWbean {

        String openid;
        String nickName;
        String image;
        String userId;
        String score;
        String grade;
        String weekScore;
        String totalScore;


        public String getopenid() {
            return openid;
        }

        public void setopenid(String openid) {
            this.openid = openid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }


        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getWeekScore() {
            return weekScore;
        }

        public void setWeekScore(String weekScore) {
            this.weekScore = weekScore;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(String totalScore) {
            this.totalScore = totalScore;
        }
    }
    /**
     * Stores a value under "BK_Login_" plus flag; commit writes synchronously before returning.
     */
    public void saveBKLoginInfo(String flag, String info) {
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BK_Login_" + flag, info);
        editor.commit();
    }

    /**
     * Reads the value saved by saveBKLoginInfo for the same flag, or an empty string when none
     * exists.
     */
    public String getBKLoginInfo(String flag) {
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("BK_Login_" + flag, "");
    }
    /**
     * True when the stored head image names a built-in "boy" or "girl" avatar, the same test the
     * adapter uses to choose the local avatar path.
     */
    public boolean isSetByUserSelf() {
        if (getBKLoginInfo("headimgurl").contains("boy") || getBKLoginInfo("headimgurl").contains("girl")) {
            return true;
        } else {
            return false;
        }
    }
}
