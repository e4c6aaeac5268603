/*
 * BaseData user profile with thirteen public fields. id, sex and state are ints that read 0 until
 * set. phone, name, password, wechat, qq, height, weight, birthday, address and lastSerialnumber
 * are strings.
 */
package com.example.administrator.babyfirst.common.bean;

public class UserInfoBean extends BaseData{

    /**
     * id : 264
     * name : qqqqqq
     * wechat : newchat
     * qq :
     * sex : 0
     * height : 120
     * weight : 120
     * birthday : 2017-10-24
     * state : 1
     * address :
     */

    public int id;
    public String phone;
    public String name;
    public String password;
    public String wechat;
    public String qq;
    public int sex;
    public String height;
    public String weight;
    public String birthday;
    public int state;
    public String address;
    public String lastSerialnumber;

    /**
     * Prints all thirteen fields in declaration order, password included, one tab-indented line
     * each.
     */
    @Override public String toString() {
        return "UserInfoBean{" + "\n\tid='" + id + '\'' + "\n\tphone='" + phone + '\'' + "\n\tname='" + name + '\'' + "\n\tpassword='"
            + password + '\'' + "\n\twechat='" + wechat + '\'' + "\n\tqq='" + qq + "\n\tsex='" + sex + "\n\theight='"
            + height + "\n\tweight='" + weight + "\n\tbirthday='" + birthday + "\n\tstate='" + state
            + "\n\taddress='" + address + "\n\tlastSerialnumber='" + lastSerialnumber
            + '\n' + "}";
    }
}
