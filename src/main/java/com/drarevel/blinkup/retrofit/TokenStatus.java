package com.drarevel.blinkup.retrofit;

/**
 * State of a setup token: status is "unclaimed", "claimed" or "error". The device fields are set
 * once a device has claimed the token.
 */
public class TokenStatus {

    public String status;
    public Error error;
    public String agent_url;
    public String claimed_at;
    public String created_at;
    public String token_id;
    public String plan_id;
    public String device_id;

    public static class Error {
        public String code;
        public String message;
    }
}
