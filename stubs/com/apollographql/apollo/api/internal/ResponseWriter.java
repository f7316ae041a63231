// Stand-in for com.apollographql.apollo.api.internal.ResponseWriter (Apollo Android 2.x).
package com.apollographql.apollo.api.internal;

import com.apollographql.apollo.api.ResponseField;

import java.util.List;

public interface ResponseWriter {
    /**
     * Apollo's writer also writes numbers and fragments.
     */
    void writeString(ResponseField field, String value);

    void writeBoolean(ResponseField field, Boolean value);

    void writeCustom(ResponseField.CustomTypeField field, Object value);

    void writeObject(ResponseField field, ResponseFieldMarshaller marshaller);

    <T> void writeList(ResponseField field, List<T> values, ListWriter<T> listWriter);

    interface ListWriter<T> {
        void write(List<T> items, ListItemWriter listItemWriter);
    }

    interface ListItemWriter {
        void writeObject(ResponseFieldMarshaller marshaller);
    }
}
