/*
 * Chat room record whose unknown JSON keys Jackson skips instead of failing; User holds an
 * attached UserFirebase.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatRoomFirebase implements Serializable {
    public String chatRoomId;
    public double date;
    public String lastMessage;
    public String otherUserId;
    public String userId;

    public UserFirebase User;
}
