/*
 * Obtains an enrollment token from a server and then polls that token's status until it is
 * claimed, reports an error, times out or is cancelled. acquireEnrollToken sends planID with the
 * API key and keeps the returned token id in setupToken. The getTokenStatus overloads without a
 * token argument poll that value, so acquireEnrollToken must complete first. Each getTokenStatus
 * call builds a PollTokenStatusHandler that re-posts a POLL message to itself once a second while
 * the token is unclaimed. The controller and its handlers share the shouldPollTokenStatus flag:
 * cancelling clears it, and the next POLL message a handler sees stops that loop.
 */
package com.drarevel.blinkup;

import android.os.Handler;
import android.os.Message;

import com.drarevel.blinkup.retrofit.EnrollToken;
import com.drarevel.blinkup.retrofit.ImpOkHttpClient;
import com.drarevel.blinkup.retrofit.TokenStatus;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ImpController {

    /**
     * Package-visible and not assigned in this class, so whatever value it holds, possibly null,
     * is sent as the plan id in the enrollment request.
     */
    String planID = null;
    /**
     * Filled from the token_id of a successful enrollment response; the getTokenStatus overloads
     * without a token poll this value, which stays null until then.
     */
    String setupToken = null;
    /**
     * Kept from acquireEnrollToken so every later status poll authenticates with the same key.
     */
    String apiKey = null;

    private String baseUrl;
    /**
     * Passed to each ImpOkHttpClient along with the base URL; null when set through the
     * one-argument setBaseUrl.
     */
    private String[] pins;
    /**
     * Cleared by cancelTokenStatusPolling, then read and reset to true by the polling handler.
     */
    private Boolean shouldPollTokenStatus = true;

    public ImpController(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Drops any pins from an earlier two-argument call, so clients built afterwards get none.
        this.pins = null;
    }

    void setBaseUrl(String baseUrl, String[] pins) {
        this.baseUrl = baseUrl;
        this.pins = pins;
    }

    void acquireEnrollToken(String apiKey, final TokenAcquireCallback tokenAcquireCallback) {
        this.apiKey = apiKey;
        // Each call builds a fresh client, so the base URL and pins in effect at this moment are
        // the ones used.
        ImpOkHttpClient client = new ImpOkHttpClient(baseUrl, pins, apiKey);
        client.acquireEnrollToken(planID, new Callback<EnrollToken.EnrollTokenResponse>() {

            @Override
            public void onResponse(Call<EnrollToken.EnrollTokenResponse> call,
                                   Response<EnrollToken.EnrollTokenResponse> response) {
                if (response.isSuccessful()) {
                    EnrollToken.EnrollTokenResponse data = response.body();
                    if (data != null) {
                        // Stored before notifying, so a callback that immediately calls
                        // getTokenStatus(callback) polls this token.
                        setupToken = data.token_id;
                        tokenAcquireCallback.onSuccess(data.plan_id, data.token_id);
                    }
                } else {
                    // Only the HTTP status code is reported, e.g. "Server connection error: 404";
                    // the error body is not read.
                    tokenAcquireCallback.onError("Server connection error: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<EnrollToken.EnrollTokenResponse> call,
                                  Throwable t) {
                tokenAcquireCallback.onError(t.getMessage());
            }
        });
    }

    void getTokenStatus(TokenStatusCallback callback) {
        PollTokenStatusHandler handler = new PollTokenStatusHandler(this, baseUrl, pins, apiKey, callback);
        // A Handler created without a Looper argument is bound to the calling thread's Looper, so
        // this must be called on a thread that has one, and POLL messages are handled there.
        handler.sendMessage(handler.obtainMessage(PollTokenStatusHandler.POLL, setupToken));
    }

    void getTokenStatus(String token, TokenStatusCallback callback) {
        PollTokenStatusHandler handler = new PollTokenStatusHandler(this, baseUrl, pins, apiKey, callback);
        handler.sendMessage(handler.obtainMessage(PollTokenStatusHandler.POLL, token));
    }

    /**
     * Same as the default overload, but the caller chooses the timeout in milliseconds instead of
     * 60 s.
     */
    void getTokenStatus(TokenStatusCallback callback, long timeout) {
        PollTokenStatusHandler handler = new PollTokenStatusHandler(this, baseUrl, pins, apiKey, callback, timeout);
        handler.sendMessage(handler.obtainMessage(PollTokenStatusHandler.POLL, setupToken));
    }

    void getTokenStatus(String token, TokenStatusCallback callback, long timeout) {
        PollTokenStatusHandler handler = new PollTokenStatusHandler(this, baseUrl, pins, apiKey, callback, timeout);
        handler.sendMessage(handler.obtainMessage(PollTokenStatusHandler.POLL, token));
    }

    /**
     * Takes effect at the next POLL message, so a request already in flight still delivers its
     * result; onTimeout is not called after a cancel.
     */
    void cancelTokenStatusPolling() {
        synchronized (this) {
            shouldPollTokenStatus = false;
        }
    }

    /**
     * One handler per polling session; it owns its client, callback, timeout and start time, and
     * reaches the controller only for the shared cancel flag.
     */
    private static class PollTokenStatusHandler extends Handler {

        private static final int POLL = 0;
        private static final long TOKEN_STATUS_RETRY_PERIOD = 1000; // 1s
        private static final long DEFAULT_TIMEOUT = 60 * 1000; // 60s

        private final ImpController controller;
        private final ImpOkHttpClient client;
        private final TokenStatusCallback callback;
        private final long timeout;

        /**
         * Set once at construction, so the timeout is measured from here and includes the time of
         * every request, not just the delays between them.
         */
        private long startTime;

        // default timeout
        private PollTokenStatusHandler(ImpController controller, String baseUrl, String[] pins, String apiKey,
                                       TokenStatusCallback callback) {
            this(controller, baseUrl, pins, apiKey, callback, DEFAULT_TIMEOUT); // 60s
        }

        private PollTokenStatusHandler(ImpController controller, String baseUrl, String[] pins, String apiKey,
                                       TokenStatusCallback callback, long timeout) {
            this.controller = controller;
            client = new ImpOkHttpClient(baseUrl, pins, apiKey);
            this.callback = callback;
            this.timeout = timeout;
            startTime = System.currentTimeMillis();

            synchronized (this) {
                // A new session resets the flag, so a cancel made before this point does not stop
                // the new poll.
                controller.shouldPollTokenStatus = true;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POLL:
                    synchronized (this) {
                        // A cleared flag ends this session without calling any callback, and is
                        // reset so that the cancel consumes only one POLL message.
                        if (!controller.shouldPollTokenStatus) {
                            controller.shouldPollTokenStatus = true;
                            return;
                        }
                    }
                    // The token travels in the message object, so each re-posted POLL carries the
                    // same token.
                    String token = (String) msg.obj;
                    poll(token);
                    break;
                default:
                    break;
            }
        }

        private void poll(final String token) {
            client.getTokenStatus(token, new retrofit2.Callback<TokenStatus>() {

                @Override
                public void onResponse(Call<TokenStatus> call, Response<TokenStatus> response) {
                    if (response.isSuccessful()) {
                        TokenStatus status = response.body();
                        if (status == null) {
                            // A successful response with no body is treated like an unclaimed
                            // token and retried.
                            unclaimed(token);
                            return;
                        }

                        if ("error".equals(status.status)) {
                            // With code "E1" and message "bad" this yields "E1: bad"; with a null
                            // code just "bad"; with no error object or no message, an empty
                            // string.
                            String message = (status.error == null || status.error.message == null)
                                    ? "" : (status.error.code == null)
                                    ? status.error.message : status.error.code + ": " + status.error.message;
                            callback.onError(message);
                            return;
                        }

                        if ("claimed".equals(status.status)) {
                            callback.onSuccess(convert(status));
                            return;
                        }

                        // Any status other than error or claimed, including null, keeps polling
                        // until the timeout.
                        unclaimed(token);
                    } else {
                        try {
                            // A non-2xx response ends polling and reports the raw error body text.
                            callback.onError(response.errorBody().string());
                        } catch (IOException e) {
                            callback.onError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<TokenStatus> call, Throwable t) {
                    // A timeout reports the exception's class name,
                    // java.net.SocketTimeoutException, as the message, and other failures report
                    // their own message; both end polling with no retry.
                    if (t instanceof SocketTimeoutException) {
                        callback.onError(t.getClass().getName());
                    } else {
                        callback.onError(t.getMessage());
                    }
                }
            });
        }

        private void unclaimed(String token) {
            // Example with the 60 s default: at 59.5 s elapsed another POLL is posted 1 s later;
            // once a check finds 60 s or more elapsed, onTimeout fires instead.
            if (System.currentTimeMillis() - startTime < timeout) {
                sendMessageDelayed(obtainMessage(POLL, token), TOKEN_STATUS_RETRY_PERIOD);
            } else {
                callback.onTimeout();
            }
        }

        /**
         * Builds the claim result: device_id is written under both impee_id and device_id,
         * token_id under id, and null fields are left out.
         */
        private JSONObject convert(TokenStatus status) {
            JSONObject json = new JSONObject();
            putString(json, "agent_url", status.agent_url);
            putString(json, "claimed_at", status.claimed_at);
            putString(json, "created_at", status.created_at);
            putString(json, "id", status.token_id);
            putString(json, "impee_id", status.device_id);
            putString(json, "plan_id", status.plan_id);
            putString(json, "device_id", status.device_id);
            return json;
        }

        /**
         * Null values are skipped, so absent fields are simply missing from the result.
         */
        private void putString(JSONObject json, String name, String value) {
            if (value == null) {
                return;
            }
            try {
                json.put(name, value);
            } catch (JSONException ignore) {
            }
        }
    }
}
