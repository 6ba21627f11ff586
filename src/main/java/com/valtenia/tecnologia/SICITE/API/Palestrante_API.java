/*
 * Declares a single endpoint that fetches the full list of speakers as a JSON array, sending the
 * caller's header map.
 */
package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Palestrante;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface Palestrante_API {

    // GET speakers
    // ex: users/speakers
    // ex: users/speakers.json
    @GET("users/speakers.json")
    Call<List<Palestrante>> GetAllPalestrantes(@HeaderMap Map<String, String> headers);
}
