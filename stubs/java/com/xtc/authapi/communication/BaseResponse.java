// Stand-in for the XTC (Imoo watch) auth API (com.xtc.authapi), not served: a reply from the
// watch's sign-in service ("000001" = authorised).
package com.xtc.authapi.communication;

public abstract class BaseResponse {
    public String errorCode;
}
