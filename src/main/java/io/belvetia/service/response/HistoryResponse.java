/*
 * Reads recent toggle events from a single Payload object. A null payload gives a new empty list,
 * while a payload lacking toggle_events returns null.
 */
package io.belvetia.service.response;

import io.belvetia.models.Event;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Retrieve recent history.
 */

public class HistoryResponse extends BaseResponse implements Serializable {
    private Payload data;

    public ArrayList<Event> events() {
        if(data == null) {
            return new ArrayList<>();
        }
        return data.toggle_events;
    }
}
