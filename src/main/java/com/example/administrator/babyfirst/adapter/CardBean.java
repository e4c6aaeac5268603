package com.example.administrator.babyfirst.adapter;

/**
 * 实体
 */

public class CardBean {
}
