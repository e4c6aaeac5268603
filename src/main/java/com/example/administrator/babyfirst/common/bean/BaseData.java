package com.example.administrator.babyfirst.common.bean;

import java.io.Serializable;

/**
 * 功能：接口数据基类
 */
public class BaseData implements Serializable{
}
