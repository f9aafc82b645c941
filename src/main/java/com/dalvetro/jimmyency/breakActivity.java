/*
 * Runs a twelve-question quiz in one screen, built from a grade-specific JSON asset chosen by
 * values kept in the "personalInfo" shared preferences. onCreate first fills in missing preference
 * defaults, then builds challengeDataArray and shows its first entry. Each button's listener
 * checks the current entry's "answer". A right answer advances progressIndex, shows the next
 * entry, plays a sound and flips the three views. A wrong answer leaves the index alone and plays
 * the other sound. progressIndex and challengeDataArray are the shared state that the listeners,
 * showNextChoice and the end check all read.
 */
package com.dalvetro.jimmyency;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

/**
 * A question is true/false when its "answer" is the string "1" or "0", and two-choice otherwise,
 * with the letter "A" or "B" as its answer.
 */
public class breakActivity extends BaseActivity {

    private TextView progressTextView;
    /**
     * Zero-based position in challengeDataArray of the question now on screen; it is reset to 0 in
     * getPersonalInfo and moves only on a right answer.
     */
    private int progressIndex;
    private TextView contentTextView;
    private Button choiceA;
    private Button choiceB;
    /**
     * Twelve question objects in shuffled order, filled by getChallengeDataArray.
     */
    private JSONArray challengeDataArray;
    /**
     * Holds only the most recently created player; each call to playCorrectMusic replaces it.
     */
    MediaPlayer mp;

    /**
     * Each Rotate3D uses the same view as parent, positive and negative side, so transform()
     * animates that single view in place.
     */
    Rotate3D titleTextViewAnim;
    Rotate3D choiceAAnim;
    Rotate3D choiceBAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break);

        // Must run before getChallengeDataArray. apply() updates the in-memory preferences at
        // once, so the reads there already see the defaults written here.
        getPersonalInfo();

        progressTextView = (TextView)findViewById(R.id.break_progress);
        contentTextView = (TextView)findViewById(R.id.break_content);
        choiceA = (Button)findViewById(R.id.break_choiceA);
        choiceB = (Button)findViewById(R.id.break_choiceB);

        // The try block below indexes challengeDataArray, so the array has to be built first.
        getChallengeDataArray();

        try {
            // The display is one-based: index 0 shows "1 / 12".
            progressTextView.setText(String.valueOf(progressIndex+1) + " / " + challengeDataArray.length());
            contentTextView.setText(challengeDataArray.getJSONObject(progressIndex).getString("title"));

            // The comparison is with strings, so only a string "1" or "0" in the JSON selects the
            // fixed true/false labels.
            if (challengeDataArray.getJSONObject(progressIndex).get("answer").equals("1") || challengeDataArray.getJSONObject(progressIndex).get("answer").equals("0")){
                choiceA.setText("正确");
                choiceB.setText("错误");
            }else{
                // A choice question's "content" is a comma-separated list, and its first two parts
                // label the buttons, e.g. "cat,dog" gives A = "cat" and B = "dog".
                List<String> contentArray = Arrays.asList(challengeDataArray.getJSONObject(progressIndex).getString("content").split(","));
                choiceA.setText(contentArray.get(0));
                choiceB.setText(contentArray.get(1));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Button A means "true" for true/false questions and option "A" for choice questions.
        choiceA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (challengeDataArray.getJSONObject(progressIndex).get("answer").equals("1") || challengeDataArray.getJSONObject(progressIndex).get("answer").equals("0")){
                        if (challengeDataArray.getJSONObject(progressIndex).getString("answer").equals("1")){
                            // The index advances before the end check, so after the 12th right
                            // answer it is 12 and the counter reads "12 / 12".
                            progressIndex++;
                            // The limit of 12 matches the 6 + 6 questions collected in
                            // getChallengeDataArray, not challengeDataArray.length() as read at
                            // runtime.
                            if (progressIndex>=12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(breakActivity.this, "已完成本次测试", Toast.LENGTH_SHORT).show();
                            }else{
                                showNextChoice();
                                playCorrectMusic(true);
                                transformAnimAll();
                            }
                        }else{
                            // The index stays the same, so the same question remains shown and can
                            // be tried again.
                            Toast.makeText(breakActivity.this, "傻瓜" + progressIndex, Toast.LENGTH_SHORT).show();
                            playCorrectMusic(false);
                        }
                    }else{
                        // Reached only for choice questions, whose answer is compared with the
                        // letter this button stands for.
                        String answerString = challengeDataArray.getJSONObject(progressIndex).getString("answer");
                        if (answerString.equals("A")){
                            progressIndex++;
                            if (progressIndex>=12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(breakActivity.this, "已完成本次测试", Toast.LENGTH_SHORT).show();
                            }else{
                                showNextChoice();
                                playCorrectMusic(true);
                                transformAnimAll();
                            }
                        }else{
                            // The toast adds the expected letter to the index, e.g. index 3 with
                            // answer "B" gives "傻瓜3B".
                            Toast.makeText(breakActivity.this, "傻瓜" + progressIndex + answerString, Toast.LENGTH_SHORT).show();
                            playCorrectMusic(false);
                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        // Mirrors choiceA's listener, but "0" is the right answer for a true/false question and
        // "B" for a choice question.
        choiceB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (challengeDataArray.getJSONObject(progressIndex).get("answer").equals("1") || challengeDataArray.getJSONObject(progressIndex).get("answer").equals("0")){

                        if (challengeDataArray.getJSONObject(progressIndex).getString("answer").equals("0")){
                            progressIndex++;
                            if (progressIndex>=12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(breakActivity.this, "已完成本次测试", Toast.LENGTH_SHORT).show();
                            }else{
                                showNextChoice();
                                playCorrectMusic(true);
                                transformAnimAll();
                            }
                        }else{
                            Toast.makeText(breakActivity.this, "傻瓜" + progressIndex, Toast.LENGTH_SHORT).show();
                            playCorrectMusic(false);
                        }
                    }else{
                        String answerString = challengeDataArray.getJSONObject(progressIndex).getString("answer");
                        if (answerString.equals("B")){
                            progressIndex++;
                            if (progressIndex>=12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(breakActivity.this, "已完成本次测试", Toast.LENGTH_SHORT).show();
                            }else{
                                showNextChoice();
                                playCorrectMusic(true);
                                transformAnimAll();
                            }
                        }else{
                            Toast.makeText(breakActivity.this, "傻瓜" + progressIndex + answerString, Toast.LENGTH_SHORT).show();
                            playCorrectMusic(false);
                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });




         // The animators are built last, and transformAnimAll runs only from the click listeners,
         // so they exist before any use.
         titleTextViewAnim = new Rotate3D.Builder(this)
                .setParentView(contentTextView)
                .setPositiveView(contentTextView)
                .setNegativeView(contentTextView)
                .create();

        choiceAAnim = new Rotate3D.Builder(this)
                .setParentView(choiceA)
                .setPositiveView(choiceA)
                .setNegativeView(choiceA)
                .create();

        choiceBAnim = new Rotate3D.Builder(this)
                .setParentView(choiceB)
                .setPositiveView(choiceB)
                .setNegativeView(choiceB)
                .create();

    }

    /**
     * Picks the asset by the "Nianji" value, takes six true/false and six choice questions
     * selected by "Grade", and shuffles those twelve into challengeDataArray.
     */
    public void getChallengeDataArray(){
        // "popopopp" is the sentinel default that marks a key that hasn't been stored yet.
        SharedPreferences preferences = getSharedPreferences("personalInfo",MODE_PRIVATE);
        String nowGrade = preferences.getString("Grade","popopopp");
        String nowName = preferences.getString("Name","popopopp");
        String nowScore = preferences.getString("Score","popopopp");
        String nowNianji = preferences.getString("Nianji","popopopp");
        if (nowName.equals("popopopp")){
            preferences.edit().putString("Name","宝宝").apply();
        }
        if (nowGrade.equals("popopopp")){
            preferences.edit().putString("Grade","1").apply();
        }
        if (nowScore.equals("popopopp")){
            preferences.edit().putString("Score","0").apply();
        }
        if (nowNianji.equals("popopopp")){
            preferences.edit().putString("Nianji","一年级").apply();
        }
        try {
            String fileName;
            if (nowNianji.equals("一年级")) {
                fileName = "baike.json";
            }else if (nowNianji.equals("二年级")){
                fileName = "baike2.json";
            }else if (nowNianji.equals("三年级")){
                fileName = "baike3.json";
            }else if (nowNianji.equals("四年级")){
                fileName = "baike4.json";
            }else if (nowNianji.equals("五年级")){
                fileName = "baike5.json";
            }else {
                fileName = "baike.json";
            }
            // If the asset can't be read, getJson returns an empty or partial string, and the
            // JSONObject constructor's JSONException is caught at the end of this method.
            String jsonString = getJson(fileName);
            JSONObject ObjectTemp = new JSONObject(jsonString);
            // The asset's top-level object is keyed by the same "Nianji" string, holding
            // "truefalse" and "choice" arrays.
            JSONObject gradeObject = ObjectTemp.getJSONObject(nowNianji);

            JSONArray basicArray = new JSONArray();
            JSONArray truefalseArray = gradeObject.getJSONArray("truefalse");
            // Grade n selects the block [6n-6, 6n). For example, Grade "2" gives start 6 and end
            // 12, so entries 6 to 11 are used. A non-numeric Grade throws NumberFormatException,
            // which this catch doesn't handle.
            int trueFalseStart = (Integer.parseInt(nowGrade) * 6) - 6;
            int trueFalseEnd = trueFalseStart + 6;
            // Shows the slice bounds, e.g. "6 12".
            Toast.makeText(this, String.valueOf(trueFalseStart)+" "+String.valueOf(trueFalseEnd), Toast.LENGTH_SHORT).show();
            for (int i = trueFalseStart; i < trueFalseEnd ; i++) {
                basicArray.put(truefalseArray.getJSONObject(i));
            }

            JSONArray choiceArray = gradeObject.getJSONArray("choice");
            int choiceStart = (Integer.parseInt(nowGrade) * 6) - 6;
            int choiceEnd = choiceStart + 6;
            Toast.makeText(this, String.valueOf(choiceStart)+" "+String.valueOf(choiceEnd), Toast.LENGTH_SHORT).show();
            for (int i = choiceStart; i < choiceEnd ; i++) {
                basicArray.put(choiceArray.getJSONObject(i));
            }

            //从年级专属的basicArray里面取出序列号
            challengeDataArray = new JSONArray();
            // basicArray holds true/false questions at indices 0 to 5 and choice questions at 6 to
            // 11. A random permutation of 0 to 11 mixes the two kinds across the quiz.
            List<String> indexArray = GetRandomSequence(12);
            Log.d("indexArray.size", String.valueOf(indexArray.size()));
            for (int i = 0; i < indexArray.size(); i++) {
                Log.d("AAABBB", indexArray.get(i));
                // The permutation comes back as strings, so each one is parsed back to an int
                // index.
                challengeDataArray.put(basicArray.getJSONObject(Integer.parseInt(indexArray.get(i))));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads a text asset line by line. Line breaks are dropped when the lines are joined, which
     * JSON parsing tolerates between tokens.
     */
    public String getJson(String fileName){
        StringBuilder stringBuilder = new StringBuilder();

        try {
            //获取assets资源管理器
            AssetManager assetManager = getAssets();
            //通过管理器打开文件并读取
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

        // On IOException, whatever was read before the failure is still returned, which may be an
        // empty string.
        return stringBuilder.toString();
    }

    /**
     * Called after progressIndex has been incremented. It repeats the initial display logic in
     * onCreate for the new index.
     */
    private void showNextChoice() {
        progressTextView.setText(String.valueOf(progressIndex+1) + " / " + String.valueOf(challengeDataArray.length()));
        try {
            contentTextView.setText(challengeDataArray.getJSONObject(progressIndex).getString("title"));
            if (challengeDataArray.getJSONObject(progressIndex).get("answer").equals("1") || challengeDataArray.getJSONObject(progressIndex).get("answer").equals("0")){
                choiceA.setText("正确");
                choiceB.setText("错误");
            }else{
                List<String> contentArray = Arrays.asList(challengeDataArray.getJSONObject(progressIndex).getString("content").split(","));
                choiceA.setText(contentArray.get(0));
                choiceB.setText(contentArray.get(1));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The values are returned as strings, and callers parse them back to ints.
     */
    public static List<String> GetRandomSequence(int iCount)//生成0到iCount-1的随机排列
    {
        //声明一个从0到iCount-1容纳序列的列表
        List<String> generatedValues = new ArrayList<String>();

        for (int i = 0; i < iCount; i++) {
            generatedValues.add(String.valueOf(i));
        }

        //一个列表存放随机序列
        List<String> sequence = new ArrayList<String>();

        //实例化一个随机
        Random random = new Random();
        //随机序列号
        int radomInt = 0;

        // Each draw picks uniformly from the values still remaining and removes the one picked, so
        // no value repeats. For example, with iCount 3 and pool [0,1,2], drawing position 1 gives
        // "1" and leaves [0,2].
        for (int i = 0; i < iCount; i++) {

            //随机范围随剩余列表长度变化
            //每得到一个就删除一个
            radomInt = random.nextInt(generatedValues.size());
            //添加到队列
            sequence.add(generatedValues.get(radomInt));
            //删除这个值
            generatedValues.remove(radomInt);
        }
        return sequence;
    }

    /**
     * Writes a default for each of the four keys that is still missing, leaving stored values
     * untouched, and starts the quiz at index 0.
     */
    public void getPersonalInfo(){
        SharedPreferences preferences = getSharedPreferences("personalInfo",MODE_PRIVATE);
        String nowGrade = preferences.getString("Grade","popopopp");
        String nowName = preferences.getString("Name","popopopp");
        String nowScore = preferences.getString("Score","popopopp");
        String nowNianji = preferences.getString("Nianji","popopopp");

        progressIndex = 0;

        if (nowName.equals("popopopp")){
            preferences.edit().putString("Name","宝宝").apply();
        }
        if (nowGrade.equals("popopopp")){
            preferences.edit().putString("Grade","1").apply();
        }
        if (nowScore.equals("popopopp")){
            preferences.edit().putString("Score","0").apply();
        }
        if (nowNianji.equals("popopopp")){
            preferences.edit().putString("Nianji","一年级").apply();
        }
    }

    /**
     * Runs after the next question's text is set, so the three views animate showing their new
     * content.
     */
    public void transformAnimAll(){
        titleTextViewAnim();
        choiceATransform();
        choiceBTransform();
    }

    public void titleTextViewAnim(){
        titleTextViewAnim.transform();
    }

    public void choiceATransform(){
        choiceAAnim.transform();
    }

    public void choiceBTransform(){
        choiceBAnim.transform();
    }


    /**
     * Plays correctMusic.mp3 when isCorrect is true and wrongMusic.mp3 otherwise, using a fresh
     * MediaPlayer on each call.
     */
    public void playCorrectMusic(Boolean isCorrect) {
        mp = new MediaPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Releases the player only when playback finishes. A player whose setup threw
                // IOException never reaches this listener.
                mediaPlayer.release();
            }
        });
        AssetManager assetManager = getAssets();
        AssetFileDescriptor afd = null;
        String fileName;
        if (isCorrect == false){
            fileName = "Sounds/wrongMusic.mp3";
        }else {
            fileName = "Sounds/correctMusic.mp3";
        }
        try {
            afd = assetManager.openFd(fileName);
            // An asset descriptor can point into the packed APK, so its offset and length are
            // passed as well, not just the descriptor.
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() blocks the UI thread until the player is ready. This is brief for a short
            // bundled sound.
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
