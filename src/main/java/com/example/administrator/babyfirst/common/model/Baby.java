/*
 * Serializable data holder for a member's child record: name, gender, birthday, contact details,
 * integer coordinates and serialnumbe, all as public fields.
 */
package com.example.administrator.babyfirst.common.model;

import java.io.Serializable;

public class Baby implements Serializable {

    private static final long serialVersionUID = 9057116456008830659L;

    public Integer memberId;
    public String name;
    public Boolean gender;
    public String birthday;
    public String phone;
    public String address;
    public int lng;
    public int lat;
    public int serialnumbe;

}
