/*
 * Fetches the family score ranking from the server and lists it in a vertical RecyclerView.
 * onCreate attaches an adapter to the empty frList, then sends a GET request with code 1026 and
 * the stored openid. On success, the list field is parsed as a JSON object mapping player code to
 * score, one entry per key. Entries other than the seven family codes are dropped, and the rest
 * are sorted by score from high to low through FRbean.compareTo before the adapter is refreshed.
 * Each row shows a medal for the top three or a rank number, plus the player's drawable or login
 * avatar and Chinese label.
 */
package com.dalvetro.jimmyency.familyPlay;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.dalvetro.jimmyency.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FamilyRankActivity extends BaseActivity {
    RecyclerView familyRankRecyclerView;
    /**
     * Shared by the activity and the adapter: the request callback fills it and binding reads it
     * directly.
     */
    ArrayList<FRbean> frList=new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_rank);
        familyRankRecyclerView= (RecyclerView) findViewById(R.id.familyRank_recyclerView);
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        // The adapter starts on the still-empty frList, so the screen stays blank until the
        // request succeeds.
        mAdapter = new MyAdapter(frList);
        familyRankRecyclerView.setLayoutManager(mLayoutManager);
        familyRankRecyclerView.setAdapter(mAdapter);
        getFamilyRankData();
    }
    /*
    获取家庭排名
     */
    public void getFamilyRankData() {
        // Builds {code: 1026, openid} and sends it URL-encoded in the param query parameter of a
        // GET request to api/api.php.
        JSONObject jo =new JSONObject();
        try {
            jo.put("code","1026");
            jo.put("openid",getBKLoginInfo("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri url=new Uri.Builder().scheme("https").authority("quiz-api.example").path("api").appendPath("api.php").appendQueryParameter("param",jo.toString()).build();
        LogUtils.i("WebA", "获胜选手链接:" + url.toString());
        RequestParams rt=new RequestParams();
        rt.setUri(url.toString());
        x.http().get(rt, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    Log.d("家庭排名",jsonObject.getString("list"));
                    // list is read as a string and then parsed again. Android's getString turns a
                    // nested object into its JSON text, so either a nested object or an encoded
                    // string works.
                    String dataStr = jsonObject.getString("list");
                    JSONObject data = new JSONObject(dataStr);
                    // Each key is a player code and its value is the score text, so
                    // {"ba":"12","me":"30"} adds two beans. Key order follows the JSON object and
                    // does not matter, because the list is sorted afterwards.
                    if (data.length() > 0) {
                        Iterator<String> it = data.keys();
                        while (it.hasNext()) {// 遍历JSONObject
                            String key = it.next().toString();
                            String value = data.getString(key);   // 遍历jsonObject数据，添加到排名列表
                            Log.d("info","name:"+key+"  value:"+value);
                            FRbean fRbean=new FRbean();
                            fRbean.setNickName(key);
                            fRbean.setScore(value);
                            frList.add(fRbean);
                        }
                    }

                    //删除非家庭玩家
                    for (int i =0;i<frList.size();i++){
                        // The i-- after a removal rechecks index i, which now holds the following
                        // bean; without it, adjacent non-family entries would survive. Example:
                        // [ba, x, y, me] keeps only ba and me.
                        String playerName = frList.get(i).getNickName();
                        if (playerName.equals("ba")||playerName.equals("ma")||playerName.equals("gg")||playerName.equals("dd")||playerName.equals("jj")||playerName.equals("mm")||playerName.equals("me")){
                        }else {
                            frList.remove(i);
                            i--;
                        }
                    }
                    // Sorting goes through FRbean.compareTo, so every score must be integer text.
                    // updateData receives the same frList and only triggers a full redraw.
                    if (frList.size()>0){
                        Collections.sort(frList);
                        mAdapter.updateData(frList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure and cancellation take no action, so the list stays as it was.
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
     * Reads BK_Login_<key> from the private BK_Login_Info preferences, such as openid or
     * headimgurl, and returns an empty string when the key is absent.
     */
    public String getBKLoginInfo(String key){
        SharedPreferences sharedPreferences=getSharedPreferences("BK_Login_Info", Context.MODE_PRIVATE);
        return sharedPreferences.getString("BK_Login_"+key,"");
    }
    /**
     * Adapter for the ranking rows. Binding and getItemCount read the activity's frList, which is
     * the same list passed as mData at construction and in updateData.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * One throttle time for all rows: a tap within 800 ms of the last accepted tap on any row
         * is ignored. The row listener does nothing beyond recording this time.
         */
        long lastClick=0;
        private List<FRbean> mData;

        public MyAdapter(List<FRbean> data) {
            mData = data;
        }
        public void updateData(List<FRbean> data) {
            mData=data;
            notifyDataSetChanged();
        }
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_weekrank, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            FRbean bean = frList.get(position);
            holder.mPosition.setText((position+1) + "");
            holder.rlClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClick < 800) {
                        return ;
                    } else {
                        lastClick = now;
                    }
                }
            });
            // Rows are recycled, so every branch sets the visibility of both the medal and the
            // number. Ranks 1 to 3 show chart_1 to chart_3, and later ranks show position + 1 as
            // text.
            if (position==0){
                holder.mPositionTop3.setVisibility(View.VISIBLE);
                holder.mPosition.setVisibility(View.INVISIBLE);
                holder.mPositionTop3.setImageResource(R.drawable.chart_1);
            } else if (position==1){
                holder.mPositionTop3.setVisibility(View.VISIBLE);
                holder.mPosition.setVisibility(View.INVISIBLE);
                holder.mPositionTop3.setImageResource(R.drawable.chart_2);
            }else if (position==2){
                holder.mPositionTop3.setVisibility(View.VISIBLE);
                holder.mPosition.setVisibility(View.INVISIBLE);
                holder.mPositionTop3.setImageResource(R.drawable.chart_3);
            }else {
                holder.mPositionTop3.setVisibility(View.INVISIBLE);
                holder.mPosition.setVisibility(View.VISIBLE);
                holder.mPosition.setText((position+1) + "");
            }
            // Codes map to the same drawables and labels as the result screen. me uses the stored
            // login avatar with corner radius 10, but only when a URL is saved.
            if(bean.getNickName().equals("ba")){
                holder.mHead.setImageResource(R.drawable.family_father);
                holder.mNick.setText("爸爸");
            }else if(bean.getNickName().equals("ma")){
                holder.mHead.setImageResource(R.drawable.family_mather);
                holder.mNick.setText("妈妈");
            }else if(bean.getNickName().equals("gg")){
                holder.mHead.setImageResource(R.drawable.family_brother);
                holder.mNick.setText("哥哥");
            }else if(bean.getNickName().equals("dd")){
                holder.mHead.setImageResource(R.drawable.family_littlebrother);
                holder.mNick.setText("弟弟");
            }else if(bean.getNickName().equals("jj")){
                holder.mHead.setImageResource(R.drawable.family_sister);
                holder.mNick.setText("姐姐");
            }else if(bean.getNickName().equals("mm")){
                holder.mHead.setImageResource(R.drawable.family_youngersister);
                holder.mNick.setText("妹妹");
            }else if(bean.getNickName().equals("me")){
                if (!getBKLoginInfo("headimgurl").equals("")){
                    Glide.with(FamilyRankActivity.this).load(getBKLoginInfo("headimgurl")).bitmapTransform(new RoundedCornersTransformation(FamilyRankActivity.this,10,0, RoundedCornersTransformation.CornerType.ALL)).into(holder.mHead);
                }
                holder.mNick.setText("我");
            }
            // The score is shown as the raw text received from the server.
            holder.mStar.setText(bean.getScore());
        }

        @Override
        public int getItemCount() {
            // The null check gives zero rows when frList is null.
            return frList == null ? 0 : frList.size();
        }

        /**
         * Holds the item_weekrank views, looked up once for each inflated row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView mStar;
            TextView mPosition;
            ImageView mPositionTop3;
            RelativeLayout rlClick;
            ImageView mHead;
            TextView mNick;
            public ViewHolder(View v) {
                super(v);
                mStar = (TextView) v.findViewById(R.id.item_ncRank_starNum);
                mPosition = (TextView) v.findViewById(R.id.item_ncRank_position);
                mPositionTop3 = (ImageView) v.findViewById(R.id.item_ncRank_position_top3);
                rlClick = (RelativeLayout) v.findViewById(R.id.item_ncRank_rlClick);
                mHead = (ImageView) v.findViewById(R.id.item_ncRank_head);
                mNick = (TextView) v.findViewById(R.id.item_ncRank_tvNick);
            }
        }
    }
    /**
     * One ranking entry: a player code and its score text as received from the server.
     */
    class FRbean implements Comparable<FRbean>{
        String nickName;
        String score;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        @Override
        public int compareTo(FRbean o) {
            return Integer.valueOf(o.getScore()).compareTo(Integer.valueOf(this.score));
        }
    }
}
