// Stand-in for com.apollographql.apollo.api.internal.ResponseReader (Apollo Android 2.x).
package com.apollographql.apollo.api.internal;

import com.apollographql.apollo.api.ResponseField;

import java.util.List;

public interface ResponseReader {
    /**
     * Apollo's reader also reads numbers, fragments and conditional fields.
     */
    String readString(ResponseField field);

    Boolean readBoolean(ResponseField field);

    <T> T readObject(ResponseField field, ObjectReader<T> objectReader);

    <T> List<T> readList(ResponseField field, ListReader<T> listReader);

    <T> T readCustomType(ResponseField.CustomTypeField field);

    interface ObjectReader<T> {
        T read(ResponseReader reader);
    }

    interface ListReader<T> {
        T read(ListItemReader reader);
    }

    interface ListItemReader {
        <T> T readObject(ObjectReader<T> objectReader);
    }
}
