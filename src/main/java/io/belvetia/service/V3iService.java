/*
 * Declares the device's local endpoints: a plain-text version file, a form-encoded Wi-Fi
 * provisioning POST that returns raw text, and a JSON device query.
 */
package io.belvetia.service;

import io.belvetia.service.response.DeviceIdResponse;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * API Wrapper to communiate with V3i device
 */
public interface V3iService {

    @GET("param_product_version.txt")
    Call<String> getBoardVersion();

    @POST("provisioning")
    @FormUrlEncoded
    Call<String> sendNetworkName(@Field("wifi_ssid") String ssid, @Field("wifi_bssid") String bSsid, @Field("wifi_security") String security);

    @GET("device")
    Call<DeviceIdResponse> getDeviceId();
}
