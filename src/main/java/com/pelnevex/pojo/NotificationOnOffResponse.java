/*
 * Java reply with a text code, a message and a Body carrying an authorization key and a
 * notifications status string. All of these are read-only from outside through getters and null
 * when the reply omits them.
 */
package com.pelnevex.pojo;

public class NotificationOnOffResponse {
    private String code;
    private String message;
    private Body body;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String authorizationKey;
        private String notificationsStatus;

        public String getAuthorizationKey() {
            return authorizationKey;
        }

        public String getNotificationsStatus() {
            return notificationsStatus;
        }
    }
}
