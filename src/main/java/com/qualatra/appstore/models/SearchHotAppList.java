/*
 * Adds a hot-search app list to the BaseInfo fields; the list is null until setAppInfoList is
 * called.
 */
package com.qualatra.appstore.models;

import java.util.List;

public class SearchHotAppList extends BaseInfo {

   private List<SearchHotAppInfo> appInfoList;

   public void setAppInfoList(List<SearchHotAppInfo> appInfoList){
       this.appInfoList = appInfoList;
   }

   public List<SearchHotAppInfo> getAppInfoList(){
       return appInfoList;
   }

}
