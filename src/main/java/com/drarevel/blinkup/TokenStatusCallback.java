package com.drarevel.blinkup;

import org.json.JSONObject;

/**
 * Final outcome of polling a setup token: the claimed token's details, an error, or a timeout.
 */
public interface TokenStatusCallback {

    void onSuccess(JSONObject json);

    void onError(String errorMessage);

    void onTimeout();
}
