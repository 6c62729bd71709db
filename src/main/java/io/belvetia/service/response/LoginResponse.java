/*
 * Reads the authentication token from the first Payload of a login reply. It returns null when the
 * list is null or empty.
 */
package io.belvetia.service.response;

import java.util.ArrayList;

/**
 * Response information from logging in.
 */

public class LoginResponse extends BaseResponse {
    private ArrayList<Payload> data;

    public String token() {
        try {
            return data.get(0).authentication_token;
        } catch (Exception e) {
            return null;
        }
    }
}
