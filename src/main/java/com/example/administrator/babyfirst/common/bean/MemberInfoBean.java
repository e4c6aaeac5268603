/*
 * Serializable profile record for a member. The int fields are id, sex, state and sys. The String
 * fields hold contact, body, location, timestamp and device data. toString dumps every field on
 * its own tab-indented line.
 */
package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

public class MemberInfoBean  implements Serializable{

    /**
     * id : 260
     * name :
     * wechat :
     * qq :
     * sex : 0 男0  女1
     * height :
     * weight : 0
     * birthday :
     * state : 1
     * ip : 水水
     * address : 萧山区
     * creatTime : 2017-10-16 15:13:00
     * sys : 0
     * lastTime : 2017-10-16 12:30:07
     * info :
     */

    public int id;
    public String phone;
    public String name;
    public String wechat;
    public String qq;
    /**
     * Primitive int, so it reads 0 until assigned; 0 is also one of the two codes listed above, so
     * an unset value and that code look the same.
     */
    public int sex;
    public String height;
    public String weight;
    public String birthday;
    public int state;
    public String ip;
    /**
     * Coordinates are stored as Strings, not numbers, so callers must parse them before any
     * arithmetic.
     */
    public String lng;
    public String lat;
    public String address;
    public String creatTime;
    public int sys;
    public String lastTime;
    public String lastSerialnumber;
    public String info;

    /**
     * Builds a multi-line dump of all nineteen fields in declaration order; the int fields are
     * concatenated as decimal text.
     */
    @Override public String toString() {
        return "MemberInfoBean{" + "\n\tid='" + id + "\n\tphone='" + phone + '\'' + "\n\tname='" + name
            + '\'' + "\n\twechat='" + wechat + '\'' + "\n\tqq='" + qq + '\'' + "\n\tsex='" + sex + "\n\theight='" + height + '\''
            + "\n\tweight='" + weight + '\'' + "\n\tbirthday='" + birthday + '\'' + "\n\tstate='" + state
            + "\n\tip='" + ip + '\'' + "\n\tlng='" + lng + '\'' + "\n\tlat='" + lat + '\'' + "\n\taddress='" + address + '\''
            + "\n\tcreatTime='" + creatTime + '\'' + "\n\tsys='" + sys + "\n\tlastTime='" + lastTime
            + "\n\tlastSerialnumber='" + lastSerialnumber + "\n\tinfo='" + info
            + '\n' + "}";
    }
}
