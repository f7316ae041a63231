/*
 * An immutable GraphQL input value that pairs a user id with a display name. Instances are made
 * only through Builder, whose build() rejects a missing field. The marshaller writes the two
 * values under the input field names "id" and "name". Equality and the cached hash both use
 * exactly these two fields.
 */
package com.calrovo.model.input;

import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class IdNameInput implements InputType {
  @NotNull
  private final String userId;

  @NotNull
  private final String displayName;

  /**
   * Holds the cached hash; it is valid only once hashCodeMemoized is true, and transient keeps it
   * out of serialized form.
   */
  private transient volatile int hashCode;

  private transient volatile boolean hashCodeMemoized;

  /**
   * Package-private, so outside code goes through Builder, which is where the null checks happen.
   */
  IdNameInput(@NotNull String userId, @NotNull String displayName) {
    this.userId = userId;
    this.displayName = displayName;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof IdNameInput) {
      IdNameInput that = (IdNameInput) o;
      return this.userId.equals(that.userId) && this.displayName.equals(that.displayName);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computed on the first call and then reused. The fields are final, so two threads racing here
    // compute the same value, and the flag is set only after the value.
    if (!hashCodeMemoized) {
      int h = 1;
      h *= 1000003;
      h ^= userId.hashCode();
      h *= 1000003;
      h ^= displayName.hashCode();
      hashCode = h;
      hashCodeMemoized = true;
    }
    return hashCode;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // The id goes through writeCustom with the ID scalar type, and the name goes as a plain
        // string.
        writer.writeCustom("id", CustomType.ID, IdNameInput.this.userId);
        writer.writeString("name", IdNameInput.this.displayName);
      }
    };
  }

  public static final class Builder {
    private @NotNull String userId;

    private @NotNull String displayName;

    Builder() {
    }

    public Builder setUserId(@NotNull String userId) {
      this.userId = userId;
      return this;
    }

    public Builder setDisplayName(@NotNull String displayName) {
      this.displayName = displayName;
      return this;
    }

    public IdNameInput build() {
      // Throws when either setter was never called or was given null.
      Utils.checkNotNull(userId, "id == null");
      Utils.checkNotNull(displayName, "name == null");
      return new IdNameInput(userId, displayName);
    }
  }
}
