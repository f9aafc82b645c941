/*
 * Reuses the QR login polling, but a success only records the WeChat bind flag.
 */
package com.dalvetro.jimmyency;

import org.json.JSONObject;

/**
 * 绑定微信：扫码同登录页，成功后只记下已绑定，保留当前账号
 */
public class XTCUserLoginActivity extends UserLoginActivity {

    @Override
    void saveLoginInfo(JSONObject jo) {
        saveBKLoginInfo("hasTieWX", "YES");
    }
}
