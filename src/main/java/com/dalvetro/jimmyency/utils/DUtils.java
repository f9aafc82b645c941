/*
 * Static helpers for the level test. They turn stored grade codes into Chinese display names, move
 * a score up or down one step and map it to a grade code plus a star count, compare two times for
 * the VIP check, and supply the resource server base path. The codes built by
 * calculateScoreToGrade take the same form switchGradeENtoCN reads.
 */
package com.dalvetro.jimmyency.utils;

import android.util.Log;

import java.util.HashMap;

public class DUtils {
    /**
     * 将数据库年级英文转换为中文！
     *
     */
    public static String switchGradeENtoCN(String gradeen){
        // Prefixes are matched with contains and tested in order. A string with no known prefix
        // falls to 外星人, and one with no digit from 1 to 4 gets V, so "et" becomes 外星人V and "ai3"
        // becomes 人工智能III. A null input throws NullPointerException.
        String gradecn;
        if (gradeen.contains("xt")){
            if (gradeen.contains("1")){
                gradecn="学童"+"I";
            }else if(gradeen.contains("2")){
                gradecn="学童"+"II";
            }else if(gradeen.contains("3")){
                gradecn="学童"+"III";
            }else if(gradeen.contains("4")){
                gradecn="学童"+"IV";
            }else {
                gradecn="学童"+"V";
            }
        }else if(gradeen.contains("xb")){
            if (gradeen.contains("1")){
                gradecn="学霸"+"I";
            }else if(gradeen.contains("2")){
                gradecn="学霸"+"II";
            }else if(gradeen.contains("3")){
                gradecn="学霸"+"III";
            }else if(gradeen.contains("4")){
                gradecn="学霸"+"IV";
            }else {
                gradecn="学霸"+"V";
            }
        }else if(gradeen.contains("bs")){
            if (gradeen.contains("1")){
                gradecn="博士"+"I";
            }else if(gradeen.contains("2")){
                gradecn="博士"+"II";
            }else if(gradeen.contains("3")){
                gradecn="博士"+"III";
            }else if(gradeen.contains("4")){
                gradecn="博士"+"IV";
            }else {
                gradecn="博士"+"V";
            }
        }else if(gradeen.contains("tc")){
            if (gradeen.contains("1")){
                gradecn="天才"+"I";
            }else if(gradeen.contains("2")){
                gradecn="天才"+"II";
            }else if(gradeen.contains("3")){
                gradecn="天才"+"III";
            }else if(gradeen.contains("4")){
                gradecn="天才"+"IV";
            }else {
                gradecn="天才"+"V";
            }
        }else if(gradeen.contains("ai")){
            if (gradeen.contains("1")){
                gradecn="人工智能"+"I";
            }else if(gradeen.contains("2")){
                gradecn="人工智能"+"II";
            }else if(gradeen.contains("3")){
                gradecn="人工智能"+"III";
            }else if(gradeen.contains("4")){
                gradecn="人工智能"+"IV";
            }else {
                gradecn="人工智能"+"V";
            }
        }else {
            if (gradeen.contains("1")){
                gradecn="外星人"+"I";
            }else if(gradeen.contains("2")){
                gradecn="外星人"+"II";
            }else if(gradeen.contains("3")){
                gradecn="外星人"+"III";
            }else if(gradeen.contains("4")){
                gradecn="外星人"+"IV";
            }else {
                gradecn="外星人"+"V";
            }
        }
        return gradecn;
    }

    /**
     * 测试分数计算对应的等级数据
     * @param score 当前等级+星级
     * @param result 测试结果
     * @param grade 当前等级
     * @return 等级+星级
     */
    public static HashMap<String,String> calculateScoreToGrade(String score,String result,String grade){
        HashMap<String,String> hashMap=new HashMap<>();//创建HashMap
        // An empty score means no score yet and is treated as -1, so a correct answer moves it to
        // 0, which is xt1 with 1 star.
        if (score.equals("")){
            score="-1";
        }
        // A non-numeric score throws NumberFormatException.
        int scoreNum=Integer.parseInt(score);//当前分数
        // Any result other than "0" or "1" leaves the score unchanged.
        if (result.equals("0")){//错误，降一级
            scoreNum=scoreNum-1;
        }else if (result.equals("1")){//正确，升一级
            scoreNum=scoreNum+1;
        }
        // A score of -1 or less resets to xt1 with 0 stars, whatever grade was passed in.
        if (scoreNum<=-1){//归零
            hashMap.put("grade","xt1");
            hashMap.put("star","0");
            return hashMap;
        }
        String newGrade=grade;
        String Star="0";
        Log.d("数据","score:"+score+"  result:"+result+"  currentGrade:"+grade);
        // 25 grades of 5 stars each. Score n maps to level[n / 5], so scores 0 to 124 give indices
        // 0 to 24; level[25], the top grade "et", is the next level after ai5.
        String[] level={"xt1","xt2","xt3","xt4","xt5",//学童
                "xb1","xb2","xb3","xb4","xb5",//学霸
                "bs1","bs2","bs3","bs4","bs5",//博士
                "tc1","tc2","tc3","tc4","tc5",//天才
                "ai1","ai2","ai3","ai4","ai5","et"};//智能
        // A score of 125 or more gives et, and star holds the raw score rather than 0 to 5; for
        // example 130 gives star "130".
        if (scoreNum>=25*5){//进入牛人等级
            hashMap.put("grade","et");
            hashMap.put("star",String.valueOf(scoreNum));
            return hashMap;
        }
        // Stars come from (score + 1) % 5 within level[score / 5]; for example score 7 gives xt2
        // with 3 stars. A remainder of 0 means the last step of a grade, such as 4 or 9.
        int scoreXing=(scoreNum+1)%5;
        if (scoreXing==0){
            if (result.equals("1")) {
                // For example, a correct answer reaching 9 gives level[1], xt2, with 5 stars.
                newGrade = level[scoreNum / 5];
                Star = "5";
            }else if (result.equals("0")){
                newGrade = level[scoreNum / 5+1];
            }else {//不正确不变化
                // With no change on a last step, 5 stars are shown only if the stored grade equals
                // level[score / 5]. Otherwise the passed-in grade is kept with 0 stars.
                if (level[scoreNum / 5].equals(grade))
                    Star = "5";
            }
        }else {
            newGrade = level[scoreNum / 5];
            Star = String.valueOf(scoreXing);
        }
        hashMap.put("grade",newGrade);
        hashMap.put("star",Star);
        return hashMap;
    }

    /**
     * 判断是否是VIP！
     * @param date 用户创建的时间
     * @param nowDate 服务器当前时间
     * @return true：当前时间 >= 创建时间； false:当前时间 < 创建时间
     */
    public static boolean isInVipTime(String date,String nowDate){
        // Both times go through TimeManager.getyyyyMMddTime and are compared as integers, so equal
        // values return true. A non-numeric result throws NumberFormatException.
        String creatDate=TimeManager.getyyyyMMddTime(date);
        String nDate=TimeManager.getyyyyMMddTime(nowDate);
        if (Integer.parseInt(nDate)>=Integer.parseInt(creatDate))
            return true;
        else
            return false;
    }

    /**
     * A base prefix ending in "/", so callers can append a file name directly.
     */
    public static String getHttpResUrl(){//服务器资源地址
        return "data.res.example/";
    }
}
