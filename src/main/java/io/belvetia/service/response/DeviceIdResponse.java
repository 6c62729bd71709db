package io.belvetia.service.response;

/**
 * A response used to pass the blackbox id.
 */

public class DeviceIdResponse {
    public String deviceid;

    private DeviceIdResponse(String deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * Only this constructor is public; the deviceid one is private.
     */
    public DeviceIdResponse() {
    }


}
