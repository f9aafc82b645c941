package com.dalvetro.jimmyency;

public class UserLoginActivity extends BaseActivity {
}
