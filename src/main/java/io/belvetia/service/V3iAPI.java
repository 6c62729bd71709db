/*
 * Builds a dedicated Retrofit client for the local device at Constants.V3Device.DEVICE_URL and
 * exposes its three requests as unexecuted Calls. Each instance owns its own OkHttp client,
 * Retrofit and service.
 */
package io.belvetia.service;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.ResponseBody;

import io.belvetia.service.response.DeviceIdResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Converter;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Api for communication with V3 device
 */
public class V3iAPI {

    /**
     * Both fields are set once in the constructor and not replaced afterwards.
     */
    Retrofit retrofit;

    V3iService service;

    public V3iAPI() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Connecting may take up to 30 seconds, while each read or write waits at most 15.
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(15, TimeUnit.SECONDS);

        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.V3Device.DEVICE_URL)
                // A String reply, such as the board version's plain text file, is taken as it is.
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
                        // Returning null for any non-String type makes Retrofit try the next
                        // factory, so JSON replies such as DeviceIdResponse fall through to Gson.
                        // Listed after Gson, a String reply would be parsed as JSON.
                        return type == String.class ? (Converter<ResponseBody, String>) ResponseBody::string : null;
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        service = retrofit.create(V3iService.class);
    }

    @SuppressWarnings("SameParameterValue")
    public Call<String> getVersion() {
        return service.getBoardVersion();
    }

    public Call<DeviceIdResponse> getDeviceId() {
        return service.getDeviceId();
    }

    public Call<String> sendNetworkInfo(String ssid, String bssid, String security) {
        return service.sendNetworkName(ssid, bssid, security);
    }

}
