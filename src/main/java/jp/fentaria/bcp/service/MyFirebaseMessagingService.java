/*
 * Turns incoming Firebase data messages into stored incidents and system notifications.
 * onMessageReceived pulls a push-type name and a JSON model from the message data, maps the name
 * to a PushType, and for an incident push hands the decoded model to onReceiveNotificationBuilder.
 * That method writes the incident to the local database, builds a tap intent that opens the
 * incident's detail screen, and posts a notification whose builder depends on the API level.
 * Parsing and dispatch errors are logged or swallowed rather than thrown out of the service.
 */
package jp.fentaria.bcp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.util.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.model.incident.IncidentModel;
import jp.fentaria.bcp.model.push.IncidentPushModel;
import jp.fentaria.bcp.model.push.PushType;
import jp.fentaria.bcp.ui.IncidentDetailActivity;
import jp.fentaria.bcp.util.JSON;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Context context = getApplicationContext();

        // Both start empty, so a missing key leaves an empty value instead of null.
        String push_type = "";
        String json_str = "";

        try {
            // The data map becomes one JSON object, its values kept as text.
            JSONObject obj = new JSONObject(message.getData());
            // A missing type key throws here and leaves push_type empty; the model has its own
            // try, so a missing model does not lose the type already read.
            push_type = (String) obj.get("GCMKEY_PUSHTYPE");

            try {
                json_str = obj.get("GCMKEY_MODEL").toString();
            } catch (Exception e ) {
            }
        } catch(Exception e){
            //JSONの変換に失敗
        }

        try {
            // An empty or unknown type name makes valueOf throw IllegalArgumentException, which
            // the catch below logs, and no notification is shown.
            PushType type = getType(push_type);
            switch (type) {
                case INCIDENT:
                    onReceiveNotificationBuilder(context, JSON.decode(json_str,IncidentPushModel.class));
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    void onReceiveNotificationBuilder(Context context, IncidentPushModel incidentPushModel) {
        // A failed database write is only logged, so the notification is still posted.
        IncidentDatabase database = new IncidentDatabase(context, DBType.ReadWrite);
        try {
            database.update(new IncidentModel[]{incidentPushModel.incident});
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }

        // Only the unique id is filled in; the other fields are null or zero, since the intent
        // only previews the incident by id.
        Incident incident = new Incident(
                incidentPushModel.incident.uniqueId, null, null, null, 0, null, null, null);
        Intent intent = IncidentDetailActivity.newIncidentPreviewIntent(context, incident, false, false);

        // FLAG_IMMUTABLE sets the mutability flag that API 31+ requires for every PendingIntent.
        // One request code per incident, so each notification keeps its own incident's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                incidentPushModel.incident.uniqueId.hashCode(),
                new Intent(intent),
                PendingIntent.FLAG_IMMUTABLE
        );
        int notifyIconId;

        // API 21 and later use the logo, older versions the status-bar icon.
        notifyIconId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.logo : R.drawable.ic_statusbar_s;

        // Three paths: API 26+ posts through a high-importance channel, API 17–25 uses
        // NotificationCompat without a channel, and older versions use the platform builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_NAME = getString(R.string.channel_name); // チャンネル名
                String CHANNEL_ID = getString(R.string.channel_id); // チャンネルのID

                NotificationChannel channel;

                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                // 通知時にバイブレーション
                channel.enableVibration(true);

                // Creating a channel that already exists with this ID does not fail, so this can
                // run on every push.
                notificationManager.createNotificationChannel(channel);
                // Every path reads the first mail; an incident with no mails throws here, and
                // onMessageReceived catches and logs it.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(notifyIconId)
                        .setContentTitle(incidentPushModel.incident.mails.get(0).title)
                        .setContentText(incidentPushModel.incident.mails.get(0).message)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setLights(Color.BLUE, 1000, 1000)
                        .setContentIntent(contentIntent)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setCategory("msg")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(incidentPushModel.incident.mails.get(0).message));
                // The ID is the current time cast to int, so each push posts a new notification
                // instead of replacing the previous one.
                notificationManager.notify((int) System.currentTimeMillis(), builder.build());
            } else {
                NotificationCompat.Builder builder;
                // Here the app name is the title and the first mail's title is the text, with the
                // full message shown when the big-text style is expanded.
                builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(notifyIconId)
                        .setContentTitle("BCPめ組")
                        .setContentText(incidentPushModel.incident.mails.get(0).title)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setLights(Color.BLUE, 1000, 1000)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
                bigTextStyle.setBigContentTitle(incidentPushModel.incident.mails.get(0).title);
                bigTextStyle.bigText(incidentPushModel.incident.mails.get(0).message);
                bigTextStyle.setSummaryText("BCPめ組");

                Notification notification = bigTextStyle.build();
                notificationManager.notify((int) System.currentTimeMillis(), notification);
            }
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle("BCPめ組");
            builder.setContentText(incidentPushModel.incident.mails.get(0).title);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            builder.setSmallIcon(notifyIconId);
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes the app's earlier notifications first, so on these versions only
            // the newest one stays visible.
            manager.cancelAll();
            manager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }

    /**
     * Returns null for null input; any other name must match a PushType constant exactly, or
     * valueOf throws IllegalArgumentException.
     */
    public static PushType getType(String str) {
        if(str == null){
            return null;
        }

        return PushType.valueOf(str);
    }
}
