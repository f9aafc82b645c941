// Stand-in for the XTC (Imoo watch) auth API (com.xtc.authapi), not served: the authorisation
// request and its reply carrying the auth code.
package com.xtc.authapi.communication;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseRequest {
        public String appId;
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResponse {
        public String code;
    }
}
