package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.RegistrationComplete;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Signin, Register and FacebookAuthentication send no header map. Every other call here carries
 * one. Profile paths with id 0 serve the authenticated account, and GetUserById takes any other
 * id. Retrofit leaves out a null name in GetUsers, so the query is then paged by page only.
 */
public interface Usuario_API {

    // SINGIN
    // ex: users/accounts/sign_in
    // ex: users/accounts/sign_in.json
    @POST("users/accounts/sign_in.json")
    Call<Authentication> Signin(@Body Usuario conta);

    // SINGUP
    // ex: users/accounts
    // ex: users/accounts.json
    @POST("users/accounts.json")
    Call<Authentication> Register(@Body Usuario conta);

    // PUT profiles MY
    // ex: users/profiles/0
    // ex: users/profiles/0.json
    @PUT("users/profiles/0.json")
    Call<Usuario> RegisterComplete(@HeaderMap Map<String, String> headers,
                                              @Body Usuario usuario);

    // GET user authenticated
    // ex: users/profiles/0.json
    @GET("users/profiles/0.json")
    Call<Usuario> GetUserAuthenticated(@HeaderMap Map<String, String> headers);

    // GET user by ID
    // ex: users/profiles/201.json
    @GET("users/profiles/{id}.json")
    Call<Usuario> GetUserById(@HeaderMap Map<String, String> headers,
                              @Path("id") int codigo);

    // GET account verify completed
    // ex: users/profiles/0/verify
    // ex: users/profiles/0/verify.json
    @GET("users/profiles/0/verify.json")
    Call<RegistrationComplete> VerifyCompleted(@HeaderMap Map<String, String> headers);

    // GET account exist by name
    // ex: users/profiles.json?name=Fulano
    // ex: users/profiles.json?page=5
    @GET("users/profiles.json")
    Call<List<Usuario>> GetUsers(@HeaderMap Map<String, String> headers,
                                 @Query("page") int page,
                                 @Query("name") String name);

    // GET account facebook authenticated
    // ex: users/accounts/external_token_authentication
    // ex: users/accounts/external_token_authentication.json
    @GET("users/accounts/external_token_authentication.json")
    Call<Authentication> FacebookAuthentication(@Query("token") String token,
                                                @Query("event_id")int idEvento);
}
