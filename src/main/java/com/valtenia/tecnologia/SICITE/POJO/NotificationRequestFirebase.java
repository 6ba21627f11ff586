/*
 * Notification payload of title, body and type strings; Jackson ignores unknown keys.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationRequestFirebase {
    public String title;
    public String body;
    public String type;
}
