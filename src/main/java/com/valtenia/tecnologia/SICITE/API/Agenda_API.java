/*
 * Declares the Retrofit endpoints for the event schedule. Three overloads of GetAllAgenda hit the
 * same users/schedules.json path and differ only in their query parameters and in how deeply the
 * returned map nests. AddFavorite and RemoveFavorite mark or unmark one item by its id. Every call
 * takes the request headers as a map, which Retrofit adds to the request.
 */
package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Agenda;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Agenda_API {

    // GET schedule
    // ex: users/schedules
    @GET("users/schedules.json")
    Call<LinkedHashMap<String,List<Agenda>>> GetAllAgenda(@HeaderMap Map<String, String> headers);

    // GET schedule favorites
    // ex: users/schedules
    @GET("users/schedules.json")
    Call<LinkedHashMap<String,List<Agenda>>> GetAllAgenda(@HeaderMap Map<String, String> headers,
                                               @Query("favorite") boolean favoritos);

    // GET schedule per categories or search
    // ex: users/schedules.json
    // ex: users/schedules.json?search="chave"
    @GET("users/schedules.json")
    Call<LinkedHashMap<String,LinkedHashMap<String,List<Agenda>>>> GetAllAgenda(@HeaderMap Map<String, String> headers,
                                               @Query("category") boolean categoria,
                                               @Query("search") String chave);

    /**
     * PUT and DELETE share one URL, so the HTTP method alone decides whether the item is added to
     * or removed from favorites.
     */
    @PUT("users/schedules/{agendaId}.json")
    Call<Agenda> AddFavorite(@HeaderMap Map<String, String> headers,
                             @Path("agendaId") int id
    );

    @DELETE("users/schedules/{agendaId}.json")
    Call<Agenda> RemoveFavorite(@HeaderMap Map<String, String> headers,
                                @Path("agendaId") int id
    );
}
