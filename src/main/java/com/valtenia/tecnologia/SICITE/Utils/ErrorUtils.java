package com.valtenia.tecnologia.SICITE.Utils;

import com.google.gson.Gson;
import com.valtenia.tecnologia.SICITE.POJO.APIError;

import retrofit2.Response;

public class ErrorUtils {

    /**
     * Reads the server's error body; a body that is not such JSON gives an APIError with the
     * HTTP status text.
     */
    public static APIError parseError(Response<?> response) {
        APIError error = null;
        try {
            error = new Gson().fromJson(response.errorBody().string(), APIError.class);
        } catch (Exception e) {
            // falls through to the status text
        }
        if (error == null || error.getError() == null) {
            error = new APIError();
            error.error = "Erro " + response.code() + ": " + response.message();
        }
        return error;
    }
}
