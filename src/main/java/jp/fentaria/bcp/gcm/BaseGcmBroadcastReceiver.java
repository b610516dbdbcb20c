/*
 * Forwards each received broadcast to MyFirebaseMessagingService by starting it with an explicit
 * intent that carries the broadcast's extras.
 */
package jp.fentaria.bcp.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.fentaria.bcp.service.MyFirebaseMessagingService;

/**
 * プッシュの受信口。com.google.android.c2dm.intent.RECEIVEのデータをMyFirebaseMessagingServiceへ渡す
 */
public class BaseGcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, MyFirebaseMessagingService.class);
        // Only the extras are copied, not the action, so the service gets the payload fields and
        // is reached by its class name.
        service.putExtras(intent);
        context.startService(service);
    }
}
