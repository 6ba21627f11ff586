/*
 * Declares the event endpoints: GetEvento reads the single event, GetTipoEntradas lists entrance
 * types, and EntradaUsuario posts a UserEntrance body and discards the reply. Each call sends the
 * caller's header map.
 */
package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Evento;
import com.valtenia.tecnologia.SICITE.POJO.EntranceType;
import com.valtenia.tecnologia.SICITE.POJO.UserEntrance;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The two paths that begin with a slash resolve against the host root, not against any path in the
 * Retrofit base URL, while users/events.json resolves relative to that base.
 */
public interface Evento_API {

    // GET event
    // ex: users/events
    // ex: users/events.json
    @GET("users/events.json")
    Call<Evento> GetEvento(@HeaderMap Map<String, String> headers);

    // GET entrance types
    // ex: users/entrance_types
    @GET("/users/entrance_types.json")
    Call<List<EntranceType>> GetTipoEntradas(@HeaderMap Map<String, String> headers);

    // POST user entrance
    // ex: users/user_entrances
    @POST("/users/user_entrances.json")
    Call<Void> EntradaUsuario(@HeaderMap Map<String, String> headers,
                                     @Body UserEntrance userEntrance);
}
