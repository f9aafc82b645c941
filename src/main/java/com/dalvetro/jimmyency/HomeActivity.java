/*
 * Shows the home screen. On create it seeds default name, grade, score and year-level label into
 * the "personalInfo" preferences, shows score and grade, and sets the level button's label. Three
 * buttons each start one mode activity with an explicit intent, and FamilyActivity reads and seeds
 * the same keys with the same defaults.
 */
package com.dalvetro.jimmyency;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HomeActivity extends BaseActivity {
    private TextView personalInfoTextView;
    private Button nianjiBtn;
    private Button chuangguan;
    private Button competeBtn;
    private Button familyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The same store name, keys and defaults are used in FamilyActivity.getChallengeDataArray.
        SharedPreferences pref = getSharedPreferences("personalInfo",MODE_PRIVATE);
        String name = pref.getString("Name", "popopopp");
        String grade = pref.getString("Grade", "popopopp");
        String score = pref.getString("Score", "popopopp");
        String nianji = pref.getString("Nianji","popopopp");
        if(name == "popopopp"){
            pref.edit().putString("Name","宝宝").apply();
        }
        if(grade == "popopopp"){
            pref.edit().putString("Grade","1").apply();
        }
        if(score == "popopopp"){
            pref.edit().putString("Score","0").apply();
        }
        if(nianji == "popopopp"){
            pref.edit().putString("Nianji","一年级").apply();
        }
        pref.edit().commit();

        personalInfoTextView = (TextView)findViewById(R.id.home_information);
        // apply updates the in-memory preferences at once, so defaults written above are read back
        // here even on a first launch.
        personalInfoTextView.setText("积分: " + pref.getString("Score","") + "   等级: " + pref.getString("Grade",""));
        nianjiBtn = (Button)findViewById(R.id.home_grade);
        nianjiBtn.setText(pref.getString("Nianji",""));

        chuangguan = (Button)findViewById(R.id.home_chuangguan);
        chuangguan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode button only starts its activity; nothing is passed in the intent, and
                // each activity reads what it needs from the preferences.
                Intent intent = new Intent(HomeActivity.this,breakActivity.class);
                startActivity(intent);
            }
        });

        competeBtn = (Button)findViewById(R.id.home_compete);
        competeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,CompeteActivity.class);
                startActivity(intent);
            }
        });

        familyBtn = (Button)findViewById(R.id.home_family);
        familyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,FamilyActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads the named asset line by line and joins the lines with no separator. If an IOException
     * occurs, it returns the text read so far.
     */
    public String getJson(String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


}
