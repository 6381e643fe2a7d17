/*
 * Every field is set in the constructor, and there are no setters. All seven arguments are
 * Strings, so the compiler can't catch two that are swapped in a call.
 */
package com.bellenor.interfaces;

/**
 * Request body for send_message.php: the code to send to mobile and the minutes it stays valid.
 */
public class SendMessageInterfaces {

    private String secure_time;
    private String secure_key;
    private String device_id;
    private String mobile;
    private String type;
    /**
     * Serialized under the key "code", which the account tests read back as exactly four digits.
     */
    private String code;
    private String minute;

    public SendMessageInterfaces(String secure_time, String secure_key, String device_id, String mobile,
            String type, String code, String minute) {
        this.secure_time = secure_time;
        this.secure_key = secure_key;
        this.device_id = device_id;
        this.mobile = mobile;
        this.type = type;
        this.code = code;
        this.minute = minute;
    }
}
