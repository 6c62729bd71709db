package com.drarevel.blinkup.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Talks to the BlinkUp cloud. The API key goes as the user name of HTTP basic auth, and the pins,
 * when given, are pinned to the base URL's host.
 */
public class ImpOkHttpClient {

    private final ImpService service;

    public ImpOkHttpClient(String baseUrl, String[] pins, final String apiKey) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);

        // Polling may run before any key was given, and then no auth header is sent.
        if (apiKey != null) {
            final String credentials = Credentials.basic(apiKey, "");
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", credentials)
                    .build()));
        }

        if (pins != null && pins.length > 0) {
            String host = HttpUrl.get(baseUrl).host();
            CertificatePinner.Builder pinner = new CertificatePinner.Builder();
            for (String pin : pins) {
                pinner.add(host, pin);
            }
            builder.certificatePinner(pinner.build());
        }

        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                // Callbacks come on the main thread, which Retrofit picks on Android only where it
                // recognises the VM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ImpService.class);
    }

    public void acquireEnrollToken(String planId, Callback<EnrollToken.EnrollTokenResponse> callback) {
        service.acquireEnrollToken(new EnrollToken(planId)).enqueue(callback);
    }

    public void getTokenStatus(String token, Callback<TokenStatus> callback) {
        service.getTokenStatus(token).enqueue(callback);
    }

    interface ImpService {

        @POST("enrollment/tokens")
        Call<EnrollToken.EnrollTokenResponse> acquireEnrollToken(@Body EnrollToken body);

        @GET("enrollment/tokens/{token_id}")
        Call<TokenStatus> getTokenStatus(@Path("token_id") String token);
    }
}
