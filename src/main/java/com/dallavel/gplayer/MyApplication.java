/*
 * Sets up the whole process at startup. onCreate configures Umeng push, installs a process-wide
 * crash handler, starts a file watcher rooted at "/", touches the local database, initialises the
 * ad SDKs and a download callback, and finally logs every activity lifecycle change. The order is
 * fixed by onCreate: the crash handler is installed after push setup, so an exception thrown
 * inside initPush still reaches the previous default handler. The fileWatcher field keeps the
 * watcher referenced by the application object.
 */
package com.dallavel.gplayer;

import acr.browser.lightning.b.j;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.dallavel.gplayer.ads.AdInitializer;
import com.dallavel.gplayer.comm.DownloadHelper;
import com.dallavel.gplayer.comm.database.DatabaseHelper;
import com.dallavel.gplayer.comm.download.DownloadInfo;
import com.dallavel.gplayer.dialog.VideoLauncher;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import top.jaylin.mvparch.Logger;

import java.io.File;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private FileWatcher fileWatcher;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.isShowF = false;

        //友盟
        initPush();

        setUncaughtExceptionHandler();

        //监听文件更改
        startFileWatcher();

        //数据库
        initDatabase();

        //广告相关
        initAds();

        registerActivityCallbacks();
    }

    private void initPush() {
        UMConfigure.init(this, 1,
                "YOUR_UMENG_SECRET");

        PushAgent pushAgent = PushAgent.getInstance(this);
        // Registration is asynchronous and the device token arrives in onSuccess.
        // getRegistrationId below only reads whatever id is already stored, which on a first
        // launch may not be set yet.
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Logger.log("deviceToken:" + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.log("onFailure:" + code + "=" + message);
            }
        });
        String registrationId = pushAgent.getRegistrationId();
        Logger.log("token:" + registrationId);

        // Every override here only delegates to super, so message and notification behaviour stays
        // the SDK default. Each method is a hook where custom handling can be added.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void setPrevMessage(UMessage msg) {
                super.setPrevMessage(msg);
            }

            @Override
            public void handleMessage(Context context, UMessage msg) {
                super.handleMessage(context, msg);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                super.dealWithCustomMessage(context, msg);
            }

            @Override
            public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
                return super.getClickPendingIntent(context, msg);
            }

            @Override
            public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
                return super.getDismissPendingIntent(context, msg);
            }

            @Override
            public boolean isInNoDisturbTime(Context context) {
                return super.isInNoDisturbTime(context);
            }

            @Override
            public int getNotificationDefaults(Context context, UMessage msg) {
                return super.getNotificationDefaults(context, msg);
            }

            @Override
            public boolean startDownloadResourceService(Context context, UMessage msg) {
                return super.startDownloadResourceService(context, msg);
            }

            @Override
            public int getSmallIconId(Context context, UMessage msg) {
                return super.getSmallIconId(context, msg);
            }

            @Override
            public Bitmap getLargeIcon(Context context, UMessage msg) {
                return super.getLargeIcon(context, msg);
            }

            @Override
            public Bitmap getBarImage(Context context, UMessage msg) {
                return super.getBarImage(context, msg);
            }

            @Override
            public Bitmap getExpandImage(Context context, UMessage msg) {
                return super.getExpandImage(context, msg);
            }

            @Override
            public Uri getSound(Context context, UMessage msg) {
                return super.getSound(context, msg);
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                return super.getNotification(context, msg);
            }
        };
        pushAgent.setMessageHandler(messageHandler);
        // All overrides here call super, so taps on push notifications use the SDK's default
        // actions.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void handleMessage(Context context, UMessage msg) {
                super.handleMessage(context, msg);
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
            }

            @Override
            public void autoUpdate(Context context, UMessage msg) {
                super.autoUpdate(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    private void startFileWatcher() {
        // Kept in a field so the watcher stays referenced after this method returns. startWatching
        // must follow construction.
        fileWatcher = new FileWatcher("/", 3782);
        fileWatcher.startWatching();
    }

    private void initDatabase() {
        // Version 2 is handed to DatabaseHelper. The writable database is opened once on a new
        // thread and closed right away, so this first open happens off the main thread.
        int version = 2;
        DatabaseHelper helper = new DatabaseHelper(this, "data.db", null, version);
        new Thread(() -> closeDatabase(helper)).start();
    }

    private static void closeDatabase(DatabaseHelper helper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.close();
    }

    private void initAds() {
        AdInitializer.initAds(this);
        new j().a(this);
        // The callback receives a DownloadInfo and passes it to playDownloadedFile.
        DownloadHelper.init(this, info -> playDownloadedFile(info));
    }

    private void playDownloadedFile(DownloadInfo info) {
        boolean isAudio = info.mimeType.startsWith("audio");
        VideoLauncher.playPath(getApplicationContext(), 1, info.name, Uri.fromFile(new File(info.videoSavePath)).toString(), info.videoSavePath, isAudio);
    }

    private void setUncaughtExceptionHandler() {
        // Replaces the default handler for every thread. The previously installed handler is not
        // stored or called.
        Thread.setDefaultUncaughtExceptionHandler(MyApplication::handleUncaughtException);
    }

    private static void handleUncaughtException(Thread thread, Throwable ex) {
        Logger.log("uncaughtException: " + ex);

        // Only a crash on the thread named "main" ends the process. For any other thread the
        // exception is just logged and the process keeps running without that thread.
        // System.exit(100) runs only if killProcess returns.
        boolean inMainThread = thread.getName().equals("main");
        if (inMainThread) {
            Process.killProcess(Process.myPid());
            System.exit(100);
        }
    }

    /**
     * Logs each lifecycle step of every activity in the process, together with its component name.
     */
    public void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger.log("onActivityCreated:" + activity.getComponentName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.log("onActivityStarted:" + activity.getComponentName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.log("onActivityResumed" + activity.getComponentName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.log("onActivityPaused" + activity.getComponentName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.log("onActivityStopped" + activity.getComponentName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Logger.log("onActivitySaveInstanceState" + activity.getComponentName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.log("onActivityDestroyed" + activity.getComponentName());
            }
        });
    }
}
