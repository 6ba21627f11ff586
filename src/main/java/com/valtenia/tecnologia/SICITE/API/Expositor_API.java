/*
 * Declares the exhibitor endpoints. GetExpositores returns exhibitors grouped into lists keyed by
 * string, with the grouping chosen by the orderby value, such as nome or categoria. GetExpositor
 * fetches one exhibitor by the id in the path. ReadQRCode posts a scanned code's id as a query
 * parameter, with no body, and returns a QRCode.
 */
package com.valtenia.tecnologia.SICITE.API;

import com.valtenia.tecnologia.SICITE.Classes.Expositor;
import com.valtenia.tecnologia.SICITE.Classes.QRCode;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Expositor_API {

    // Get Exhibitors list
    // ex: users/exhibitors.json?orderby=nome
    // ex: users/exhibitors.json?orderby=categoria
    @GET("users/exhibitors.json")
    Call<Map<String,List<Expositor>>> GetExpositores(@HeaderMap Map<String, String> headers,
                                             @Query("orderby") String orderBy);

    // GET Exhibitor
    // ex: users/exhibitors/1.json
    @GET("users/exhibitors/{id}.json")
    Call<Expositor> GetExpositor(@HeaderMap Map<String, String> headers,
                                             @Path("id") int codigo);

    // POST QR Code
    // ex: users/qrcodes?id=1
    @POST("users/qrcodes.json")
    Call<QRCode> ReadQRCode(@HeaderMap Map<String, String> headers,
                        @Query("id") String id);
}
