package com.fenvara.ipark.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's endpoints; both take a JSON body.
 */
public interface IParkApi {
    @POST("feedback")
    Call<ResponseBody> feedback(@Body IParkFeedback feedback);

    @POST("log")
    Call<ResponseBody> log(@Body IParkLog log);
}
