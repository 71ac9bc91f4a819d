/*
 * Describes an installed or updatable app and finds update candidates in a server JSON reply. Both
 * parserInstallInfo overloads read the "data" array. Each keeps a server entry only when a local
 * entry with the same package name, compared case-insensitively, has a lower version, and returns
 * the kept entries in a map keyed by package name. Local entries come either from a map of
 * InstallAppInfo or from a list of DownloadInfo. transformInt builds the size label shown for each
 * kept entry. uninstallStatus tracks an app through the three uninstall states declared at the
 * top.
 */
package com.qualatra.appstore.models;

import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallAppInfo extends BaseInfo {

    /**未卸载*/
    public static final int STATUS_NO_UNINSTALL=0;
    /**待卸载*/
    public static final int STATUS_WAIT_UNINSTALL=1;
    /**正在卸载*/
    public static final int STATUS_UNINSTALLING=2;

    public String id;
    public String package_name;
    public String description;
    public String icon_path;

    public String app_id;
    public String version_id;
    public String image_path;

    public String name;
    public int version_no;
    public String version_name;
    public String apk_path;
    public int official_flag;
    public String md5;

    public String install_time;

    /**
     * Holds a loaded icon image; neither parser here fills it.
     */
    public Drawable icon;

    public String status;
    public String size;
    public String showSize;
    public long byteSize;

    public int mSize;

    public String update_time;
    public String update_desc;

    /**
     * The parsers append every kept server entry to the list of their local wrapper object.
     */
    public List<InstallAppInfo> list=new ArrayList<InstallAppInfo>();

    public int uninstallStatus=STATUS_NO_UNINSTALL;

    /**
     * Overloads rather than overrides equals(Object), so collections that call equals(Object) fall
     * back to identity. Two entries match when their package_name values are equal. Throws
     * NullPointerException if this package_name is null.
     */
    public boolean equals(InstallAppInfo o){
        if(this.package_name.equals(o.package_name)){
            return true;
        }
        return false;
    }
    /**
     * 增量更新检测
     */
    public static LinkedHashMap<String, InstallAppInfo> parserInstallInfo(String json,LinkedHashMap<String, InstallAppInfo> list){

        // Builds the map of updates. For example, installed com.a at version 3 with server com.a
        // at 5 is kept. Server com.a at 3, or a server package with no installed counterpart, is
        // left out.
        LinkedHashMap<String, InstallAppInfo> linkedHashMap = new LinkedHashMap<String, InstallAppInfo>();
        InstallAppInfo mInstallAppInfo=new InstallAppInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // baseParse fills the common BaseInfo fields of the local wrapper from the root
            // object; only the returned map carries data out.
            mInstallAppInfo.baseParse(jsonObject, mInstallAppInfo);
            JSONArray jsonArray=jsonObject.optJSONArray("data");
            //已安装的应用
            InstallAppInfo mInstallAppInfo1;
            JSONObject object;
            //服务端返回的应用
            InstallAppInfo mInstallAppInfoCurrent;
            boolean isAdd;
            // A missing or empty "data" array skips the loop, so the result is an empty map.
            if(jsonArray==null||jsonArray.length()<=0){

            }else{
                for(int i=0;i<jsonArray.length();i++){
                    mInstallAppInfoCurrent = new InstallAppInfo();
                    object=jsonArray.optJSONObject(i);
                    mInstallAppInfoCurrent.version_no=object.optInt("version_no");
                    mInstallAppInfoCurrent.package_name=object.optString("package_name");
                    isAdd=false;
                    // Linear scan of the installed map for every server entry. The break means
                    // only the first installed entry with a matching package name decides.
                    for (String key : list.keySet()) {
                        mInstallAppInfo1=list.get(key);
                        //已安装版本低于服务端版本时需要更新
                        if((mInstallAppInfo1.package_name.equalsIgnoreCase(mInstallAppInfoCurrent.package_name))){
                            if(mInstallAppInfo1.version_no<mInstallAppInfoCurrent.version_no){
                                isAdd=true;
                            }
                            break;
                        }
                    }
                    // The other fields are copied only for kept entries; rejected entries carry
                    // just version_no and package_name.
                    if(isAdd){
                        mInstallAppInfoCurrent.version_name=object.optString("version_name");
                        mInstallAppInfoCurrent.apk_path=object.optString("apk_path");
                        mInstallAppInfoCurrent.icon_path=object.optString("icon_path");
                        mInstallAppInfoCurrent.update_desc=object.optString("update_desc");
                        mInstallAppInfoCurrent.app_id=object.optString("app_id");
                        mInstallAppInfoCurrent.version_id=object.optString("version_id");
                        mInstallAppInfoCurrent.size=object.optString("size");
                        mInstallAppInfoCurrent.update_time=object.optString("update_time");
                        mInstallAppInfoCurrent.byteSize=object.optLong("byteSize");
                        mInstallAppInfoCurrent.description=object.optString("description");
                        mInstallAppInfoCurrent.name=object.optString("name");
                        mInstallAppInfoCurrent.md5=object.optString("md5");
                        mInstallAppInfoCurrent.official_flag=object.optInt("official_flag");
                        mInstallAppInfoCurrent.image_path=object.optString("image_path");
                        mInstallAppInfoCurrent.showSize=transformInt(mInstallAppInfoCurrent.size);
                        mInstallAppInfoCurrent.install_time=object.optString("install_time");

                        mInstallAppInfo.list.add(mInstallAppInfoCurrent);
                        // If the server repeats a package name, the later entry replaces the
                        // earlier value while keeping its original position in the LinkedHashMap.
                        linkedHashMap.put(mInstallAppInfoCurrent.package_name, mInstallAppInfoCurrent);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing. Entries added before the failure are still returned.
            e.printStackTrace();
        }

        return linkedHashMap;
    }
    /*
     * 增量更新检测
     */
    public static LinkedHashMap<String, InstallAppInfo> parserInstallInfo(String json,List<DownloadInfo> list){
        // Same rules as the map-based overload, but the local version comes from
        // DownloadInfo.getVersionCode and the package name from getPackageName.
        LinkedHashMap<String, InstallAppInfo> linkedHashMap = new LinkedHashMap<String, InstallAppInfo>();
        InstallAppInfo mInstallAppInfo=new InstallAppInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            mInstallAppInfo.baseParse(jsonObject, mInstallAppInfo);
            JSONArray jsonArray=jsonObject.optJSONArray("data");
            //已安装的应用
            DownloadInfo mInstallAppInfo1;
            JSONObject object;
            //服务端返回的应用
            InstallAppInfo mInstallAppInfoCurrent;
            boolean isAdd;
            if(jsonArray==null||jsonArray.length()<=0){

            }else{
                for(int i=0;i<jsonArray.length();i++){
                    mInstallAppInfoCurrent = new InstallAppInfo();
                    object=jsonArray.optJSONObject(i);
                    mInstallAppInfoCurrent.version_no=object.optInt("version_no");
                    mInstallAppInfoCurrent.package_name=object.optString("package_name");
                    isAdd=false;
                   // Walks the list by index and stops at the first DownloadInfo with a matching
                   // package name, as the other overload does.
                   for (int j=0;j<list.size();j++) {
                        mInstallAppInfo1=list.get(j);
                        //已安装版本低于服务端版本时需要更新
                        if((mInstallAppInfo1.getPackageName().equalsIgnoreCase(mInstallAppInfoCurrent.package_name))){
                            if(mInstallAppInfo1.getVersionCode()<mInstallAppInfoCurrent.version_no){
                                isAdd=true;
                            }
                            break;
                        }
                    }
                    if(isAdd){
                        mInstallAppInfoCurrent.version_name=object.optString("version_name");
                        mInstallAppInfoCurrent.apk_path=object.optString("apk_path");
                        mInstallAppInfoCurrent.icon_path=object.optString("icon_path");
                        mInstallAppInfoCurrent.update_desc=object.optString("update_desc");
                        mInstallAppInfoCurrent.app_id=object.optString("app_id");
                        mInstallAppInfoCurrent.version_id=object.optString("version_id");
                        mInstallAppInfoCurrent.size=object.optString("size");
                        mInstallAppInfoCurrent.update_time=object.optString("update_time");
                        mInstallAppInfoCurrent.byteSize=object.optLong("byteSize");
                        mInstallAppInfoCurrent.description=object.optString("description");
                        mInstallAppInfoCurrent.name=object.optString("name");
                        mInstallAppInfoCurrent.md5=object.optString("md5");
                        mInstallAppInfoCurrent.official_flag=object.optInt("official_flag");
                        mInstallAppInfoCurrent.image_path=object.optString("image_path");
                        mInstallAppInfoCurrent.showSize=transformInt(mInstallAppInfoCurrent.size);
                        mInstallAppInfoCurrent.install_time=object.optString("install_time");

                        mInstallAppInfo.list.add(mInstallAppInfoCurrent);
                        linkedHashMap.put(mInstallAppInfoCurrent.package_name, mInstallAppInfoCurrent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return linkedHashMap;
    }

    /**
     * 将安装包大小转化为MB单位
     */
    public static String transformInt(String size){

        // Formats the size string with two decimals and appends "MB". It does no unit conversion,
        // so "12.3" becomes "12.30MB" and "5" becomes "5.00MB". DecimalFormat uses the default
        // locale's decimal separator.
        try {
            Double mDouble;
            mDouble = Double.parseDouble(size);
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(mDouble)+"MB";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing throws. A non-numeric "abc" yields "abcMB", and null yields
        // "nullMB", since parseDouble(null) throws NullPointerException and the Exception catch
        // handles it.
        return size+"MB";
    }
}
