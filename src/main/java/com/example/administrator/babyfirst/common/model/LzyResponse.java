/*
 * Generic serializable envelope: a numeric code and message sit beside a payload of type T.
 * toString prints each on its own tab-indented line, and a null msg or data prints as "null".
 */
package com.example.administrator.babyfirst.common.model;

import java.io.Serializable;

/**
 * 服务器return 的code msg及具体数据的封装
 */
public class LzyResponse<T> implements Serializable {

    private static final long serialVersionUID = 5213230387175987834L;

    public int code;
    public String msg;//服务器信息
    public T data;

    @Override
    public String toString() {
        return "LzyResponse{" +
                "\n\tcode=" + code +
                "\n\tmsg='" + msg + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
