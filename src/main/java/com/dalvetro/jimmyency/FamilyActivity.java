/*
 * Runs a family quiz in two stages. Players first toggle which of three roles take part, then
 * answer twelve shuffled questions loaded from a JSON asset, while the turn passes among the
 * chosen roles. onCreate builds the question list with getChallengeDataArray, shows the first
 * item, and wires both answer buttons to the shared progressIndex, currentRole and
 * leftPlayertArray state. A right answer moves the turn to the next remaining role. A wrong answer
 * drops the current role through removeCurrentRole, and showRole then keeps the role that moved
 * into its place. A wrong answer while only one role remains finishes the activity through
 * challengeFailBackLater.
 */
package com.dalvetro.jimmyency;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class FamilyActivity extends BaseActivity {
    private Button daddyBtn;
    private Button mamiBtn;
    private Button babyBtn;
    /**
     * Toggled by the three role buttons; they only affect colours until the complete button turns
     * them into leftPlayertArray.
     */
    private boolean daddySelected;
    private boolean mamiSelected;
    private boolean babySelected;
    /**
     * Whether the last answer was right; showRole reads it to decide between advancing the turn
     * and keeping the role removeCurrentRole already chose.
     */
    private boolean selectTrueOrFalse;
    private Button selectCompleteBtn;
    private boolean daddyContinue;
    private boolean mamiContinue;
    private boolean babyContinue;
    private TextView progressTextView;
    int leftPlayerCount;
    /**
     * Remaining roles in the fixed order daddy, mami, baby; it shrinks by one entry for each wrong
     * answer while more than one role is left.
     */
    List<String> leftPlayertArray;
    private TextView roleTextView;
    /**
     * Must equal one of the strings in leftPlayertArray, otherwise showRole and removeCurrentRole
     * only log and change nothing.
     */
    private String currentRole;
    /**
     * Twelve question objects, each read for "title" and "answer", and for choice items also
     * "content".
     */
    private JSONArray challengeDataArray;
    /**
     * Zero-based index of the question on screen; after the twelfth answer it reaches 12 and no
     * further item is shown.
     */
    private int progressIndex;
    private TextView titleTextView;
    private Button choiceA;
    private Button choiceB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);

        daddySelected = false;
        mamiSelected = false;
        babySelected = false;

        selectTrueOrFalse = true;


        daddyBtn = (Button)findViewById(R.id.family_daddy);
        mamiBtn = (Button)findViewById(R.id.family_mami);
        babyBtn = (Button)findViewById(R.id.family_baby);
        selectCompleteBtn = (Button)findViewById(R.id.family_complete);

        // Runs after the buttons are looked up, so all role buttons start grey with no selection.
        showBtnSates();

        leftPlayertArray = new ArrayList<>();

        daddyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toggle only repaints; the role list is built once, on the complete button.
                daddySelected = (!daddySelected);

                showBtnSates();
            }
        });

        mamiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mamiSelected = (!mamiSelected);
                showBtnSates();
            }
        });

        babyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                babySelected = (!babySelected);
                showBtnSates();
            }
        });

        // Must run before the first question is shown, because it resets progressIndex to 0 and
        // fills challengeDataArray.
        getChallengeDataArray();


        progressTextView = (TextView)findViewById(R.id.family_progress);
        roleTextView = (TextView)findViewById(R.id.family_role);
        titleTextView = (TextView)findViewById(R.id.family_titleTextView);
        choiceA = (Button)findViewById(R.id.family_choiceA);
        choiceB = (Button)findViewById(R.id.family_choiceB);

        try{
            // Progress is shown one-based, e.g. index 0 of 12 items reads "1 / 12".
            progressTextView.setText(String.valueOf(progressIndex + 1) + " / " + challengeDataArray.length());
            titleTextView.setText(challengeDataArray.getJSONObject(progressIndex).getString("title"));
            // An answer of "1" or "0" marks a true/false item with fixed labels; any other answer
            // marks a two-option choice item.
            if(challengeDataArray.getJSONObject(progressIndex).get("answer").equals("1") || challengeDataArray.getJSONObject(progressIndex).get("answer").equals("0")){
                choiceA.setText("正确");
                choiceB.setText("错误");
            }
            else{
                // content must hold at least two comma-separated parts; only the first two become
                // button labels.
                List<String> choicesArrary = Arrays.asList(challengeDataArray.getJSONObject(progressIndex).getString("content").split(","));
                choiceA.setText(choicesArrary.get(0));
                choiceB.setText(choicesArrary.get(1));
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        choiceA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // For true/false items choiceA is the "true" button, so it is right when
                    // answer is "1"; for choice items it is right when answer is "A".
                    if(challengeDataArray.getJSONObject(progressIndex).get("answer").equals("1") || challengeDataArray.getJSONObject(progressIndex).get("answer").equals("0")){
                        if(challengeDataArray.getJSONObject(progressIndex).getString("answer").equals("1")){
                            // The counter advances before showNextChoice so that the following
                            // item is displayed.
                            progressIndex++;
                            selectTrueOrFalse = true;
                            // 12 is the fixed question count built by getChallengeDataArray; after
                            // the last answer the text reads "12 / 12" and a completion toast
                            // replaces the next question.
                            if(progressIndex >= 12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(FamilyActivity.this,"已完成本次测试", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // On a right answer the next question is shown and showRole passes
                                // the turn to the next role.
                                showNextChoice();
                                showRole();
                            }

                        }
                        else{
                            progressIndex++;
                            // false tells showRole to keep the role that removeCurrentRole picks
                            // instead of advancing again.
                            selectTrueOrFalse = false;
                            if(progressIndex >= 12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(FamilyActivity.this,"已完成本次测试", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // The order matters: removeCurrentRole sets currentRole before
                                // showRole looks it up.
                                removeCurrentRole();
                                showRole();
                                if(leftPlayertArray.size() > 0)
                                    showNextChoice();
                            }

                        }
                    }
                    else{
                        // A choice item, judged by the letter stored in answer.
                        if(challengeDataArray.getJSONObject(progressIndex).getString("answer").equals("A")){
                            progressIndex++;
                            selectTrueOrFalse = true;
                            if(progressIndex >= 12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(FamilyActivity.this,"已完成本次测试", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                showNextChoice();
                                showRole();
                            }

                        }
                        else{
                            progressIndex++;
                            selectTrueOrFalse = false;
                            if(progressIndex >= 12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(FamilyActivity.this,"已完成本次测试", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                removeCurrentRole();
                                showRole();
                                if(leftPlayertArray.size() > 0)
                                    showNextChoice();
                            }
                        }
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });

        choiceB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(challengeDataArray.getJSONObject(progressIndex).get("answer").equals("1") || challengeDataArray.getJSONObject(progressIndex).get("answer").equals("0")){
                        // choiceB is the "false" button, so it is right for "0" on true/false
                        // items and for "B" on choice items; otherwise it mirrors the choiceA
                        // handler.
                        if(challengeDataArray.getJSONObject(progressIndex).getString("answer").equals("0")){
                            progressIndex++;
                            selectTrueOrFalse = true;
                            if(progressIndex >= 12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(FamilyActivity.this,"已完成本次测试", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                showNextChoice();
                                showRole();
                            }

                        }
                        else{
                            progressIndex++;
                            selectTrueOrFalse = false;
                            if(progressIndex >= 12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(FamilyActivity.this,"已完成本次测试", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                removeCurrentRole();
                                showRole();
                                if(leftPlayertArray.size() > 0)
                                    showNextChoice();
                            }

                        }
                    }
                    else{
                        if(challengeDataArray.getJSONObject(progressIndex).getString("answer").equals("B")){
                            progressIndex++;
                            selectTrueOrFalse = true;
                            if(progressIndex >= 12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(FamilyActivity.this,"已完成本次测试", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                showNextChoice();
                                showRole();
                            }

                        }
                        else{
                            progressIndex++;
                            selectTrueOrFalse = false;
                            if(progressIndex >= 12){
                                progressTextView.setText(String.valueOf(progressIndex) + " / " + String.valueOf(challengeDataArray.length()));
                                Toast.makeText(FamilyActivity.this,"已完成本次测试", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                removeCurrentRole();
                                showRole();
                                if(leftPlayertArray.size() > 0)
                                    showNextChoice();
                            }
                        }
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });


        selectCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completion is refused until at least one role is selected.
                if(!daddySelected&&!mamiSelected&&!babySelected){
                    Toast.makeText(FamilyActivity.this,"至少选择一个角色",Toast.LENGTH_SHORT).show();
                }
                else{
                    // Roles are appended in the fixed order daddy, mami, baby, which also sets the
                    // turn order.
                    leftPlayerCount = 0;
                    if(daddySelected){
                        leftPlayerCount ++;
                        leftPlayertArray.add("爸爸");
                    }
                    if(mamiSelected){
                        leftPlayerCount ++;
                        leftPlayertArray.add("妈妈");
                    }
                    if(babySelected){
                        leftPlayerCount ++;
                        leftPlayertArray.add("宝宝");
                    }
                    // The first selected role in that order starts; e.g. with only mami and baby
                    // chosen, 妈妈 starts. These strings must match the ones added above, since
                    // showRole compares with equals.
                    if(daddySelected)
                        currentRole = "爸爸";
                    else if(!daddySelected && mamiSelected)
                        currentRole = "妈妈";
                    else if(!daddySelected && !mamiSelected)
                        currentRole = "宝宝";
                    roleTextView.setText(currentRole);
                    // Hides the selection controls and reveals the quiz views and the part2
                    // layout, whose first question was already filled in onCreate.
                    daddyBtn.setVisibility(View.INVISIBLE);
                    mamiBtn.setVisibility(View.INVISIBLE);
                    babyBtn.setVisibility(View.INVISIBLE);
                    selectCompleteBtn.setVisibility(View.INVISIBLE);
                    titleTextView.setVisibility(View.VISIBLE);
                    progressTextView.setVisibility(View.VISIBLE);
                    choiceA.setVisibility(View.VISIBLE);
                    choiceB.setVisibility(View.VISIBLE);
                    roleTextView.setVisibility(View.VISIBLE);
                    RelativeLayout part2 = (RelativeLayout)findViewById(R.id.family_part2);
                    part2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Paints each role button opaque green (0xFF00FF00) when selected and grey (0xFF888888)
     * otherwise; the complete button turns green once any role is selected.
     */
    public void showBtnSates(){
        if(daddySelected)
            daddyBtn.setBackgroundColor(0xFF00FF00);
        else
            daddyBtn.setBackgroundColor(0xFF888888);

        if(mamiSelected)
            mamiBtn.setBackgroundColor(0xFF00FF00);
        else
            mamiBtn.setBackgroundColor(0xFF888888);

        if(babySelected)
            babyBtn.setBackgroundColor(0xFF00FF00);
        else
            babyBtn.setBackgroundColor(0xFF888888);

        if(!daddySelected&&!mamiSelected&&!babySelected)
            selectCompleteBtn.setBackgroundColor(0xFF888888);
        else
            selectCompleteBtn.setBackgroundColor(0xFF00FF00);
    }


    /**
     * Builds 12 questions: a block of six true/false items and six choice items chosen by "Grade",
     * then shuffled. "popopopp" is the marker for a key that has not been stored yet; its default
     * is stored and used.
     */
    public void getChallengeDataArray(){
        progressIndex = 0;
        // The same "personalInfo" store and defaults are seeded by HomeActivity.
        SharedPreferences pref = getSharedPreferences("personalInfo",MODE_PRIVATE);
        String name = pref.getString("Name", "popopopp");
        String grade = pref.getString("Grade", "popopopp");
        String score = pref.getString("Score", "popopopp");
        String nianji = pref.getString("Nianji","popopopp");
        if(name.equals("popopopp")){
            pref.edit().putString("Name","宝宝").apply();
        }
        if(grade.equals("popopopp")){
            // The local value is replaced too, so the index arithmetic below uses grade 1.
            grade = "1";
            pref.edit().putString("Grade","1").apply();
        }
        if(score.equals("popopopp")){
            pref.edit().putString("Score","0").apply();
        }
        if(nianji.equals("popopopp")){
            nianji = "一年级";
            pref.edit().putString("Nianji","一年级").apply();
        }
        try{
            String filename = "";
            // Maps the stored Nianji label to an asset file; any unlisted label falls back to
            // baike.json.
            if(nianji.equals("一年级")){
                filename = "baike.json";
            }
            else if(nianji.equals("二年级")){
                filename = "baike2.json";
            }
            else if(nianji.equals("三年级")){
                filename = "baike3.json";
            }
            else if(nianji.equals("四年级")){
                filename = "baike4.json";
            }
            else if(nianji.equals("五年级")){
                filename = "baike5.json";
            }
            else{
                filename = "baike.json";
            }

            String data = getJson(filename);
            //将json转换为JSONObject
            JSONObject allData = new JSONObject(data);
            // The asset's top-level object needs a key equal to the label, holding "truefalse" and
            // "choice" arrays; a missing key throws JSONException, which is caught below.
            JSONObject levelData = allData.getJSONObject(nianji);
            JSONArray temp = new JSONArray();
            JSONArray truefalse = levelData.getJSONArray("truefalse");
            // Grade picks a block of six: grade 1 gives indices 0 to 5, grade 2 gives 6 to 11.
            // Each array therefore needs at least grade*6 entries, or getJSONObject throws.
            int i = Integer.parseInt(grade) * 6 - 6;
            int j = i + 6;
            // Shows the selected index range as a toast, e.g. "6 12" for grade 2.
            Toast.makeText(FamilyActivity.this, String.valueOf(i) + " " + String.valueOf(j), Toast.LENGTH_SHORT).show();
            while(i < j){
                temp.put(truefalse.getJSONObject(i));
                i++;
            }
            JSONArray choice = levelData.getJSONArray("choice");
            // The same block is taken from the choice array, so temp holds true/false items at 0
            // to 5 and choice items at 6 to 11.
            i = Integer.parseInt(grade) * 6 - 6;
            j = i + 6;
            Toast.makeText(FamilyActivity.this, String.valueOf(i) + " " + String.valueOf(j), Toast.LENGTH_SHORT).show();
            while(i < j){
                temp.put(choice.getJSONObject(i));
                i++;
            }
            challengeDataArray = new JSONArray();
            // A permutation of "0" to "11" places every temp entry exactly once; e.g. a first
            // value of "7" puts the second choice item first.
            List<String> tmpRandomSequence = GetRandomSequence(12);
            for(int k = 0; k < tmpRandomSequence.size(); k++){
                challengeDataArray.put(temp.getJSONObject(Integer.parseInt(tmpRandomSequence.get(k))));
            }

        }
        catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Reads the named asset line by line and joins the lines with no separator. If an IOException
     * occurs, it returns whatever text was read before it.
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
    /**
     * Draws each value from a shrinking pool and removes it, so the result is a permutation of "0"
     * to "MaxCount-1" with no duplicates. For MaxCount 3, picking pool index 1 gives "1" and
     * leaves ["0","2"]. MaxCount 0 returns an empty list.
     */
    public static List<String> GetRandomSequence(int MaxCount){
        List sequence = new ArrayList<>();
        List randSequence = new ArrayList<>();
        for(int i = 0; i < MaxCount; i++)
        {
            sequence.add(String.valueOf(i));
        }
        Random rand = new Random();
        for(int i = 0; i < MaxCount; i++){
            int index = rand.nextInt(sequence.size());
            randSequence.add(sequence.get(index));
            sequence.remove(index);
        }

        return randSequence;
    }

    /**
     * Repeats the first-question display from onCreate for progressIndex, which callers keep below
     * 12.
     */
    private void showNextChoice(){
        progressTextView.setText(String.valueOf(progressIndex + 1) + " / " + String.valueOf(challengeDataArray.length()));
        try{
            titleTextView.setText(challengeDataArray.getJSONObject(progressIndex).getString("title"));
            if(challengeDataArray.getJSONObject(progressIndex).get("answer").equals("1") || challengeDataArray.getJSONObject(progressIndex).get("answer").equals("0")){
                choiceA.setText("正确");
                choiceB.setText("错误");
            }
            else{
                List<String> choicesArrary = Arrays.asList(challengeDataArray.getJSONObject(progressIndex).getString("content").split(","));
                choiceA.setText(choicesArrary.get(0));
                choiceB.setText(choicesArrary.get(1));
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Finds currentRole's index, with 10 as the not-found marker, and advances it only after a
     * right answer, wrapping at the end. For [爸爸,妈妈,宝宝] at 宝宝, a right answer gives 爸爸. After a
     * wrong answer the role is kept.
     */
    public void showRole(){
        int i = 10;
        for(int j = 0; j < leftPlayertArray.size(); j++){
            if(leftPlayertArray.get(j).equals(currentRole)){
                i = j;
                break;
            }
        }
        // An unmatched role is only logged; the turn stays as it was.
        if(i != 10){
            if(leftPlayertArray.size() > 0){
                if(selectTrueOrFalse){
                    i++;
                    if(i >= leftPlayertArray.size()){
                        i = 0;
                    }
                }
                currentRole = leftPlayertArray.get(i);
                roleTextView.setText(currentRole);
            }
            else{
                //进入失败界面
                Toast.makeText(FamilyActivity.this,"全部挑战失败", Toast.LENGTH_SHORT).show();
                challengeFailBackLater();
            }


        }
        else{
            Log.d("未匹配到相关角色","enen");
        }
    }

    /**
     * Drops currentRole from the remaining roles and moves the turn to the role that followed it.
     * It uses the same not-found marker 10 as showRole.
     */
    public void removeCurrentRole(){
        int i = 10;
        for(int j = 0; j < leftPlayertArray.size(); j++){
            if(leftPlayertArray.get(j).equals(currentRole)){
                i = j;
                break;
            }
        }
        if(i != 10) {
            // Removal happens only while more than one role remains. A wrong answer by the last
            // role ends the activity and leaves the list unchanged.
            if (leftPlayertArray.size() > 1) {
                // the next role wraps to the first one when the last is removed
                int next = i == leftPlayertArray.size() - 1 ? 0 : i;

                // After removal, the index next points at the role that followed. E.g. removing 妈妈
                // at index 1 from [爸爸,妈妈,宝宝] leaves [爸爸,宝宝], and next 1 gives 宝宝.
                leftPlayertArray.remove(i);
                for (int k = 0; k < leftPlayertArray.size(); k++) {
                    Log.d("剩余选手", leftPlayertArray.get(k));
                }
                currentRole = leftPlayertArray.get(next);
                Log.d("currentRole:", currentRole);

            } else {
                //进入失败界面
                Toast.makeText(FamilyActivity.this, "全部挑战失败", Toast.LENGTH_SHORT).show();
                challengeFailBackLater();
            }
        }
        else{
            Log.d("RoleIndex:","haha");
        }

    }

    /**
     * Posts finish() to a Handler created on the calling thread; postDelayed takes milliseconds,
     * so the delay is 3 ms.
     */
    public void challengeFailBackLater(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FamilyActivity.this.finish();
            }
        },3);
    }

}
