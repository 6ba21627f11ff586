package com.valtenia.tecnologia.SICITE;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {

    public static final class permission {
        /**
         * Permission name is the application package followed by the permission suffix.
         */
        public static final String C2D_MESSAGE="com.valtenia.tecnologia.SICITE.permission.C2D_MESSAGE";
    }
}
