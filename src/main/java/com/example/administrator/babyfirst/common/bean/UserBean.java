/*
 * Serializable trio of public token, user_id and seriaNum strings, which toString prints as
 * quoted, tab-indented lines.
 */
package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

public class UserBean  implements Serializable{
   public String token;
   public String user_id;
   public String seriaNum;

    @Override public String toString() {
        return "UserBean{" + "\n\ttoken='" + token + '\'' + "\n\tuser_id='" + user_id + '\''
            + "\n\tseriaNum='" + seriaNum + '\'' + '\n' + "}";
    }
}
