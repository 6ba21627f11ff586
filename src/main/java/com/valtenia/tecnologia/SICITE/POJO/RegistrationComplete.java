/*
 * Gson wrapper whose single flag comes from the key registration_completed.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationComplete implements Serializable {
    @SerializedName("registration_completed")
    public boolean RegisterCompleted;
}
