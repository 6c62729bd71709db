package io.belvetia.service;

import android.content.Context;

import io.belvetia.App;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * The cloud API the app talks to.
 */
public class CurrentEnvironment {

    /**
     * The system property that holds the cloud API's base URL; by default the stand-in on this
     * machine.
     */
    public static final String CLOUD_URL = "belvetia.cloud.url";

    private static GarageioService serviceInstance;

    public static void initializeEnvironment(Context context) {
        serviceInstance = new Retrofit.Builder()
                .baseUrl(System.getProperty(CLOUD_URL, "http://127.0.0.1:8090/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GarageioService.class);
    }

    public static GarageioService getServiceInstance() {
        if (serviceInstance == null) {
            initializeEnvironment(App.getContext());
        }
        return serviceInstance;
    }

    public static boolean isProduction() {
        return "production".equals(Constants.environment);
    }
}
