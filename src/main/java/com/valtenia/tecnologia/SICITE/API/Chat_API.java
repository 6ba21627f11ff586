/*
 * Declares two form-encoded POST chat endpoints: getChatId sends two user ids as user1 and user2,
 * and getAllChat lists users for one UserId; neither takes a header map.
 */
package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Usuario;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Chat_API {

    @FormUrlEncoded
    @POST("Mensagem/Get")
    Call<String> getChatId(@Field("user1") int user1,
                              @Field("user2") int user2);

    @FormUrlEncoded
    @POST("Mensagem/listChat")
    Call<List<Usuario>> getAllChat(@Field("UserId") int userId);
}
