/*
 * Chat message record with sender and receiver IDs and tokens, sender name, type, text, long date
 * and read flag. Jackson ignores unknown keys.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageFirebase implements Serializable {
    public String fromId;
    public String toId;

    public String fromToken;
    public String toToken;

    public String fromName;

    public String type;
    public String text;
    public long date;

    public boolean read;
}
