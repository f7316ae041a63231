// Stand-in for com.apollographql.apollo.api.internal.ResponseReader (Apollo Android 2.x); it is also the shrunk reader f.c.a.j.u.o.
package com.apollographql.apollo.api.internal;

import com.apollographql.apollo.api.ResponseField;

public interface ResponseReader extends f.c.a.j.u.o {
    String readString(ResponseField field);

    <T> T readCustomType(ResponseField.CustomTypeField field);

    <T> T readObject(ResponseField field, ObjectReader<T> objectReader);

    interface ObjectReader<T> {
        T read(ResponseReader reader);
    }
}
