/*
 * Java reply with a code, a message and a Body holding a name and an image name. Only getters are
 * offered, so no code outside the class sets these fields.
 */
package com.pelnevex.pojo;

public class EditProfileResponse {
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
        private String name;
        private String imageName;

        public String getName() {
            return name;
        }

        public String getImageName() {
            return imageName;
        }
    }
}
