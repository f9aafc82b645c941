/*
 * Lets the user pick a VIP plan and starts an in-app payment through the WeChat SDK. Each plan row
 * calls PayWX with a month count (999 for lifelong), which maps it to a feeType, asks the server
 * for a signed order and hands the reply to the SDK as a PayReq. On each resume the activity
 * either closes, when MyApplication.isWXpaySuccess is set, or calls getPayedAmount to load the
 * amount already paid into pay. updateLifelongView and PayWX then price the lifelong plan as 298
 * minus pay.
 */
package com.dalvetro.jimmyency.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.application.MyApplication;
import com.dalvetro.jimmyency.utils.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectPayActivity extends BaseActivity {
    RelativeLayout rlLifelong;//永久会员选项卡
    RelativeLayout rlYear;//年费会员选项卡
    RelativeLayout rl6Month;//6月会员选项卡
    RelativeLayout rl3Month;//3月会员选项卡
    RelativeLayout rl1Month;//一月会员选项卡

    TextView tvLeftLifelongNeedPay;//还需支付的金额

    ProgressBar pbLoadNeedPay;//等待加载

    /**
     * Created in onCreate with the app id; PayWX's callback sends the order through it.
     */
    IWXAPI api;

    /**
     * Amount already paid, as returned for code 1032; -1 until that reply arrives, which PayWX and
     * updateLifelongView treat as not yet known.
     */
    int pay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay);
        //初始化布局信息
        initView();
        //初始化Api信息，方便调起App
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing so a later instance of this page does not close at
        // once; otherwise the paid amount is fetched again on every return.
        if (MyApplication.isWXpaySuccess) {
            //支付成功标志位重置
            MyApplication.isWXpaySuccess = false;
            // 支付成功，关闭当前界面
            finish();
        } else {
            //查询已支付金额
            getPayedAmount();
        }

    }

    private void initView() {
        rlLifelong = findViewById(R.id.selectpay_rl_lifelong);
        rlYear = findViewById(R.id.selectpay_rl_year);
        rl6Month = findViewById(R.id.selectpay_rl_6month);
        rl3Month = findViewById(R.id.selectpay_rl_3month);
        rl1Month = findViewById(R.id.selectpay_rl_1month);

        tvLeftLifelongNeedPay = findViewById(R.id.selectpay_tv_leftLifelongNeedPay);
        pbLoadNeedPay = findViewById(R.id.selectpay_pb_loadNeedPay);
        // Hidden until getPayedAmount starts a request.
        pbLoadNeedPay.setVisibility(View.GONE);

        //给点击事件添加监听事件
        rlLifelong.setOnClickListener(new View.OnClickListener() {
            // Lifelong passes 999, the only case PayWX prices from pay.
            @Override
            public void onClick(View v) {
                //选择了终生会员
                PayWX(999);
            }
        });
        rlYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择了年费会员
                PayWX(12);
            }
        });
        rl6Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择了六个月会员
                PayWX(6);
            }
        });
        rl3Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择了三个月会员
                PayWX(3);
            }
        });
        rl1Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择了一个月会员
                PayWX(1);
            }
        });
    }
    //根据pay显示终生VIP状态
    void updateLifelongView(){
        //先隐藏等待圆圈
        pbLoadNeedPay.setVisibility(View.GONE);
        // While pay is still unknown, the text is left as the layout has it.
        if (pay != -1) {
            // Lifelong costs 298 minus what was paid, with a floor of 30. Examples: pay 100 shows
            // ¥198; pay 280 leaves 18, shown as ¥30; pay 300 leaves -2, also shown as ¥30.
            int needPay = (298 - pay);
            if (needPay > 0 && needPay <= 30) {
                tvLeftLifelongNeedPay.setText("¥30开通永久会员");
            } else if (needPay > 0) {
                tvLeftLifelongNeedPay.setText("¥" + needPay + "开通永久会员");
            }else{
                tvLeftLifelongNeedPay.setText("¥30开通永久会员");
            }
        }
    }

    void PayWX(int vipTime) {
        // Computed for every plan but only used by the 999 case; while pay is still -1 it equals
        // 299.
        int needPay = (298 - pay);
        String wechatOrderUrl = "https://service.example/wechat/baikepay.php?";
        wechatOrderUrl += "openid=" + getBKLoginInfo("openid");
        // Month counts 1, 3, 6 and 12 map to feeType "0" to "3"; any other count keeps "5".
        String feeType = "5";
        switch (vipTime) {
            case 1:
                feeType = "0";
                break;
            case 3:
                feeType = "1";
                break;
            case 6:
                feeType = "2";
                break;
            case 12:
                feeType = "3";
                break;
            case 999:
                //pay尚未查询到时needPay为299
                if (needPay == 299) {
                    Toast.makeText(SelectPayActivity.this, "请稍后,正在查询所需金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With nothing paid yet the fixed code "4" is sent; otherwise feeType carries the
                // amount itself, raised to 30 when the remainder is 30 or less. Example: pay 100
                // sends "198".
                if (needPay == 298) {
                    feeType = "4";
                } else {
                    if (needPay <= 30) {
                        feeType = "30";
                    } else {
                        feeType = String.valueOf(needPay);//需要支付的金额
                    }
                }

                break;
            default:
                break;
        }
        wechatOrderUrl += "&feeType=" + feeType;
        LogUtils.i("ADGN", "获取订单的URL:" + wechatOrderUrl);
        // The order is requested by a plain GET with openid and feeType in the query string.
        RequestParams params = new RequestParams(wechatOrderUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("ADGN", "微信订单信息:" + s);
                JSONObject response;
                try {
                    response = new JSONObject(s);
                    PayReq request = new PayReq();
                    // Each field is copied from the server's order reply; getString throws on any
                    // missing field, so nothing is sent to the SDK in that case.
                    request.appId = response.getString("appid");
                    request.partnerId = response.getString("partnerid");
                    request.prepayId = response.getString("prepayid");
                    request.nonceStr = response.getString("noncestr");
                    request.timeStamp = response.getString("timestamp");
                    request.packageValue = response.getString("package");
                    request.sign = response.getString("sign");
                    request.extData = "app data"; // optional
                    // The outcome is not reported to this callback; onResume reads
                    // MyApplication.isWXpaySuccess instead.
                    api.sendReq(request);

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
    //获取登录信息
    public String getBKLoginInfo(String info) {
        SharedPreferences PHONE_STATE = getSharedPreferences("BK_Login_Info",
                Activity.MODE_PRIVATE);
        // Reads the same "BK_Login_Info" store and key prefix as PayActivity; a missing key gives
        // "".
        String value = PHONE_STATE.getString("BK_Login_" + info, "");
        return value;
    }

    //获取已支付金额
    public void getPayedAmount() {
        // The spinner shows while the request runs and is hidden only after a successful parse.
        pbLoadNeedPay.setVisibility(View.VISIBLE);
        String openid = getBKLoginInfo("openid");
        JSONObject jsonObject = new JSONObject();
        try {
            // Code 1032 asks for the amount this openid has already paid.
            jsonObject.put("code", "1032");
            jsonObject.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("service.example")
                .path("api").appendPath("api.php")
                .appendQueryParameter("param", jsonObject.toString())
                .build();
        RequestParams params = new RequestParams();
        params.setUri(uri.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Log.d("results", "results:" + s.toString());
                    JSONObject resultsObject = new JSONObject(s);
                    String payText = resultsObject.getString("pay");
                    // pay is set in the callback, and the view update is posted with
                    // runOnUiThread.
                    pay = Integer.parseInt(payText);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbLoadNeedPay.setVisibility(View.GONE);
                            updateLifelongView();
                        }
                    });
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

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, including when the payment screen covers this page; this class never
        // reads it.
        MyApplication.isWXpaySuccessNeedRefresh = true;
    }
}
