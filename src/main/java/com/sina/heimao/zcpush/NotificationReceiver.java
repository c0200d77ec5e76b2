/*
 * Turns a notification click broadcast into an activity launch: the target and id extras carried
 * by the PendingIntent are copied onto an intent for OpenClickActivity.
 */
package com.sina.heimao.zcpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Intent intent2 = new Intent(context, OpenClickActivity.class);
        intent2.putExtras(bundle);
        // NEW_TASK is required because the activity is started from a receiver's context, not from
        // an activity.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent2);
    }
    private List<Intent> intentList;
}
