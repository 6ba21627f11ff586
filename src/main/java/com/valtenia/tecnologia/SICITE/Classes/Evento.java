/*
 * Holds the event's name, about text and map value, which Gson reads from the name, about and map
 * keys.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Evento implements Serializable {

    @SerializedName("name")
    public String Nome;

    @SerializedName("about")
    public String Sobre;

    @SerializedName("map")
    public String Mapa;
}
