package com.dalvetro.jimmyency.answerChallenge;

import com.dalvetro.jimmyency.BaseActivity;

public class AnswerChallengeResultActivity extends BaseActivity {
}
