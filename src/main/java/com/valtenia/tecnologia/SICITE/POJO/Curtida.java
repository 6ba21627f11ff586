/*
 * Like on a post, read by Gson from snake_case keys such as post_id and user_photo. Jackson's root
 * name "like" applies only when root wrapping is enabled.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonRootName(value = "like")
public class Curtida implements Serializable {

    @SerializedName("id")
    public int CurtidaId;
    @SerializedName("post_id")
    public int PostId;
    @SerializedName("user_name")
    public String Nome;
    @SerializedName("created_at")
    public String Data;
    @SerializedName("user_photo")
    public String Photo;

}
