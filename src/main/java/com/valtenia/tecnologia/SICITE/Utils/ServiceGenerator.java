package com.valtenia.tecnologia.SICITE.Utils;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the event's REST server. BASE_URL and FIREBASE_URL come from the
 * system properties "sicite.base_url" and "sicite.firebase_url", which default to this machine.
 */
public class ServiceGenerator {

    public static final int EVENT_ID = 1;

    public static final String BASE_URL = System.getProperty("sicite.base_url", "http://localhost:8089/");

    public static final String FIREBASE_URL = System.getProperty("sicite.firebase_url", "http://localhost:5000");

    public static Retrofit retrofit() {
        return retrofit(new Gson());
    }

    public static Retrofit retrofit(Class<?> rootClass) {
        return retrofit(getGson(rootClass));
    }

    private static Retrofit retrofit(Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * A Gson that writes objects of rootClass wrapped under its JsonRootName, as {"user": {...}},
     * and reads them plain.
     */
    public static Gson getGson(final Class<?> rootClass) {
        final JsonRootName root = rootClass.getAnnotation(JsonRootName.class);
        if (root == null)
            return new Gson();

        return new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                if (type.getRawType() != rootClass)
                    return null;
                final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        out.beginObject();
                        out.name(root.value());
                        delegate.write(out, value);
                        out.endObject();
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        return delegate.read(in);
                    }
                };
            }
        }).create();
    }

    /**
     * The stored e-mail and token of the signed-in account, which every call past sign-in sends.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        Authentication auth = UsuarioUtils.getUsuarioAutenticado(context);
        if (auth != null) {
            headers.put("X-User-Email", auth.Email);
            headers.put("X-User-Token", auth.Token);
        }
        return headers;
    }

    /**
     * Makes a link typed without its scheme, as "www.site.com", absolute.
     */
    public static String getUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://"))
            return url;
        return "http://" + url;
    }
}
