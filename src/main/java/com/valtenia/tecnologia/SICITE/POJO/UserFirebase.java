/*
 * Chat user record read by Jackson, ignoring unknown keys, with two factories that build it from a
 * Usuario. Neither factory sets id, conversation or lastMessage, so those stay null.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserFirebase implements Serializable {
    public String id;
    public String username;
    public String email;
    public String photo;

    public String token;

    public String conversation;
    public MessageFirebase lastMessage;

    /**
     * Uses the user's real Email and the given token as is.
     */
    public static UserFirebase Create(Usuario user, String firebaseToken) {
        UserFirebase f = new UserFirebase();
        f.username = user.Nome;
        f.email = user.Email;
        // Falls back to "picture.jpg" when AvatarThumb is null or empty, so photo is never null or
        // empty.
        f.photo = user.AvatarThumb != null && !user.AvatarThumb.isEmpty() ? user.AvatarThumb : "picture.jpg";
        f.token = firebaseToken;
        return f;
    }

    public static UserFirebase Create(Usuario user) {
        UserFirebase f = new UserFirebase();
        f.username = user.Nome;
        f.email = user.Nome + "@email.com";
        f.photo = user.AvatarThumb != null && !user.AvatarThumb.isEmpty() ? user.AvatarThumb : "picture.jpg";
        // Falls back to "notoken" when FirebaseToken is null or empty, so token is never null or
        // empty.
        f.token = user.FirebaseToken != null && !user.FirebaseToken.isEmpty() ? user.FirebaseToken : "notoken";
        return f;
    }
}
