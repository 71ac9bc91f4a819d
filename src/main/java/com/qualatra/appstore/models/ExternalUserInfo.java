/*
 * Public-field holder for an external user's profile and token strings, with no behaviour beyond
 * what BaseInfo provides.
 */
package com.qualatra.appstore.models;

public class ExternalUserInfo extends BaseInfo {
    public String NickName;
    public String Gender;
    public String HeadPortrait;
    public String Telphone;
    public String Address;
    public String CityName;
    public String LoanOpenID;
    public String Token;
    public String Name;
}
