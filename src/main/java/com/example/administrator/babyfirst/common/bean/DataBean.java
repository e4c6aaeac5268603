/*
 * Wraps one raw body string, supplied through either constructor or setBody; the doc comments show
 * it holding JSON text.
 */
package com.example.administrator.babyfirst.common.bean;

public class DataBean {

    /**
     * body : {"set_temp":375}
     */

    /**
     * body : [{"day":"6","each_time":"00:00"}]
     */

    private String body;
    public DataBean(String body) {
        this.body = body;
    }
    /**
     * Leaves body null until setBody is called.
     */
    public DataBean() {
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
}
