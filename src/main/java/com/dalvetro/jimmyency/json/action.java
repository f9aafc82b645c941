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
     * Turns a JSON array of motion objects into Motion beans. Bad JSON or a missing key stops
     * parsing, and the motions finished before it are still returned, so the list may be partial
     * or empty.
     */
    public ArrayList<Motion> parseJson2(String json){
        ArrayList<Motion> list =new ArrayList<Motion>();

        try {
            JSONArray jsonArray=new JSONArray(json);
            for (int i=0;i<jsonArray.length();i++){
                Motion motion=new Motion();
                List<Inside> list2=new ArrayList<Inside>();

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

                // "sounds" is read as a string and parsed again as its own array of
                // name/startPlayTime entries.
                JSONArray json2=new JSONArray(sounds);
                for (int j=0;j<json2.length();j++){
                    Inside inside=new Inside();
                    JSONObject jsonObject3=json2.getJSONObject(j);
                    String name=jsonObject3.getString("name");
                    String StartPlayTime=jsonObject3.getString("startPlayTime");
                    inside.setName(name);
                    inside.setStartPlayTime(StartPlayTime);
                    list2.add(inside);

                }
                motion.setSounds(list2);

                // A motion is added only after all its sounds parse, so no half-filled motion
                // reaches the list.
                list.add(motion);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
