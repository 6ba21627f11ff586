/*
 * Report record whose fields Gson maps to id, reportable_id and reportable_type.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

@JsonRootName(value = "report")
public class Denuncia {

    @SerializedName(value = "id")
    public int Id;
    @SerializedName(value = "reportable_id")
    public int ReportableId;
    @SerializedName(value = "reportable_type")
    public String ReportableType;

    /**
     * Builds a post report with ReportableType "Post" and ReportableId set to the post; Id stays
     * 0, since it is never assigned.
     */
    public static Denuncia PostReport(int postId)
    {
        Denuncia denuncia = new Denuncia();
        denuncia.ReportableType = "Post";
        denuncia.ReportableId = postId;
        return denuncia;
    }
}
