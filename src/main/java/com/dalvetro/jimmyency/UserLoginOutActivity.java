package com.dalvetro.jimmyency;

public class UserLoginOutActivity extends BaseActivity {
}
