/*
 * Quiz notification payload read by Jackson, ignoring unknown keys.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationQuizFirebase {
    @JsonProperty(value = "title")
    public String title;
    @JsonProperty(value = "body")
    public String body;
    @JsonProperty(value = "type")
    public String type;
    /**
     * The JSON key quiz_id fills this field, kept as a String.
     */
    @JsonProperty(value = "quiz_id")
    public String id;
}
