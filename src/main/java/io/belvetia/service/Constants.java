package io.belvetia.service;

import android.content.Context;

import io.belvetia.R;

public class Constants {

    /**
     * The environment this build talks to, shown after the version number.
     */
    public static final String environment = "development";

    public static class V3Device {
        /**
         * The v3 controller's local API: a setting, by default the stand-in on this machine.
         */
        public static final String DEVICE_URL = System.getProperty("belvetia.device.url", "http://127.0.0.1:8091/");
        public static final String ENDPOINTS_NETLIST = "netlist";
    }

    public static class DrareVel {
        /**
         * The key the BlinkUp cloud knows this app by.
         */
        public static final String API_KEY = "belvetia-blinkup-api-key";
    }

    public static class MelviNia {
        /**
         * The help desk the help screens open.
         */
        public static final String BEACON_ID = "belvetia-beacon";
    }

    /**
     * How a door is opened and closed. The name is what Persist and Settings store.
     */
    public enum DoorInteraction {
        SWIPE_DOOR("Swipe", R.string.door_interaction_swipe_description),
        TAP_DOOR("Tap", R.string.door_interaction_tap_description),
        PRESS_HOLD_DOOR("Press and hold", R.string.door_interaction_press_hold_description);

        private final String name;
        private final int descriptionId;
        private String description;

        DoorInteraction(String name, int descriptionId) {
            this.name = name;
            this.descriptionId = descriptionId;
        }

        /**
         * Loads the description in the user's language.
         */
        public void initialize(Context context) {
            description = context.getString(descriptionId);
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }

    public enum BottomSheetContext {
        UNKNOWN_DOOR_POSITION("unknown_door_position");

        public final String action;

        BottomSheetContext(String action) {
            this.action = action;
        }
    }
}
