/*
 * Reads the synced device list from a single Payload object. A null payload gives a new empty
 * list, while a payload without devices returns null.
 */
package io.belvetia.service.response;

import io.belvetia.models.Device;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response for syncing.
 */

public class SyncResponse extends BaseResponse implements Serializable {
    private Payload data;

    public ArrayList<Device> devices() {
        if(data == null) {
            return new ArrayList<>();
        }

        return data.devices;
    }
}
