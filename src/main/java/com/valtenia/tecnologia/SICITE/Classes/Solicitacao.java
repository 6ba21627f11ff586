/*
 * Holds one request as Gson reads it: id, the requesting user as a nested Usuario, created_at as
 * raw text, and a numeric status. SolicitacaoAdapter renders the requester.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Solicitacao implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("user")
    public Usuario Solicitante;

    @SerializedName("created_at")
    public String DataSolicitacao;

    @SerializedName("status")
    public int Status;
}
