package com.valtenia.tecnologia.SICITE.POJO;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An error body of the REST server: one message, a list of them, or both.
 */
public class APIError {

    @SerializedName("error")
    public String error;

    @SerializedName("errors")
    public List<String> errors;

    public String getError() {
        if (error == null && errors != null && !errors.isEmpty())
            return TextUtils.join("\n", errors);
        return error;
    }

    public List<String> getErrors() {
        return errors == null ? new ArrayList<String>() : errors;
    }

    public void ShowErrors(Context context) {
        Toast.makeText(context, getError(), Toast.LENGTH_LONG).show();
    }
}
