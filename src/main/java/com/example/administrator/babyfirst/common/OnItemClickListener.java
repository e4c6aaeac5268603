/*
 * Callback through which a list reports which item position was clicked.
 */
package com.example.administrator.babyfirst.common;

public interface OnItemClickListener {
    void onItemClick(int position);
}
