// Stand-in for com.apollographql.apollo.api.ResponseField (Apollo Android 2.x): a selected field, read by its response name.
package com.apollographql.apollo.api;

import java.util.List;
import java.util.Map;

public class ResponseField {
    public final String responseName;

    protected ResponseField(String responseName) {
        this.responseName = responseName;
    }

    /**
     * Each factory here keeps only the response name and drops the field name, arguments, optional
     * flag, conditions and scalar type, which Apollo's ResponseField keeps.
     */
    public static ResponseField forString(String responseName, String fieldName, Map<String, Object> arguments,
            boolean optional, List<?> conditions) {
        return new ResponseField(responseName);
    }

    public static ResponseField forBoolean(String responseName, String fieldName, Map<String, Object> arguments,
            boolean optional, List<?> conditions) {
        return new ResponseField(responseName);
    }

    public static CustomTypeField forCustomType(String responseName, String fieldName, Map<String, Object> arguments,
            boolean optional, ScalarType scalarType, List<?> conditions) {
        return new CustomTypeField(responseName);
    }

    public static ResponseField forObject(String responseName, String fieldName, Map<String, Object> arguments,
            boolean optional, List<?> conditions) {
        return new ResponseField(responseName);
    }

    public static ResponseField forList(String responseName, String fieldName, Map<String, Object> arguments,
            boolean optional, List<?> conditions) {
        return new ResponseField(responseName);
    }

    public static final class CustomTypeField extends ResponseField {
        CustomTypeField(String responseName) {
            super(responseName);
        }
    }
}
