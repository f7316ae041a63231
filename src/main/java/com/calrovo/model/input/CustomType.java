package com.calrovo.model.input;

import com.apollographql.apollo.api.ScalarType;

/**
 * The custom scalars of the schema. ID is held as a String.
 */
public enum CustomType implements ScalarType {
  ID {
    @Override
    public String typeName() {
      return "ID";
    }

    @Override
    public String className() {
      return "java.lang.String";
    }
  }
}
