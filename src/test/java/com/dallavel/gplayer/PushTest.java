/*
 * Checks the push-messaging callbacks by the lines they log under the "Logger" tag. The single
 * test first drains the main looper so queued startup work can log its registration token and
 * failure. It then starts the messaging service and calls its receive, deleted, sent, send-error
 * and new-token callbacks in turn, asserting one expected line for each.
 */
package com.dallavel.gplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

/**
 * Push on its stand-ins: registration fails (no push service) and every callback only logs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Compares whole messages, so a logged line with extra text around the expected one does not
     * count as a match.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registrationAndMessageCallbacksLog() {
        // Queued main-thread work runs only when the looper is idled. Without this the
        // registration lines would not have been logged yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("token:"));
        assertTrue(logged("onFailure:-1=no push service"));

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("hello"));
        service.a();
        service.a("sent-1");
        service.onSendError("sent-2", new IOException("offline"));
        service.b("fresh-token");
        assertTrue(logged("hello"));
        // The deleted-messages callback logs its event name with the service's TAG appended.
        assertTrue(logged("ON_DELETED_MSG " + MyFirebaseMessagingService.TAG));
        assertTrue(logged("ON_SEND_MSG sent-1"));
        // The send error is logged as a Bundle holding the exception message, so the expected text
        // follows Bundle's toString form.
        assertTrue(logged("ON_SEND_ERROR Bundle[{msg=offline}]"));
        assertTrue(logged("fresh-token"));
    }
}
