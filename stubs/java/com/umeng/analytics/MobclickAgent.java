// Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common), which fails the JVM's
// verifier under Robolectric: an analytics service, so the session calls record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
