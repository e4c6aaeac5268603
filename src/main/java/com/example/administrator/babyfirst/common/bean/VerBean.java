package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

/**
 * Serializable version record: int id and type, a boxed Double number, and content and link
 * strings.
 */
public class VerBean  implements Serializable{

    /**
     * id : 2
     * number : 2.03
     * content : 增加了猫眼设备
     * type : 0
     */

    public int id;
    /**
     * Boxed Double, so it can be null and must be checked before unboxing; toString prints it as
     * null.
     */
    public Double number;
    public String content;
    public String link;
    public int type;

    @Override public String toString() {
        return "VerBean{" + "\n\tid='" + id + '\'' + "\n\tnumber='" + number + '\'' + "\n\tcontent='" + content + '\'' + "\n\tlink='" + link
            + '\'' + "\n\ttype='" + type + '\''
            + '\n' + "}";
    }
}
