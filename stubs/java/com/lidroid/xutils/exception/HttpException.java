// Stand-in for xUtils2's HttpException (com.lidroid.xutils), not served: a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }
}
