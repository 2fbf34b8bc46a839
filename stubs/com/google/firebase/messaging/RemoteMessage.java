// Stand-in for com.google.firebase.messaging.RemoteMessage: holds only the members this project calls.
package com.google.firebase.messaging;

/**
 * Wraps a body in a notification; null becomes empty text.
 */
public class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(String body) {
        notification = new Notification(body != null ? body : "");
    }

    public Notification a() {
        return notification;
    }

    public static class Notification {
        private final String text;

        Notification(String text) {
            this.text = text;
        }

        public String a() {
            return text;
        }
    }
}
