/*
 * Declares the Retrofit call for Feedly's feed search over the service's base URL.
 */
package com.appyet.feedly;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Feedly's feed search.
 */
public interface FeedlyService {

    /**
     * Both values go into the query string; count is sent as text.
     */
    @GET("v3/search/feeds")
    Call<FeedlySearchResponse> search(@Query("query") String query, @Query("count") String count);
}
