/*
 * Parses the hot-search reply. searchHotAppListInfo fills the common BaseInfo fields of a
 * SearchHotAppList, then turns each element of "data.hot_apps" into a SearchHotAppInfo holding its
 * name, ids and official flag. It always attaches the list it built before returning.
 */
package com.qualatra.appstore.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotAppInfo {

    public String app_name;
    public String app_id;
    public String app_v_id;
    public String official_flag;

    /**
     * 热门搜索APP解析
     */
    public static SearchHotAppList searchHotAppListInfo ( String json){

        SearchHotAppList mSearchHotAppList = new SearchHotAppList();
        List<SearchHotAppInfo> mList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            mSearchHotAppList.baseParse(jsonObject, mSearchHotAppList);
            JSONObject jsonObjectdata=jsonObject.optJSONObject("data");
            // Missing "data" or "hot_apps" gives null here, which the next check treats as empty.
            JSONArray jsonArray= jsonObjectdata==null?null:jsonObjectdata.optJSONArray("hot_apps");
            if(jsonArray!=null&&jsonArray.length()!=0){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject2=jsonArray.getJSONObject(i);
                    SearchHotAppInfo mSearchHotAppInfo = new SearchHotAppInfo();
                    mSearchHotAppInfo.official_flag=jsonObject2.optString("official_flag");
                    mSearchHotAppInfo.app_name=jsonObject2.optString("app_name");
                    mSearchHotAppInfo.app_id=jsonObject2.optString("app_id");
                    mSearchHotAppInfo.app_v_id=jsonObject2.optString("app_v_id");
                    mList.add(mSearchHotAppInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set after the try block, so a caller always gets a non-null list, possibly empty or
        // partial after a JSONException.
        mSearchHotAppList.setAppInfoList(mList);
        return mSearchHotAppList;

    }
}
