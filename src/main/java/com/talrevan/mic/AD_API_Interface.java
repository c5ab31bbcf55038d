/*
 * Retrofit service that GETs ad_information.json relative to the base URL, asking for JSON and
 * returning the raw body.
 */
package com.talrevan.mic;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public class AD_API_Interface {

    public interface ADInfoInterface {
        @GET("ad_information.json")
        @Headers("Accept: application/json")
        Call<ResponseBody> getAddInformation();
    }
}
