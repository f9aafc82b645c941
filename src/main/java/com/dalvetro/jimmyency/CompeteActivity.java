/*
 * Runs an elimination quiz in which the player answers questions while a field of simulated
 * contestants shrinks at random. getChallengeDataArray reads the year and grade from the
 * personalInfo preferences and loads six true/false and six two-option questions from a JSON
 * asset. It stores them in challengeDataArray in a random order, and onCreate and the roster
 * popup's dismiss handler render the entry at currentIndex-1. A correct tap advances currentIndex,
 * lets calculateLeftPlayer cut leftPlayer and leftUserArray, plays a sound and opens the roster
 * popup. A wrong tap, or a tap that leaves fewer than two contestants, shows a toast and finishes
 * the activity.
 */
package com.dalvetro.jimmyency;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jzp.rotate3d.Rotate3D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompeteActivity extends BaseActivity {
    private TextView resultView;
    private Button choiceA,choiceB;
    private Button nextBtn;
    /**
     * Flip animators for the question text and both buttons. Each builder uses the same view as
     * parent, positive and negative view.
     */
    Rotate3D titleTextViewAnim,choiceAAnim,choiceBAnim;
    MediaPlayer mp;
    /**
     * Questions in play order. The one on screen is at index currentIndex-1.
     */
    private JSONArray challengeDataArray;
    /**
     * 1-based number of the question on screen.
     */
    int currentIndex;
    /**
     * Contestants still in the game, counting the player.
     */
    int leftPlayer;
    /**
     * Ids of the rivals still in the game, kept as strings and parsed back to ints in
     * showNextChoice.
     */
    List<String> leftUserArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compete);
        currentIndex = 1;
        leftPlayer = 20;
        // Must run before the first render below, because that render reads challengeDataArray.
        getChallengeDataArray();
        resultView = (TextView)findViewById(R.id.compete_resultView);
        choiceA = (Button)findViewById(R.id.compete_choiceA);
        choiceB = (Button)findViewById(R.id.compete_choiceB);
        try {
            resultView.setText(challengeDataArray.getJSONObject(currentIndex-1).getString("title"));
            // An answer of "1" or "0" marks a true/false item, which gets fixed right/wrong
            // labels. Any other answer marks a two-option item. The test is Object.equals on the
            // raw JSON value, so answers must be stored as JSON strings; a numeric 1 would be an
            // Integer and fall into the choice branch.
            if(challengeDataArray.getJSONObject(currentIndex-1).get("answer").equals("1")||challengeDataArray.getJSONObject(currentIndex-1).get("answer").equals("0")){
                choiceA.setText("正确");
                choiceB.setText("错误");
            }else {
                // content must hold at least two comma-separated parts; otherwise get(1) throws
                // IndexOutOfBoundsException, which this catch does not handle.
                List<String> choiceTempData = Arrays.asList(challengeDataArray.getJSONObject(currentIndex-1).getString("content").split(","));
                choiceA.setText(choiceTempData.get(0));
                choiceB.setText(choiceTempData.get(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Button A is correct for true/false answer "1" and for choice answer "A". The choiceB
        // handler mirrors this with "0" and "B".
        choiceA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(challengeDataArray.getJSONObject(currentIndex-1).get("answer").equals("1")||challengeDataArray.getJSONObject(currentIndex-1).get("answer").equals("0")){
                        if(challengeDataArray.getJSONObject(currentIndex-1).getString("answer").equals("1")){
                            // Advance first, because calculateLeftPlayer picks its elimination
                            // rates from currentIndex.
                            currentIndex = currentIndex + 1;
                            calculateLeftPlayer();
                            // Fewer than two left means the player is the last one standing. A win
                            // ends the activity through the same challengeFailBackLater as a loss.
                            if(leftPlayer < 2){
                                Toast.makeText(CompeteActivity.this,"恭喜吃鸡成功",Toast.LENGTH_SHORT).show();
                                challengeFailBackLater();
                            }else {
                                showNextChoice();
                                playCorrectMusic(true);
                            }
                        }else {
                            Toast.makeText(CompeteActivity.this,"选择错误，挑战失败",Toast.LENGTH_SHORT).show();
                            playCorrectMusic(false);
                            challengeFailBackLater();
                        }
                    }else {
                        if(challengeDataArray.getJSONObject(currentIndex-1).getString("answer").equals("A")){
                            currentIndex = currentIndex + 1;
                            calculateLeftPlayer();
                            if(leftPlayer < 2){
                                Toast.makeText(CompeteActivity.this,"恭喜吃鸡成功",Toast.LENGTH_SHORT).show();
                                challengeFailBackLater();
                            }else {
                                playCorrectMusic(true);
                                showNextChoice();
                            }
                        }else {
                            Toast.makeText(CompeteActivity.this,"选择错误，挑战失败",Toast.LENGTH_SHORT).show();
                            playCorrectMusic(false);
                            challengeFailBackLater();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        choiceB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(challengeDataArray.getJSONObject(currentIndex-1).get("answer").equals("1")||challengeDataArray.getJSONObject(currentIndex-1).get("answer").equals("0")){
                        if(challengeDataArray.getJSONObject(currentIndex-1).getString("answer").equals("0")){
                            currentIndex = currentIndex + 1;
                            calculateLeftPlayer();
                            if(leftPlayer < 2){
                                Toast.makeText(CompeteActivity.this,"恭喜吃鸡成功",Toast.LENGTH_SHORT).show();
                                challengeFailBackLater();
                            }else {
                                playCorrectMusic(true);
                                showNextChoice();
                            }
                        }else {
                            Toast.makeText(CompeteActivity.this,"选择错误，挑战失败",Toast.LENGTH_SHORT).show();
                            playCorrectMusic(false);
                            challengeFailBackLater();
                        }
                    }else {
                        if(challengeDataArray.getJSONObject(currentIndex-1).getString("answer").equals("B")){
                            currentIndex = currentIndex + 1;
                            calculateLeftPlayer();
                            if(leftPlayer < 2){
                                Toast.makeText(CompeteActivity.this,"恭喜吃鸡成功",Toast.LENGTH_SHORT).show();
                                challengeFailBackLater();
                            }else {
                                playCorrectMusic(true);
                                showNextChoice();
                            }
                        }else {
                            Toast.makeText(CompeteActivity.this,"选择错误，挑战失败",Toast.LENGTH_SHORT).show();
                            playCorrectMusic(false);
                            challengeFailBackLater();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Nineteen rival ids, 1 to 19, matching accUser1 to accUser19 in the roster popup.
        // Together with the player they make the starting leftPlayer of 20.
        leftUserArray = new ArrayList<>();
        for (int i = 1 ;i < 20 ;i++){
            leftUserArray.add(String.valueOf(i));
        }
        titleTextViewAnim = new Rotate3D.Builder(this).setParentView(resultView).setPositiveView(resultView).setNegativeView(resultView).create();
        choiceAAnim = new Rotate3D.Builder(this).setParentView(choiceA).setPositiveView(choiceA).setNegativeView(choiceA).create();
        choiceBAnim = new Rotate3D.Builder(this).setParentView(choiceB).setPositiveView(choiceB).setNegativeView(choiceB).create();
    }

    /**
     * The answer handlers call this after incrementing currentIndex, so the first call sees 2.
     * leftPlayer must be positive on entry because it bounds nextInt; the handlers only get here
     * while at least two remain.
     */
    public void calculateLeftPlayer(){
        double tempPercent = 0.3;
        int tempZero = 0;
        // Each case sets a fixed cut, tempZero, and a random fraction, tempPercent. Cases 3 and 4
        // keep the 0.3 default, and cases 6, 7, 9 and 11 keep tempZero 0.
        switch (currentIndex){
            case 1:
                tempZero = 2;
                tempPercent = 0.5;
                break;
            case 2:
                tempZero = 2;
                tempPercent = 0.4;
                break;
            case 3:
                tempZero = 2;
                break;
            case 4:
                tempZero = 1;
                break;
            case 5:
                tempZero = 1;
                tempPercent = 0.2;
                break;
            case 6:
                tempPercent = 0.4;
                break;
            case 7:
                tempPercent = 0.5;
                break;
            case 8:
                tempZero = 1;
                tempPercent = 0.5;
                break;
            case 9:
                tempPercent = 0.6;
                break;
            case 10:
                tempZero = 1;
                tempPercent = 0.8;
                break;
            case 11:
                tempPercent = 0.8;
                break;
            case 12:
                tempZero = 1;
                tempPercent = 0.8;
                break;
            default:
                tempPercent = 0.0;
                break;
        }
        // Kept so the trimming loop below knows how many roster entries to drop.
        int beforeCalculatePlayer = leftPlayer;
        Random rand=new Random();
        // This first draw only decides which branch runs. With leftPlayer 20 at question 2,
        // nextInt gives 0 to 19, times 0.4 floors to at most 7, so 20 > 7 + 2 holds and the cut
        // branch always runs.
        int _zeroPlayers = (int) Math.floor(rand.nextInt(leftPlayer) * tempPercent);
        if(leftPlayer>_zeroPlayers+tempZero){
            // The applied cut comes from a fresh draw. For example, secondDraw 10 at 0.4 floors to
            // 4, and with tempZero 2 leftPlayer drops from 20 to 14.
            int secondDraw=rand.nextInt(leftPlayer);
            int _toZeroPlayers= (int) Math.floor(secondDraw * tempPercent);
            leftPlayer = leftPlayer - _toZeroPlayers -tempZero;
            // After the ninth correct answer at most two remain. After the tenth, any count of two
            // or more becomes one. So the handlers see a win by the tenth correct answer at the
            // latest.
            if(currentIndex == 10&&leftPlayer >2){
                leftPlayer = 2;
            }
            if(currentIndex == 11&&leftPlayer >=2){
                leftPlayer = 1;
            }
        }else {
            // The gating draw plus the fixed cut would reach the whole field, so only the player
            // remains.
            leftPlayer = 1;
        }
        // At exactly one remaining, the progress toast and roster trimming are skipped, because
        // the handler ends the game on that result.
        if(leftPlayer!=1){
            Toast.makeText(this,"当前第"+currentIndex+"题，还剩"+leftPlayer+"位选手",Toast.LENGTH_SHORT).show();
            // Removes one random rival per eliminated contestant: going from 20 to 14 removes six.
            // While the game continues, this keeps leftUserArray.size() equal to leftPlayer - 1,
            // since the player is not in the list.
            for (int i = 0 ; i<beforeCalculatePlayer-leftPlayer;i++){
                int randomIndex = rand.nextInt(leftUserArray.size());
                leftUserArray.remove(randomIndex);
            }
        }
    }
    public  void showLeftPlayer(){
        resultView.setText("当前是第"+currentIndex+"题,共有"+leftPlayer+"位选手");
    }
    public void getChallengeDataArray() {
        // Grade picks which block of six questions is used, and Nianji picks both the asset file
        // and the JSON key. Name and Score are only given defaults here.
        SharedPreferences personalInfo = getSharedPreferences("personalInfo", Context.MODE_PRIVATE);
        String username = personalInfo.getString("Name", "popopopp");
        String grade = personalInfo.getString("Grade", "popopopp");
        String score = personalInfo.getString("Score", "popopopp");
        String level = personalInfo.getString("Nianji", "popopopp");
        // "popopopp" marks a missing key. The defaults are written for later reads, and this call
        // uses the grade and year defaults too.
        if(username.equals("popopopp")){
            personalInfo.edit().putString("Name", "宝宝").apply();
        }
        if(grade.equals("popopopp")){
            grade = "1";
            personalInfo.edit().putString("Grade", "1").apply();
        }
        if(score.equals("popopopp")){
            personalInfo.edit().putString("Score", "0").apply();
        }
        if(level.equals("popopopp")){
            level = "一年级";
            personalInfo.edit().putString("Nianji", "一年级").apply();
        }
        try {
            String mJsonName="baike.json";
            // The five year names map to baike.json through baike5.json. Any other value falls
            // back to baike.json, but that value is still used as the key below, so the file must
            // contain it.
            if(level.equals("一年级")){
                mJsonName="baike.json";
            }else if(level.equals("二年级")){
                mJsonName="baike2.json";
            }else if(level.equals("三年级")){
                mJsonName="baike3.json";
            }else if(level.equals("四年级")){
                mJsonName="baike4.json";
            }else if(level.equals("五年级")){
                mJsonName="baike5.json";
            }else {
                mJsonName="baike.json";
            }
            String json = getJson(mJsonName);
            JSONObject mJsonObject = new JSONObject(json);
            // The top-level key is the year string itself, and it holds the truefalse and choice
            // arrays.
            JSONObject pageTurningJson=mJsonObject.getJSONObject(level);
            JSONArray pageJsonArray = new JSONArray();
            JSONArray tempdata=pageTurningJson.getJSONArray("truefalse");
            // Grade g takes items 6g-6 to 6g-1 of each array; grade 2, for example, reads indices
            // 6 to 11. So each array needs at least 6g entries.
            for (int i = (Integer.parseInt(grade) * 6 - 6); i < (Integer.parseInt(grade) * 6 - 6 + 6); i++) {
                pageJsonArray.put(tempdata.getJSONObject(i));
            }
            // After this loop, pageJsonArray holds the true/false items at 0 to 5 and the choice
            // items at 6 to 11.
            tempdata=pageTurningJson.getJSONArray("choice");
            for (int j = (Integer.parseInt(grade) * 6 - 6); j < (Integer.parseInt(grade) * 6 - 6 + 6); j++) {
                pageJsonArray.put(tempdata.getJSONObject(j));
            }
            challengeDataArray = new JSONArray();
            List<String> tempIndexList;
            // Each returned string is parsed as an index into pageJsonArray, so every value must
            // lie between 0 and 11. The list's length sets how many questions are in play.
            tempIndexList = breakActivity.GetRandomSequence(12);
            for (int i = 0; i < tempIndexList.size(); i++) {
                Log.d("AAABBB",tempIndexList.get(i));
                challengeDataArray .put( pageJsonArray.getJSONObject( Integer.parseInt(tempIndexList.get(i))));
            }
        } catch (JSONException e) {
            // A JSONException before the reorder leaves challengeDataArray unassigned. One during
            // the reorder leaves it partly filled.
            e.printStackTrace();
        }

    }
    public String getJson(String fileName) {

        // Lines are joined without separators, which JSON parsing tolerates. On an IOException the
        // method returns whatever was read, and an empty string makes the caller's JSONObject
        // constructor throw.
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
    /**
     * Shows the remaining roster. The next question is drawn when the popup closes (back button,
     * outside tap or system back), and currentIndex already points to it by then.
     */
    private void showNextChoice(){//显示剩余选手，关闭后显示下一题
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_leftuser, null);
        // The popup covers the whole screen with the pop_leftuser roster layout.
        final PopupWindow window = new PopupWindow(layout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.PopupAnimation);
        window.showAtLocation((View) findViewById(R.id.compete_resultView), Gravity.BOTTOM,0,0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        Button leftUserBackBtn = (Button)layout.findViewById(R.id.leftuser_back);
        leftUserBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // Any dismissal repeats onCreate's render for the question at currentIndex-1. The two
        // copies must change together if the question format changes.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    resultView.setText(challengeDataArray.getJSONObject(currentIndex-1).getString("title"));
                    if(challengeDataArray.getJSONObject(currentIndex-1).get("answer").equals("1")||challengeDataArray.getJSONObject(currentIndex-1).get("answer").equals("0")){
                        choiceA.setText("正确");
                        choiceB.setText("错误");
                    }else {
                        List<String> choiceTempData = Arrays.asList(challengeDataArray.getJSONObject(currentIndex-1).getString("content").split(","));
                        choiceA.setText(choiceTempData.get(0));
                        choiceB.setText(choiceTempData.get(1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The player's own slot is always highlighted. A rival slot is highlighted only while its
        // id is still in leftUserArray.
        layout.findViewById(R.id.leftuser_me).setBackgroundResource(R.drawable.button_circle_yellowshape);
        Button accUser1,accUser2,accUser3,accUser4,accUser5,accUser6,accUser7,accUser8,accUser9,accUser10,accUser11,accUser12,accUser13,accUser14,accUser15,accUser16,accUser17,accUser18,accUser19;
        accUser1=(Button)layout.findViewById(R.id.leftuser_accUser1);
        accUser2=(Button)layout.findViewById(R.id.leftuser_accUser2);
        accUser3=(Button)layout.findViewById(R.id.leftuser_accUser3);
        accUser4=(Button)layout.findViewById(R.id.leftuser_accUser4);
        accUser5=(Button)layout.findViewById(R.id.leftuser_accUser5);
        accUser6=(Button)layout.findViewById(R.id.leftuser_accUser6);
        accUser7=(Button)layout.findViewById(R.id.leftuser_accUser7);
        accUser8=(Button)layout.findViewById(R.id.leftuser_accUser8);
        accUser9=(Button)layout.findViewById(R.id.leftuser_accUser9);
        accUser10=(Button)layout.findViewById(R.id.leftuser_accUser10);
        accUser11=(Button)layout.findViewById(R.id.leftuser_accUser11);
        accUser12=(Button)layout.findViewById(R.id.leftuser_accUser12);
        accUser13=(Button)layout.findViewById(R.id.leftuser_accUser13);
        accUser14=(Button)layout.findViewById(R.id.leftuser_accUser14);
        accUser15=(Button)layout.findViewById(R.id.leftuser_accUser15);
        accUser16=(Button)layout.findViewById(R.id.leftuser_accUser16);
        accUser17=(Button)layout.findViewById(R.id.leftuser_accUser17);
        accUser18=(Button)layout.findViewById(R.id.leftuser_accUser18);
        accUser19=(Button)layout.findViewById(R.id.leftuser_accUser19);
        Log.d("BBBEE--1",String.valueOf(leftUserArray.size()));
        // This loop only logs the ids. The next loop logs them again and does the highlighting.
        for(int j = 0 ; j < leftUserArray.size() ; j++){
            int tempNumber=Integer.parseInt(leftUserArray.get(j));
            Log.d("BBBEE--0",String.valueOf(tempNumber));
        }
        for(int j = 0 ; j < leftUserArray.size() ; j++){
            int tempNumber=Integer.parseInt(leftUserArray.get(j));
            Log.d("BBBEE--2",String.valueOf(tempNumber));
            // An id outside 1 to 19 matches no case and leaves every button unchanged.
            switch (tempNumber){
                case 1:
                    accUser1.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 2:
                    accUser2.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 3:
                    accUser3.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 4:
                    accUser4.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 5:
                    accUser5.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 6:
                    accUser6.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 7:
                    accUser7.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 8:
                    accUser8.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 9:
                    accUser9.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 10:
                    accUser10.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 11:
                    accUser11.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 12:
                    accUser12.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 13:
                    accUser13.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 14:
                    accUser14.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 15:
                    accUser15.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 16:
                    accUser16.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 17:
                    accUser17.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 18:
                    accUser18.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                case 19:
                    accUser19.setBackgroundResource(R.drawable.button_circle_yellowshape);
                    break;
                default:
                    break;

            }
        }
    }
    /**
     * Shows the same roster layout without highlighting, a dismiss handler or a background. It is
     * anchored on the view found by the user_info_setnickname id in this activity's window.
     */
    public void showPopWindow(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_leftuser, null);
        PopupWindow window = new PopupWindow(layout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.PopupAnimation);
        window.showAtLocation((View) findViewById(R.id.user_info_setnickname), Gravity.BOTTOM,0,0);
    }
    public void challengeFailBackLater() {
        // The delay is 3 milliseconds, so finish follows almost at once. Toasts already shown stay
        // on screen after the activity closes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3);
    }
    public void playCorrectMusic(Boolean isCorrectMusic) {
        // Each call creates a new MediaPlayer, stores it in mp and lets its completion listener
        // release it after playback. The Boolean argument is unboxed by the negation, so it must
        // not be null.
        mp = new MediaPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        AssetManager am = getAssets();
        String mp3file="";
        // Paths are relative to the app's assets folder.
        if(!isCorrectMusic){
            mp3file="Sounds/wrongMusic.mp3";
        }else {
            mp3file="Sounds/correctMusic.mp3";
        }
        try {
            // openFd returns a slice of the package file, so the start offset and length are
            // needed to address just this sound.
            AssetFileDescriptor afd = am.openFd(mp3file);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void transformAnimAll() {
        //文字和两个选项都有动画
        titleTextViewAnim();
        choiceATransform();
        choiceBTransform();
    }
    public void titleTextViewAnim(){
        //主题
        titleTextViewAnim.transform();
    }
    public void choiceATransform(){
        //选项A 动画
        choiceAAnim.transform();
    }
    public void choiceBTransform(){
        //选项B 动画
        choiceBAnim.transform();
    }
}
