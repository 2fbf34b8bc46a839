// Stand-in for com.umeng.message.UmengMessageHandler: holds only the members this project calls; no message ever reaches it, and each member does nothing.
package com.umeng.message;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.message.entity.UMessage;

/**
 * Unlike the Umeng class, which builds and shows a notification for each message it handles, the
 * getters here answer null, 0 or false.
 */
public class UmengMessageHandler {

    public void setPrevMessage(UMessage msg) {
    }

    public void handleMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
        return null;
    }

    public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
        return null;
    }

    public boolean isInNoDisturbTime(Context context) {
        return false;
    }

    public int getNotificationDefaults(Context context, UMessage msg) {
        return 0;
    }

    public boolean startDownloadResourceService(Context context, UMessage msg) {
        return false;
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return 0;
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return null;
    }

    public Bitmap getBarImage(Context context, UMessage msg) {
        return null;
    }

    public Bitmap getExpandImage(Context context, UMessage msg) {
        return null;
    }

    public Uri getSound(Context context, UMessage msg) {
        return null;
    }

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
