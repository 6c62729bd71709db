/*
 * Reads the registered Device directly from a list of Device objects. A null list gives a new
 * Device; a non-null list needs at least one entry for get(0).
 */
package io.belvetia.service.response;

import io.belvetia.models.Device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response when registering a controller.
 */

public class RegisterBlackboxResponse extends BaseResponse implements Serializable {
    private ArrayList<Device> data;

    public Device device() {
        if (data == null) {
            return new Device();
        }
        return data.get(0);
    }
}
