// Stand-in for the XTC (Imoo watch) auth API (com.xtc.authapi), not served: a sign-in service
// that is absent here, so requests go nowhere and incoming intents carry nothing to report.
package com.xtc.authapi.manager;

import android.content.Context;
import android.content.Intent;

import com.xtc.authapi.communication.BaseRequest;
import com.xtc.authapi.interfaces.IAuthApiEventHandler;

public class AuthApiManager {

    public AuthApiManager(Context context) {
    }

    public void sendRequestToXTC(BaseRequest request) {
    }

    public void handleIntent(Intent intent, IAuthApiEventHandler handler) {
    }
}
