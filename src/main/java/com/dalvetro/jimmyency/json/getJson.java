/*
 * Loads animation JSON text from the app's assets under animationJson/. getJson reads one named
 * file. getRSPJson plays one round of scissor, rock and paper: it writes the user's pick, Jimmy's
 * random pick and the coin change into static MyData fields. It then joins up to three animation
 * files into one string: a ready animation, a result animation and, after a win or loss, a
 * follow-up. Read errors are only printed, so MyData.isCN and the rsp percentages must be set
 * before calling.
 */
package com.dalvetro.jimmyency.json;

import android.content.Context;
import android.util.Log;

import com.dalvetro.jimmyency.utils.MyData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class getJson {
    /**
     * Builds animationJson/<fileName>.json, so "rock_win" reads animationJson/rock_win.json; after
     * a read error it returns whatever text was gathered, possibly none.
     */
    public String getJson(Context context, String fileName) {

        String name="animationJson/"+fileName+".json";
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(name)));
            String line;
            // readLine strips line ends, so the file's lines are joined with nothing between them.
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
     * Picks are coded 1 scissor, 2 rock and 3 paper; rspCoin becomes 10 when the user wins, -10
     * when Jimmy wins and 0 on a draw, and any other choice sets no MyData field and picks no
     * result file.
     */
    public String getRSPJson(Context context,String choice){

        String start="";
        String lostOrWin="";
        String result="";

        //确定表演开始的动画文件
        if (MyData.isCN){
            start="animationJson/rspReday.json";
        }else{
            start="animationJson/rspRedayEn.json";
        }


        //用户选择了剪刀，结果为用户赢、用户输或平局
        if ("scissor".equals(choice)){
            MyData.userSelectGuess=1;
            // rd is evenly spread over 0–99, and the rsp percentages cut that range into Jimmy's
            // picks: with rspBalance 30 and rspLost 40, rd 0–29 gives scissor (draw), 30–69 rock
            // (user loses) and 70–99 paper (user wins).
            int rd=new Random().nextInt(100);
            Log.i("ADGN",rd+"随机数");

            //决定阿呆的出拳
            if (rd<MyData.rspBalance){
                MyData.JimmySelectGuess=1;
            }else if (rd>=MyData.rspBalance&&rd<MyData.rspBalance+MyData.rspLost){
                MyData.JimmySelectGuess=2;
            }else{
                MyData.JimmySelectGuess=3;
            }

            int difference=MyData.userSelectGuess-MyData.JimmySelectGuess;
            Log.i("ADGN","差 = "+difference);

            // With user minus Jimmy, 1 or -2 means the user's pick beats Jimmy's: rock 2 minus
            // scissor 1 is 1, and scissor 1 minus paper 3 is -2. The file names are from Jimmy's
            // side, so the user's win plays paper_lost.
            if (difference==1||difference==-2){
                MyData.rspCoin=10;
                result="animationJson/paper_lost.json";
                lostOrWin="animationJson/rspLost.json";
            }else if (difference==-1||difference==2){
                MyData.rspCoin=-10;
                result="animationJson/rock_win.json";
                lostOrWin="animationJson/rspWin.json";
            }else{
                MyData.rspCoin=0;
                result="animationJson/scissor_balance.json";
            }
        }
        //用户选择了石头，结果为用户赢、用户输或平局
        else if ("rock".equals(choice)){
            MyData.userSelectGuess=2;
            // For rock, the first rspWin values give scissor (user wins), the next rspBalance give
            // rock (draw), and the rest give paper (Jimmy wins).
            int rd=new Random().nextInt(100);
            Log.i("ADGN",rd+"随机数");

            //决定阿呆的出拳
            if (rd<MyData.rspWin){
                MyData.JimmySelectGuess=1;
            }else if (rd>=MyData.rspWin&&rd<MyData.rspWin+MyData.rspBalance){
                MyData.JimmySelectGuess=2;
            }else{
                MyData.JimmySelectGuess=3;
            }

            int difference=MyData.userSelectGuess-MyData.JimmySelectGuess;
            Log.i("ADGN","差 = "+difference);

            if (difference==1||difference==-2){
                MyData.rspCoin=10;
                result="animationJson/scissor_lost.json";
                lostOrWin="animationJson/rspLost.json";
            }else if (difference==-1||difference==2){
                MyData.rspCoin=-10;
                result="animationJson/paper_win.json";
                lostOrWin="animationJson/rspWin.json";
            }else{
                MyData.rspCoin=0;
                result="animationJson/rock_balance.json";
            }
        }
        //用户选择了布，结果为用户赢、用户输或平局
        else if ("paper".equals(choice)){
            MyData.userSelectGuess=3;
            // For paper, the first rspLost values give scissor (Jimmy wins), the next rspWin give
            // rock (user wins), and the rest give paper (draw).
            int rd=new Random().nextInt(100);
            Log.i("ADGN",rd+"随机数");

            //决定阿呆的出拳
            if (rd<MyData.rspLost){
                MyData.JimmySelectGuess=1;
            }else if (rd>=MyData.rspLost&&rd<MyData.rspLost+MyData.rspWin){
                MyData.JimmySelectGuess=2;
            }else{
                MyData.JimmySelectGuess=3;
            }

            int difference=MyData.userSelectGuess-MyData.JimmySelectGuess;
            Log.i("ADGN","差 = "+difference);

            if (difference==1||difference==-2){
                MyData.rspCoin=10;
                result="animationJson/rock_lost.json";
                lostOrWin="animationJson/rspLost.json";
            }else if (difference==-1||difference==2){
                MyData.rspCoin=-10;
                result="animationJson/scissor_win.json";
                lostOrWin="animationJson/rspWin.json";
            }else{
                MyData.rspCoin=0;
                result="animationJson/paper_balance.json";
            }
        }

        //获取输赢的动画json字符串
        StringBuilder stringBuilder = new StringBuilder();

        //输入开始动作json字符串
        try {
            // The texts are appended back to back with no separator, in the order ready, result,
            // follow-up.
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(start)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //输入结果动作json字符串
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(result)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //若分出输赢，则输入对应的后续动作json字符串
        try {
            // Only a win or a loss chose a follow-up file for this step.
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(lostOrWin)));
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
