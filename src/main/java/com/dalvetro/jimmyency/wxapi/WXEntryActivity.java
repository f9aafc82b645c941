package com.dalvetro.jimmyency.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity {
}
