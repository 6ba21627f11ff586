/*
 * Serializable pair of a numeric id and a name.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import java.io.Serializable;

public class EntranceType implements Serializable {

    public int id;
    public String name;

}
