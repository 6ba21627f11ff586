/*
 * Answer body holding choice_id as a String under root "answer".
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "answer")
public class Resposta {
    public String choice_id;
}
