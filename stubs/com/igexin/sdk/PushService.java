// Stand-in for Getui push (a push service, not rebuilt here): the push connection's service. There is no push server to
// connect to here, so it only runs.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
