package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Ranking;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * GetMyRanking requests the fixed id 0 instead of passing a user id.
 */
public interface Ranking_API {

    // GET rankings
    // ex: users/rankings
    // ex: users/rankings.json
    @GET("users/rankings.json")
    Call<List<Ranking>> GetRanking(@HeaderMap Map<String, String> headers);

    // GET rankings Me
    // ex: users/rankings/0
    // ex: users/rankings/0.json
    @GET("users/rankings/0.json")
    Call<Ranking> GetMyRanking(@HeaderMap Map<String, String> headers);
}
