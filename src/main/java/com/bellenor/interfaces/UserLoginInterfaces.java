/*
 * Setters only, with the field names as JSON keys. Default Gson drops nulls, so a type "2" request
 * built from just type and uid carries no mobile or password keys.
 */
package com.bellenor.interfaces;

/**
 * Request body for user_login.php: type "1" logs in with mobile and password, type "2" logs uid out, serialized by GsonUtil.objectToJson. Fields left unset stay null.
 */
public class UserLoginInterfaces {

    private String secure_time;
    private String secure_key;
    private String device_id;
    private String type;
    private String uid;
    private String mobile;
    /**
     * The tests log in by sending MyMd5.MD5 of the password text.
     */
    private String password;

    public void setSecure_time(String secure_time) {
        this.secure_time = secure_time;
    }

    public void setSecure_key(String secure_key) {
        this.secure_key = secure_key;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
