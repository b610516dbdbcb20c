// Plain stand-in for Firebase messaging's RemoteMessage, needing no device services.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message: its data payload as key/value pairs.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
