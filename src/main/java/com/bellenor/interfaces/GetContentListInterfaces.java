/*
 * Holds the string parameters of a request as a plain bean with one getter and setter per field.
 * ADActivity fills secure_time, secure_key and device_id and passes the object to
 * GsonUtil.objectToJson to build the body sent to get_version.php. Any field that is not set stays
 * null.
 */
package com.bellenor.interfaces;

public class GetContentListInterfaces {

    private String from_id;
    private String author_id;
    private String tid;
    private String tag_id;
    private String uid;
    private String nid;
    /**
     * Set from ContactUtil.getTime as a decimal string. It must parse as an int, because
     * secure_key is derived from its Integer.parseInt value.
     */
    private String secure_time;
    /**
     * Computed by ContactUtil.getEncoded from the secure_time value, so both fields must be set
     * from the same time.
     */
    private String secure_key;
    private String device_id;
    private String number;
    private String from_nid;

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getSecure_time() {
        return secure_time;
    }

    public void setSecure_time(String secure_time) {
        this.secure_time = secure_time;
    }

    public String getSecure_key() {
        return secure_key;
    }

    public void setSecure_key(String secure_key) {
        this.secure_key = secure_key;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFrom_nid() {
        return from_nid;
    }

    public void setFrom_nid(String from_nid) {
        this.from_nid = from_nid;
    }
}
