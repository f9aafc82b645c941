package com.dalvetro.jimmyency;

public class XTCUserLoginActivity extends BaseActivity {
}
