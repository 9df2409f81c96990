/*
 * Turns incoming Firebase data messages into a system notification that opens StartupActivity.
 * onMessageReceived passes any non-empty data map to sendNotification. sendNotification reads
 * message_id, user_id, type and message, attaches the ids as extras, and posts under notification
 * id 1, so each new notification replaces the previous one.
 */
package info.band.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = MyFcmListenerService.class.getSimpleName();

    /**
     * Values are parsed with Integer.valueOf, so a non-numeric id or type throws, and a "message"
     * entry is expected. For example, message_id "5" with type "2" opens with extras messageId 5
     * and type 2. user_id "7" without message_id posts nothing. A map with only "message" posts a
     * notification with no extras.
     */
    private void sendNotification(Map data) {
        Logger.debug("sendNotification");

        Intent intent = new Intent(this, StartupActivity.class);
        // Reuses an existing StartupActivity and clears the activities above it instead of
        // stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int messageId = 0;
        int userId = 0;
        if (data.containsKey("message_id")) messageId = Integer.valueOf(data.get("message_id").toString());
        if (data.containsKey("user_id")) userId = Integer.valueOf(data.get("user_id").toString());
        if (messageId > 0 && data.containsKey("type")) {
            intent.putExtra("messageId", messageId);
            intent.putExtra("type", Integer.valueOf(data.get("type").toString()));
        } else if (userId > 0) {
            // Notifications about a user without a message are not shown.
            return;
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification updates the extras of
        // the same pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel1");
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setLargeIcon(icon);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setAutoCancel(true);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message").toString()));
        builder.setContentText(data.get("message").toString());
        builder.setContentIntent(contentIntent);
        // Only a stored preference value of 1 adds the default effects.
        if (AppUtils.getIntPreference(getApplicationContext(), "PREFS", "NOTIFICATION_SOUND")==1) {
            Logger.debug("sendNotification Sound");
            builder.setDefaults(3);
        }
        if (notificationManager != null) {
            Logger.debug("sendNotification Notify");
            notificationManager.notify(1, builder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map data = message.getData();
        Logger.debugWithTag(TAG + "onMessageReceived.data", data.toString());
        // An empty data map is ignored.
        if (data.size() > 0) {
            sendNotification(data);
        }
    }
}
