// Stand-in for the XTC (Imoo watch) auth API (com.xtc.authapi), not served: receives the sign-in
// service's requests and replies.
package com.xtc.authapi.interfaces;

import com.xtc.authapi.communication.BaseRequest;
import com.xtc.authapi.communication.BaseResponse;

public interface IAuthApiEventHandler {

    void onReq(BaseRequest request);

    void onResp(BaseResponse response);
}
