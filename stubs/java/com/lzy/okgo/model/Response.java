// Replaces the OkGo library (not served here) on OkHttp 3: the result handed to a callback.
package com.lzy.okgo.model;

/**
 * Keeps only body, message and exception; OkGo's Response also carries the raw response, headers
 * and cache flag.
 */
public final class Response<T> {

    private final T body;
    private final Throwable exception;
    private final String message;

    private Response(T body, Throwable exception, String message) {
        this.body = body;
        this.exception = exception;
        this.message = message;
    }

    public static <T> Response<T> success(T body, String message) {
        return new Response<>(body, null, message);
    }

    public static <T> Response<T> error(Throwable exception) {
        String message = exception.getMessage();
        return new Response<>(null, exception, message != null ? message : exception.toString());
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }
}
