/*
 * Declares the feed endpoints: creating, paging, deleting and reporting posts, and listing and
 * adding likes and comments. Likes and comments are looked up by the post_id query value. Creating
 * calls return the created object, and the two deletions return Void, so their body is discarded.
 * Some paths end in .json and some do not, and each is sent exactly as written.
 */
package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Comentario;
import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.POJO.Curtida;
import com.valtenia.tecnologia.SICITE.POJO.Denuncia;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * DeslikePost always targets the fixed path users/likes/0 and names the post only through post_id,
 * so the literal 0 stays in the URL whichever post is unliked. GetPosts is paged: page is sent as
 * a plain integer, and each further page needs its own call with the next number.
 */
public interface Publicacao_API {

    // LIKE post
    // ex: users/likes
    @POST("users/likes")
    Call<Curtida> LikePost(@HeaderMap Map<String, String> headers,
                           @Body Curtida like);

    // DESLIKE post
    // ex: users/likes?post_id=1
    @DELETE("users/likes/0")
    Call<Void> DeslikePost(@HeaderMap Map<String, String> headers,
                             @Query("post_id") int idPublicacao);

    // DELETE post
    // ex: users/posts/1
    @DELETE("users/posts/{postId}.json")
    Call<Void> DeletePost(@HeaderMap Map<String, String> headers,
                          @Path("postId") int idPublicacao);

    // Report post
    // ex: users/reports
    @POST("users/reports.json")
    Call<Denuncia> Report(@HeaderMap Map<String, String> headers,
                       @Body Denuncia denuncia);

    // GET Likes
    // ex: users/likes?post_id=1
    @GET("users/likes")
    Call<List<Curtida>> GetLikes(@HeaderMap Map<String, String> headers,
                           @Query("post_id") int idPublicacao);

    // GET Comments
    // ex: users/comments?post_id=1
    @GET("users/comments")
    Call<List<Comentario>> GetComments(@HeaderMap Map<String, String> headers,
                                @Query("post_id") int idPublicacao);

    // POST Comment
    // ex: users/comments
    @POST("users/comments")
    Call<Comentario> NewComment(@HeaderMap Map<String, String> headers,
                          @Body Comentario comment);

    // POST Post
    // ex: users/posts
    @POST("users/posts")
    Call<Publicacao> NewPost(@HeaderMap Map<String, String> headers,
                             @Body Publicacao post);

    // GET Post
    // ex: users/posts?page=1
    // ex: users/posts?page=2
    @GET("users/posts")
    Call<List<Publicacao>> GetPosts(@HeaderMap Map<String, String> headers,
                             @Query("page") int page);
}
