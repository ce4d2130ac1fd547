/*
 * Retrofit interface for a single PUT to a full URL given on each call, with the headers and raw
 * body supplied by the caller.
 */
package com.dravanex.checklist.onedrive;

import okhttp3.RequestBody;

import retrofit2.http.Url;

import java.util.Map;

public interface UploadApi {
    @retrofit2.http.PUT
    retrofit2.Call<StackTraceUtils> upload(@Url String url, @retrofit2.http.HeaderMap Map<String, String> header, @retrofit2.http.Body RequestBody content);
}
