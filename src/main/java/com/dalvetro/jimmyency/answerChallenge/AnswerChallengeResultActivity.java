/*
 * Shows the outcome of a finished round and reports it. The intent gives result ("suc" or anything
 * else), from and step, while score and grade come from the shared login preferences. For a "dtcg"
 * round, DUtils recomputes the grade, the score moves by one, both are saved, and the grade is
 * shown with its star count. Any other source only shows the step. Either way, submitResult then
 * sends request 1017 with the stored openid, and its reply is only logged.
 */
package com.dalvetro.jimmyency.answerChallenge;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvetro.jimmyency.BaseActivity;
import com.dalvetro.jimmyency.R;
import com.dalvetro.jimmyency.utils.DUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Result of an answer challenge ("dtcg") or a battle ("stsc"): shows success or failure and the
 * step, updates the stored score and grade for "dtcg" and reports the result (1017).
 */
public class AnswerChallengeResultActivity extends BaseActivity {
    TextView resultTextView;
    TextView stepTextView;
    TextView gradeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_challenge_result);
        resultTextView = (TextView) findViewById(R.id.answerChallenge_result_title);
        stepTextView = (TextView) findViewById(R.id.answerChallenge_result_step);
        gradeTextView = (TextView) findViewById(R.id.answerChallenge_result_grade);

        String result = getIntent().getStringExtra("result");
        String from = getIntent().getStringExtra("from");
        String step = getIntent().getStringExtra("step");
        // Both read as an empty string when nothing was stored yet.
        String score = getBKLoginInfo("score");
        String grade = getBKLoginInfo("grade");

        if (result.equals("suc")) {
            resultTextView.setText("挑战成功");
        } else {
            resultTextView.setText("挑战失败");
        }
        if (from.equals("dtcg")) {
            // step is the number of questions answered right
            stepTextView.setText("答对 " + step + " 题");
            // The grade map is computed from the score as stored before the change below, with "1"
            // for a success and "0" otherwise, plus the grade passed in the intent.
            HashMap<String, String> gradeMap = DUtils.calculateScoreToGrade(score, result.equals("suc") ? "1" : "0", getIntent().getStringExtra("grade"));
            // An empty score counts as -1, so a first success stores 0 and a first failure stores
            // -2; a stored "5" becomes "6" or "4".
            int scoreNum = score.equals("") ? -1 : Integer.parseInt(score);
            score = String.valueOf(result.equals("suc") ? scoreNum + 1 : scoreNum - 1);
            grade = gradeMap.get("grade");
            saveBKLoginInfo("score", score);
            saveBKLoginInfo("grade", grade);
            gradeTextView.setText(DUtils.switchGradeENtoCN(grade) + "  ★ × " + gradeMap.get("star"));
        } else {
            // the battle passes the question reached
            stepTextView.setText("坚持到第 " + step + " 题");
        }
        // For rounds other than "dtcg", the score and grade sent are the stored ones, unchanged.
        submitResult(from, result, step, score, grade);

        findViewById(R.id.answerChallenge_result_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void submitResult(String from, String result, String step, String score, String grade) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1017");
            // Empty when nobody is logged in, since getBKLoginInfo defaults to an empty string.
            jsonObject.put("openid", getBKLoginInfo("openid"));
            jsonObject.put("from", from);
            jsonObject.put("result", result);
            jsonObject.put("step", step);
            jsonObject.put("score", score);
            jsonObject.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("api.quizhost.example")
                .path("api")
                .appendPath("api.php")
                .appendQueryParameter("param", jsonObject.toString())
                .build();
        Log.d("uri", "uri:" + uri);
        RequestParams requestParams = new RequestParams();
        requestParams.setUri(uri.toString());
        // Nothing depends on the reply: errors and cancellations are ignored and the request is
        // not retried.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("results", "1017:" + result);
            }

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
     * Same preference file and "BK_Login_" key prefix as the login screens, so score and grade sit
     * beside the account fields.
     */
    public void saveBKLoginInfo(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BK_Login_" + key, value);
        editor.commit();
    }

    public String getBKLoginInfo(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("BK_Login_Info", MODE_PRIVATE);
        return sharedPreferences.getString("BK_Login_" + key, "");
    }
}
