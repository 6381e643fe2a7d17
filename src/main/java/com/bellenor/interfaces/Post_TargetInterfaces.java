/*
 * Setters with no getters, so the values leave the object only through serialization. Gson names
 * each JSON key after its field and by default drops null fields.
 */
package com.bellenor.interfaces;

/**
 * Request body for post_target.php: a goal's title and the days checked in so far, serialized by GsonUtil.objectToJson. Fields left unset stay null.
 */
public class Post_TargetInterfaces {

    private String secure_time;
    private String secure_key;
    private String device_id;
    private String uid;
    private String title;
    /**
     * day is text, so a count of days is passed in its string form, for example "3".
     */
    private String day;

    public void setSecure_time(String secure_time) {
        this.secure_time = secure_time;
    }

    public void setSecure_key(String secure_key) {
        this.secure_key = secure_key;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
