// Stand-in for xUtils2's HttpRequest (com.lidroid.xutils), not served: the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
