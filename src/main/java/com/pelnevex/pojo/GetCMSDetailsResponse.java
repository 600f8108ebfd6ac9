/*
 * Java reply whose Body holds one content string. The code, message and body are read through
 * getters only and stay null when absent.
 */
package com.pelnevex.pojo;

public class GetCMSDetailsResponse {
    private Integer code;
    private String message;
    private Body body;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
