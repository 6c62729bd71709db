package io.belvetia.service.response;

/**
 * A response object that is used when no data is required.
 */

public class BaseResponse {
    public int code;
    public String datatype;
    public String message;
    public String request;
    public boolean success;
    public int timestamp;
    public String userid;

    /**
     * Reports only the success flag; code and message are not consulted.
     */
    public boolean succeeded() {
        return success;
    }
}
