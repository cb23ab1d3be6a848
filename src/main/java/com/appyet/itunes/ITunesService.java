/*
 * Declares the Retrofit call for the iTunes Search API.
 */
package com.appyet.itunes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The iTunes Search API.
 */
public interface ITunesService {

    /**
     * media picks the kind of item searched, and term is the user's search text.
     */
    @GET("search")
    Call<ITunesSearchResponse> search(@Query("media") String media, @Query("term") String term);
}
