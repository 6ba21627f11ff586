/*
 * Record under root "user_entrance" pairing user_id with a nullable Integer entrance_type_id.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "user_entrance")
public class UserEntrance {
    public String user_id;
    public Integer entrance_type_id;
}
