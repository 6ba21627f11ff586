/*
 * Declares the match-request endpoints: listing requests, sending one to another user, and
 * accepting or rejecting one by its match id, each with the caller's header map.
 */
package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Solicitacao;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Solicitacao_API {

    /**
     * GetMatches and GetMatchesAccepted hit the same URL and differ only in which boolean query
     * they send, pending or accepted.
     */
    @GET("users/matches.json")
    Call<List<Solicitacao>> GetMatches(@HeaderMap Map<String, String> headers,
                                       @Query("pending") boolean pending);

    /**
     * The target user's id travels as the matched_user_id query parameter, and the POST has no
     * body.
     */
    @POST("users/matches.json")
    Call<Solicitacao> Send(@HeaderMap Map<String, String> headers,
                           @Query("matched_user_id") int user_id);

    @PUT("users/matches/{match_id}/accept.json")
    Call<Solicitacao> Accept(@HeaderMap Map<String, String> headers,
                             @Path("match_id") int match_id);

    @DELETE("users/matches/{match_id}.json")
    Call<Solicitacao> Reject(@HeaderMap Map<String, String> headers,
                             @Path("match_id") int match_id);

    @GET("users/matches.json")
    Call<List<Solicitacao>> GetMatchesAccepted(@HeaderMap Map<String, String> headers,
                                       @Query("accepted") boolean accepted);
}
