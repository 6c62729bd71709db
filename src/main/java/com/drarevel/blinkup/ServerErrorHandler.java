package com.drarevel.blinkup;

/**
 * Receives the message of an error reported while preparing a BlinkUp, such as a failed enrol
 * token request.
 */
public interface ServerErrorHandler {

    void onError(String errorMessage);
}
