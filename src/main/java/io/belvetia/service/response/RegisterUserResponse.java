/*
 * Reads the new User directly from a list of User objects. A null list gives a new User; a
 * non-null list needs at least one entry for get(0).
 */
package io.belvetia.service.response;

import io.belvetia.models.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response when registering a new user
 */

public class RegisterUserResponse extends BaseResponse implements Serializable {
    private ArrayList<User> data;

    public User user() {
        if (data == null) {
            return new User();
        }
        return data.get(0);
    }

}
