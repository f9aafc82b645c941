/*
 * Shows a three-column grid of twenty avatar drawables and lets the user pick one. The "isBoy"
 * intent extra chooses the boy or girl set. Tapping a cell turns its position into a server image
 * name and sends it, together with the stored openid, in a code 1007 GET request. On a "1" result
 * the name is saved to the "BK_Login_Info" preferences and the screen closes. Any tap within 800
 * ms of the last accepted tap is ignored.
 */
package com.dalvetro.jimmyency;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetHeadImgActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    private Toast mToast;

    boolean isBoy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_head);
        // The flag defaults to false when the extra is missing, so the girl set is shown.
        // getImageName reads the same flag, which keeps the drawables shown and the names sent in
        // step.
        isBoy=getIntent().getBooleanExtra("isBoy",false);

        // A single Toast is reused, so a new tip replaces the text of the current one instead of
        // queuing another toast.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        mRecyclerView = (RecyclerView) findViewById(R.id.user_headimage_choice_recyclerview);
        // With three columns, the twenty heads fill six full rows plus two cells in a seventh row.
        mLayoutManager = new GridLayoutManager(this, 3);
        if (isBoy) {
            mAdapter = new MyAdapter(boyArray);
        } else {
            mAdapter = new MyAdapter(girlArray);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showToastTip(String s) {
        mToast.setText(s);
        mToast.show();
    }

    /**
     * Array order matters: getImageName maps index i to number i+1, so boyhead_1 at index 0 is
     * sent as "boyhead001".
     */
    int[] boyArray ={R.drawable.boyhead_1, R.drawable.boyhead_2,R.drawable.boyhead_3, R.drawable.boyhead_4,R.drawable.boyhead_5, R.drawable.boyhead_6,
            R.drawable.boyhead_7, R.drawable.boyhead_8,R.drawable.boyhead_9, R.drawable.boyhead_10,R.drawable.boyhead_11, R.drawable.boyhead_12
            ,R.drawable.boyhead_13, R.drawable.boyhead_14,R.drawable.boyhead_15, R.drawable.boyhead_16,R.drawable.boyhead_17, R.drawable.boyhead_18,
            R.drawable.boyhead_19, R.drawable.boyhead_20};
    int[] girlArray ={R.drawable.girlhead_1, R.drawable.girlhead_2,R.drawable.girlhead_3, R.drawable.girlhead_4,R.drawable.girlhead_5, R.drawable.girlhead_6,
            R.drawable.girlhead_7, R.drawable.girlhead_8,R.drawable.girlhead_9, R.drawable.girlhead_10,R.drawable.girlhead_11, R.drawable.girlhead_12
            ,R.drawable.girlhead_13, R.drawable.girlhead_14,R.drawable.girlhead_15, R.drawable.girlhead_16,R.drawable.girlhead_17, R.drawable.girlhead_18,
            R.drawable.girlhead_19, R.drawable.girlhead_20};



    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        int[] myList;

        public MyAdapter(int[] list) {
            myList = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_head, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // position indexes myList directly and stays within 0..length-1, the range
            // getItemCount reports.
            final int headResId = myList[position];

            // A corner radius of 100 with margin 0 on all corners rounds each head image.
            Glide.with(SetHeadImgActivity.this).load(headResId).bitmapTransform(new RoundedCornersTransformation(SetHeadImgActivity.this, 100, 0, RoundedCornersTransformation.CornerType.ALL)).into(holder.ivHead);
            holder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lastClick is shared by every cell, so a tap on any head within 800 ms of the
                    // last accepted tap is dropped. Dropped taps do not move lastClick.
                    long now=System.currentTimeMillis();
                    if(now-lastClick<800){
                        return;
                    }
                    lastClick=now;
                    // The name is derived from the bound position, not from the resource id, so it
                    // depends on the array order above.
                    updateHead(getImageName(position));

                }
            });


        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid instead of throwing.
            return myList == null ? 0 : myList.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivHead;

            public ViewHolder(View itemView) {
                super(itemView);

                ivHead = (ImageView) itemView.findViewById(R.id.item_head_iv_myhead);
            }
        }
    }
    /**
     * Time in milliseconds of the last accepted head tap. Starting at 0 lets the first tap
     * through.
     */
    long lastClick=0;

    public void updateHead(final String image) {
        JSONObject jo=new JSONObject();
        try {
            jo.put("code","1007");
            // getBKLoginInfo returns "" when no openid is stored, and that empty value is sent as
            // is.
            jo.put("openid",getBKLoginInfo("openid"));
            jo.put("image",image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri.Builder builder=new Uri.Builder();
        builder.scheme("https");
        builder.authority("service.example");
        builder.path("api").appendPath("api.php");
        // The whole JSON text travels URL-encoded in the single "param" query parameter.
        builder.appendQueryParameter("param", jo.toString());
        Uri uri=builder.build();
        Log.d("WebA","更新头像访问的网址是" + uri.toString());
        RequestParams params=new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("WebA","更新头像访问成功" + s.toString());
                try {
                    JSONObject results=new JSONObject(s);
                    // getString throws when "result" is absent, which jumps to the catch block.
                    // optString gives "" when "desc" is absent.
                    String result=results.getString("result");
                    String desc=results.optString("desc");
                    if ("1".equals(result)) {
                        // The stored value is the plain name string, such as "girlhead007".
                        saveBKLoginInfo("headimgurl", image);

                        finish();
                    } else {
                        showToastTip("错误:" + desc);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after either branch and after a parse failure, so any response closes
                // the screen. On the error branch the toast is set just before closing.
                try{
                    finish();
                }catch (Exception e){}

            }

            // Transport errors and cancellations do nothing, so the screen stays open and the user
            // can tap again.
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
     * Keys are stored as "BK_Login_" plus key. commit writes synchronously before returning.
     */
    public void saveBKLoginInfo(String key, String info) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BK_Login_" + key, info);
        editor.commit();
    }

    /**
     * Returns "" when the key has never been saved.
     */
    public String getBKLoginInfo(String key) {
        SharedPreferences sp = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        return sp.getString("BK_Login_" + key, "");
    }



     /**
      * Worked examples: position 0 gives 1 and "boyhead001"; position 9 gives 10 and "boyhead010";
      * position 19 gives 20 and "boyhead020".
      */
     String getImageName(int position) {
        String s;
        if(isBoy){
            if (position+1>=10) {
                s="boyhead0"+(position+1);
            } else {
                s="boyhead00"+(position+1);
            }
        }else{
            if (position+1>=10) {
                 s="girlhead0"+(position+1);
            } else {
                 s="girlhead00"+(position+1);
            }
        }
        return s;
    }
}
