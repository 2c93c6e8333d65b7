/*
 * Handles incoming Firebase Cloud Messaging pushes for camera events. onMessageReceived uses the
 * process importance and the top task to decide whether the app is on screen. If it is not,
 * showNotification posts a system notification that opens IntroActivity with a GCMEntity. If it
 * is, the message goes to the current screen: sensor data is broadcast to the main or live-view
 * screen, and GcmAlert is launched. The static counter fcm_push_count is shared by all
 * notifications and advances once for each notification posted.
 */
package com.vallevan.player;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vallevan.player.models.GCMEntity;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  private static int fcm_push_count = 0; // also each notification's request code, so each keeps its own push

  @Override public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d("sjhong", "From: " + remoteMessage.getFrom());

    // The top task's activity shows which screen is visible; an empty task list or a missing top
    // activity leaves the package name empty, which counts as this app not showing.
    ActivityManager mActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
    ActivityManager.RunningTaskInfo foregroundTaskInfo =
        runningTasks.isEmpty() ? null : runningTasks.get(0);
    ComponentName componentInfo = foregroundTaskInfo == null ? null : foregroundTaskInfo.topActivity;
    String topActivityPackageName = componentInfo == null ? "" : componentInfo.getPackageName();
    // getMyMemoryState fills the object with this process's importance; only IMPORTANCE_FOREGROUND
    // counts as being in the foreground.
    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(processInfo);
    boolean inForeground =
        processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Log.d("sjhong", "Message data payload: " + remoteMessage.getData());
      Map<String, String> params = remoteMessage.getData();

      // Either condition sends the push to the notification tray. In the else branch componentInfo
      // cannot be null, since a null component gives an empty package name, which fails the
      // equality check.
      if (!inForeground || !topActivityPackageName.equals("com.vallevan.player")) {
        showNotification(remoteMessage.getData().get("mcnex_message"), remoteMessage.getData().get("cam_sn"), params.get("mac"));
      } else {
        String topActivityName = componentInfo.getClassName();
        // A push that arrives while a VideoViewer screen is on top is dropped: no alert, broadcast
        // or notification.
        if (topActivityName.contains("VideoViewer")) {
          return;
        }
        if (topActivityName.contains("LiveViewer") == true) {
          // The flag is set only when a LiveViewer screen is on top.
          MCApplication.getInstance().setGcmStatus(true);
        }

        // Only pushes that carry a mac key are treated as sensor updates. The receiver depends on
        // the top activity name, and any other screen gets no broadcast.
        if (params.get("mac") != null) {
          if ((topActivityName.contains("MainActivity")) == true) {
            sendIotSensorBroadcast(params, 0);
          } else if ((topActivityName.contains("LiveViewActivity"))) {
            sendIotSensorBroadcast(params, 1);
          }
        }
        // GCM Activity start 추가
        Intent i = new Intent(this, GcmAlert.class);
        // NEW_TASK is needed because the activity is started from a service. Every foreground push
        // not dropped above reaches this alert, including sensor pushes that were also broadcast.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("cam_sn", remoteMessage.getData().get("cam_sn"));
        i.putExtra("msg", remoteMessage.getData().get("mcnex_message"));
        startActivity(i);
      }
    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      Log.d("sjhong", "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }
  }

  /**
   * The counter is incremented before use, so the first notification uses 1 as both request code
   * and notification id. Distinct ids keep earlier notifications on screen instead of replacing
   * them.
   */
  private void showNotification(String msg, String cam_sn, String mac) {
    fcm_push_count++;
    Intent intent = new Intent(this, IntroActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    GCMEntity gcmEntity = new GCMEntity();
    gcmEntity.setSerialNumber(cam_sn);
    gcmEntity.setMessage(msg);
    gcmEntity.setIotMac(mac);
    intent.putExtra("gcm_entity", gcmEntity);
    // FLAG_ONE_SHOT lets this pending intent fire only once.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(this, fcm_push_count, intent, PendingIntent.FLAG_ONE_SHOT);
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // Posted on the vallevan_netcam channel; auto-cancel removes the notification when it is
    // tapped.
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(this, "vallevan_netcam").setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(msg)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notificationManager.notify(fcm_push_count, notificationBuilder.build());
  }

  /**
   * Type 0 selects the MainActivity action and any other value the LiveViewActivity action. Keys
   * missing from the push are put as null extras, and setPackage limits delivery to receivers in
   * this app.
   */
  private void sendIotSensorBroadcast(Map<String, String> params, int type) {
    Intent intent = null;
    if (type == 0) {
      intent = new Intent("com.vallevan.player.iot.action.IOTSenserReceive.MainActivity");
    } else {
      intent = new Intent("com.vallevan.player.iot.action.IOTSenserReceive.LiveViewActivity");
    }
    intent.putExtra("mac", params.get("mac"));
    intent.putExtra("update_time", params.get("update_time"));
    intent.putExtra("battery", params.get("battery"));
    intent.putExtra("value", params.get("value"));
    intent.putExtra("mcnex_message", params.get("mcnex_message"));
    intent.setPackage(getPackageName());
    this.sendBroadcast(intent);
  }

  private void scheduleJob() {
  }

  private void handleNow() {
  }
}
