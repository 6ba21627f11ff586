package com.valtenia.tecnologia.SICITE.Classes;

import java.util.Date;

/**
 * Holds a message text, its sender and a Date behind getters and setters. With no Gson key
 * annotations, Gson would use the field names Texto, Sender and Data as JSON keys.
 */
public class Mensagem {

    private String Texto;

    public String getTexto() {
        return Texto;
    }

    public void setTexto(String texto) {
        Texto = texto;
    }

    private String Sender;

    public String getSender() {
        return Sender;
    }

    public void setSender(String sender) {
        Sender = sender;
    }

    private Date Data;

    public Date getData() {
        return Data;
    }

    public void setData(Date data) {
        Data = data;
    }
}
