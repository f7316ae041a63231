// Stand-in for com.apollographql.apollo.api.internal.ResponseWriter (Apollo Android 2.x); it is also the shrunk writer f.c.a.j.u.p.
package com.apollographql.apollo.api.internal;

import com.apollographql.apollo.api.ResponseField;

public interface ResponseWriter extends f.c.a.j.u.p {
    void writeString(ResponseField field, String value);

    void writeCustom(ResponseField.CustomTypeField field, Object value);

    void writeObject(ResponseField field, ResponseFieldMarshaller marshaller);
}
