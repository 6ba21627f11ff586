/*
 * Notification payload of plain strings, among them token, type, id, name, photo and mesage;
 * Jackson ignores unknown keys.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationChatFirebase  {

    public String token;

    public String type;
    public String id;
    public String name;
    public String photo;
    public String mesage;
}
