/*
 * Reads a door's users from a single Payload object. A null payload gives a new empty list, but a
 * payload without a users list returns null.
 */
package io.belvetia.service.response;

import io.belvetia.models.User;

import java.io.Serializable;
import java.util.ArrayList;

public class DoorUsersResponse extends BaseResponse implements Serializable {
    private Payload data;

    public ArrayList<User> users() {
        if(data == null) {
            return new ArrayList<>();
        }
        return data.users;
    }
}
