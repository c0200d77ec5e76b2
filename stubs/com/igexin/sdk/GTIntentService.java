// Stand-in for Getui push (a push service, not rebuilt here): the app's service that hears the push service. An incoming Intent
// carries its event in "action" ("pid", "clientid", "message", "online", "command", "arrived",
// "clicked") with the event's data in the extras named below; it is handed to the callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handle(this, intent);
        }
        return START_NOT_STICKY;
    }

    private void handle(Context context, Intent intent) {
        // In this stub the callbacks run only for an Intent whose "action" extra names the event,
        // and an unknown or missing action is dropped; in Getui the push SDK itself delivers these
        // events from its push connection.
        String action = String.valueOf(intent.getStringExtra("action"));
        switch (action) {
            case "pid":
                onReceiveServicePid(context, intent.getIntExtra("pid", 0));
                break;
            case "clientid":
                onReceiveClientId(context, intent.getStringExtra("clientid"));
                break;
            case "message":
                onReceiveMessageData(context, new GTTransmitMessage(intent.getByteArrayExtra("payload")));
                break;
            case "online":
                onReceiveOnlineState(context, intent.getBooleanExtra("online", false));
                break;
            case "command":
                onReceiveCommandResult(context, new GTCmdMessage(intent.getIntExtra("command", 0)));
                break;
            case "arrived":
                onNotificationMessageArrived(context, new GTNotificationMessage(
                        intent.getStringExtra("title"), intent.getStringExtra("content")));
                break;
            case "clicked":
                onNotificationMessageClicked(context, new GTNotificationMessage(
                        intent.getStringExtra("title"), intent.getStringExtra("content")));
                break;
            default:
                break;
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
