package com.drarevel.blinkup;

/**
 * Result of an enrol token request: the plan and token on success, or an error message.
 */
public interface TokenAcquireCallback {

    void onSuccess(String planId, String tokenId);

    void onError(String errorMessage);
}
