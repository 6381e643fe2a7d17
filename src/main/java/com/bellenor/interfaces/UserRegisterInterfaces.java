/*
 * Setters only, with the field names as JSON keys and null fields dropped by default Gson. So a
 * type "1" registration built from mobile and password sends neither gender nor profession. The
 * tests register with the MD5 hex of a password, and a later login with the same hash succeeds.
 */
package com.bellenor.interfaces;

/**
 * Request body for user_register.php: type "1" registers mobile and password, type "2" saves the, serialized by GsonUtil.objectToJson. Fields left unset stay null.
 * profile of uid
 */
public class UserRegisterInterfaces {

    private String secure_time;
    private String secure_key;
    private String device_id;
    private String type;
    private String uid;
    private String mobile;
    private String password;
    private String gender;
    /**
     * In the tests, the student choice in the sex-and-work flow ends as profession "2".
     */
    private String profession;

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

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
