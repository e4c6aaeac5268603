package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

/**
 * 功能：重置密码
 */
public class ResetPwdBean implements Serializable {
}
