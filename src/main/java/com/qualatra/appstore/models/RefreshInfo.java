/*
 * Holds a title and turns a response's "data.items" array into a list of RefreshInfo objects, one
 * per item, each with only its title set.
 */
package com.qualatra.appstore.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshInfo extends BaseInfo{

    private String title;

    public void SetTitle(String title){
        this.title = title;
    }
    public String GetTitle(){
       return  title;
    }

    public static List<RefreshInfo> parserData(String json) {

        // Created before the try, so a JSONException still returns the items collected so far.
        List<RefreshInfo> mList = new ArrayList<RefreshInfo>();
        try {
            JSONObject sObject = new JSONObject(json);
            // Requires a "data" object that holds an "items" array. A missing one makes an opt
            // call return null, and the chained call then throws NullPointerException, which the
            // JSONException catch does not handle.
            JSONArray topicJson = sObject.optJSONObject("data").optJSONArray("items");
           for (int i=0;i< topicJson.length();i++){
               JSONObject dataJson = topicJson.getJSONObject(i);
               RefreshInfo dataBean = new RefreshInfo();
               dataBean.SetTitle ( dataJson.optString("title"));
               mList.add ( dataBean );
           }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return mList ;
    }

}
