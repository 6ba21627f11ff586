/*
 * Declares the quiz endpoints: GetAllQuiz lists quizzes, GetById fetches one quiz whose id is
 * passed as a string and placed in the path, and Answers posts a Resposta body and ignores the
 * reply body.
 */
package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Quiz;
import com.valtenia.tecnologia.SICITE.POJO.Resposta;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The Answers path begins with a slash, so it resolves from the host root rather than from the
 * base URL's path.
 */
public interface Quiz_API {

    // POST answer
    // ex: users/answers
    @POST("/users/answers.json")
    Call<Void> Answers(@HeaderMap Map<String, String> headers,
                         @Body Resposta answer);

    // GET quiz
    // ex: users/quizs
    @GET("users/quizs.json")
    Call<List<Quiz>> GetAllQuiz(@HeaderMap Map<String, String> headers);

    // GET quiz por id
    // ex: users/quizs/1
    @GET("users/quizs/{quiz_id}.json")
    Call<Quiz> GetById(@HeaderMap Map<String, String> headers,
                           @Path("quiz_id") String quiz_id);
}
