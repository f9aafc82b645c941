/*
 * Turns a JSON array of animation entries into Motion beans. Each Motion keeps its frame and
 * timing fields as strings, plus a list of Inside sound cues, each with a name and a start play
 * time. The sounds value of every entry is parsed again as its own JSON array. A JSONException
 * anywhere stops parsing and prints the trace, but the Motions finished before it are still
 * returned.
 */
package com.dalvetro.jimmyency.json;

import com.dalvetro.jimmyency.bean.Inside;
import com.dalvetro.jimmyency.bean.Motion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class action {
    /**
     * Motions come out in the order of the input array; text that is not a JSON array gives an
     * empty list, not an exception.
     */
    public ArrayList<Motion> parseJson2(String json){
        ArrayList<Motion> list =new ArrayList<Motion>();

        try {
            JSONArray jsonArray=new JSONArray(json);
            for (int i=0;i<jsonArray.length();i++){
                Motion motion=new Motion();
                // A new sound list is made for each entry, so cues from one Motion never end up in
                // another.
                List<Inside> soundList=new ArrayList<Inside>();

                JSONObject jsonObject=jsonArray.getJSONObject(i);
                String pictureName=jsonObject.getString("pictureName");
                String startFrame=jsonObject.getString("startFrame");
                String endFrame =jsonObject.getString("endFrame");
                String startTime=jsonObject.getString("startTime");
                String duration=jsonObject.getString("duration");
                String repeatCount=jsonObject.getString("repeatCount");
                String sounds=jsonObject.getString("sounds");

                motion.setPictureName(pictureName);
                motion.setStartFrame(startFrame);
                motion.setEndFrame(endFrame);
                motion.setStartTime(startTime);
                motion.setDuration(duration);
                motion.setRepeatCount(repeatCount);

                // If the sounds text is missing or malformed, parsing throws here, and this entry
                // and every later one are dropped.
                JSONArray soundArray=new JSONArray(sounds);
                for (int j=0;j<soundArray.length();j++){
                    Inside inside=new Inside();
                    JSONObject soundObject=soundArray.getJSONObject(j);
                    String name=soundObject.getString("name");
                    String StartPlayTime=soundObject.getString("startPlayTime");
                    inside.setName(name);
                    inside.setStartPlayTime(StartPlayTime);
                    soundList.add(inside);

                }
                motion.setSounds(soundList);

                list.add(motion);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
