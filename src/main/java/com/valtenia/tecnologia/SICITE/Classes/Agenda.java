/*
 * Holds one schedule entry as Gson maps it from JSON: title, type, description, date and start and
 * end times kept as plain strings, place name and colour, attachment, favourite flag, owning user
 * id, and the speakers as a list of Palestrante. Being Serializable, it can go into Intent extras
 * or Bundles.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Agenda implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("title")
    public String Titulo;

    @SerializedName("schedule_type")
    public String Tipo;

    @SerializedName("description")
    public String Descricao;

    @SerializedName("date")
    public String Data;

    @SerializedName("start_time")
    public String HorarioInicio;

    @SerializedName("end_time")
    public String HorarioTermino;

    @SerializedName("place_name")
    public String Local;

    @SerializedName("place_color_hex")
    public String LocalColorHex;

    @SerializedName("attachment")
    public String Anexo;

    @SerializedName("favorite")
    public boolean Favorito;

    @SerializedName("user_id")
    public int UserId;

    @SerializedName("speakers")
    public List<Palestrante> Palestrantes;
}
