/*
 * Describes one GraphQL query that fetches a single user, chosen by an optional userId variable,
 * with name, avatar and a nullable presence holding a nullable game and an update time. The nested
 * User, Presence and Game classes mirror that selection, and Data wraps the root user field. On a
 * response, DataMapper reads user through UserMapper, which hands presence to PresenceMapper and
 * that one hands game to GameMapper; each marshaller writes the same fields back in the same
 * order. Each class reads and writes through its own positional FIELDS array, so index order there
 * ties mapper, marshaller and query text together.
 */
package com.calrovo;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;
import com.calrovo.model.input.CustomType;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DashboardUserQuery implements Query<DashboardUserQuery.Data, DashboardUserQuery.Data, DashboardUserQuery.Variables> {
  /**
   * Minified once when the class loads. The selection here and the FIELDS arrays of User, Presence
   * and Game list the same fields, so a field added to one must be added to the others.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify("query DashboardUserQuery($userId: ID) {\n"
      + "  user(userId: $userId) {\n"
      + "    __typename\n"
      + "    id\n"
      + "    name\n"
      + "    avatar\n"
      + "    presence_2 {\n"
      + "      __typename\n"
      + "      game {\n"
      + "        __typename\n"
      + "        id\n"
      + "        name\n"
      + "      }\n"
      + "      updatedAt\n"
      + "    }\n"
      + "  }\n"
      + "}");

  /**
   * Its name() matches the operation name written inside QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "DashboardUserQuery";
    }
  };

  /**
   * Set once in the constructor; it supplies the userId input to both the value map and the
   * request marshaller.
   */
  private final Variables variables;

  /**
   * The Input wrapper itself must be non-null or checkNotNull fails with the given message; to
   * leave the variable out, pass an absent Input rather than null.
   */
  public DashboardUserQuery(@NotNull Input<String> userId) {
    Utils.checkNotNull(userId, "userId == null");
    variables = new Variables(userId);
  }

  @Override
  public String operationId() {
    // Fixed identifier of this operation, returned unchanged; composeRequestBody passes its flags
    // on to the composer, which decides how the identifier and the query text go into the request.
    return "3fc2c95d4cb638cb22e7e35978b5435c569318739229d398c1275d1e940729be";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Data wrapData(Data data) {
    return data;
  }

  @Override
  public Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.DataMapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @NotNull
  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Delegates body building to the library composer, passing this query so it can read the
    // operation id, document and variables.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Immutable value for the selected user; the four string fields are required, presence may be
   * null.
   */
  public static class User {
    /**
     * Positions are fixed: 0 is __typename, 1 the id read as the ID custom type, 2 name, 3 avatar,
     * 4 presence_2. The fourth argument marks a field optional, and only presence_2 is, matching
     * the nullable presence below.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.emptyList()),
      ResponseField.forString("avatar", "avatar", null, false, Collections.emptyList()),
      ResponseField.forObject("presence_2", "presence_2", null, true, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String id;

    @NotNull
    final String name;

    @NotNull
    final String avatar;

    /**
     * The Java name differs from the response field presence_2, which this value is read from and
     * written to through FIELDS[4].
     */
    @Nullable
    final Presence presence;

    /**
     * Caches for toString and hashCode; volatile makes a value written by one thread visible to
     * others, and transient keeps the caches out of Java serialization.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    /**
     * Set only after $hashCode is written, so a thread that sees true through this volatile flag
     * also sees the finished hash.
     */
    private transient volatile boolean $hashCodeMemoized;

    public User(@NotNull String typename, @NotNull String id, @NotNull String name,
        @NotNull String avatar, @Nullable Presence presence) {
      // A null required field fails here with the named message, so a User never holds null in
      // these four fields.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      this.avatar = Utils.checkNotNull(avatar, "avatar == null");
      this.presence = presence;
    }

    @NotNull
    public String getId() {
      return this.id;
    }

    @NotNull
    public String getName() {
      return this.name;
    }

    @NotNull
    public String getAvatar() {
      return this.avatar;
    }

    @Nullable
    public Presence getPresence() {
      return this.presence;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], User.this.typename);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], User.this.id);
          writer.writeString(FIELDS[2], User.this.name);
          writer.writeString(FIELDS[3], User.this.avatar);
          // A null presence is written as a null object instead of calling into a marshaller.
          writer.writeObject(FIELDS[4], User.this.presence != null ? User.this.presence.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call and then reused, which holds because every field is final.
      if ($toString == null) {
        $toString = "User{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "name=" + name + ", "
          + "avatar=" + avatar + ", "
          + "presence_2=" + presence
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User) {
        User that = (User) o;
        // presence is compared with a null check on either side, so two users that both lack
        // presence are equal when the other fields match.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.name.equals(that.name)
         && this.avatar.equals(that.avatar)
         && (this.presence == null ? that.presence == null : this.presence.equals(that.presence));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Computed once from the five fields in declaration order, with a null presence counting as
      // 0; reordering the steps would change every hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= avatar.hashCode();
        h *= 1000003;
        h ^= (presence == null) ? 0 : presence.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class UserMapper implements ResponseFieldMapper<User> {
      /**
       * One PresenceMapper is kept per UserMapper and reused for each presence read.
       */
      final Presence.PresenceMapper presenceFieldMapper = new Presence.PresenceMapper();

      @Override
      public User map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String name = reader.readString(FIELDS[2]);
        final String avatar = reader.readString(FIELDS[3]);
        // A null presence_2 in the response comes back as null, which the constructor accepts.
        final Presence presence = reader.readObject(FIELDS[4], new ResponseReader.ObjectReader<Presence>() {
          @Override
          public Presence read(ResponseReader reader) {
            return presenceFieldMapper.map(reader);
          }
        });
        return new User(typename, id, name, avatar, presence);
      }
    }
  }

  /**
   * Immutable presence value; game may be null, while typename and updatedAt are required.
   */
  public static class Presence {
    /**
     * Only index 1, game, is optional; updatedAt is read as a plain string rather than a custom
     * type.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forObject("game", "game", null, true, Collections.emptyList()),
      ResponseField.forString("updatedAt", "updatedAt", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @Nullable
    final Game game;

    @NotNull
    final String updatedAt;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * typename and updatedAt are checked for null here; game is stored as given.
     */
    public Presence(@NotNull String typename, @Nullable Game game, @NotNull String updatedAt) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.game = game;
      this.updatedAt = Utils.checkNotNull(updatedAt, "updatedAt == null");
    }

    @Nullable
    public Game getGame() {
      return this.game;
    }

    @NotNull
    public String getUpdatedAt() {
      return this.updatedAt;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], Presence.this.typename);
          writer.writeObject(FIELDS[1], Presence.this.game != null ? Presence.this.game.marshaller() : null);
          writer.writeString(FIELDS[2], Presence.this.updatedAt);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // The label uses the response field name Presence_2 rather than the class name.
        $toString = "Presence_2{"
          + "__typename=" + typename + ", "
          + "game=" + game + ", "
          + "updatedAt=" + updatedAt
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Presence) {
        Presence that = (Presence) o;
        return this.typename.equals(that.typename)
         && (this.game == null ? that.game == null : this.game.equals(that.game))
         && this.updatedAt.equals(that.updatedAt);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same scheme as User.hashCode over three fields, with a null game counting as 0.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (game == null) ? 0 : game.hashCode();
        h *= 1000003;
        h ^= updatedAt.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class PresenceMapper implements ResponseFieldMapper<Presence> {
      final Game.GameMapper gameFieldMapper = new Game.GameMapper();

      @Override
      public Presence map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        // game is read through gameFieldMapper; a null game in the response stays null.
        final Game game = reader.readObject(FIELDS[1], new ResponseReader.ObjectReader<Game>() {
          @Override
          public Game read(ResponseReader reader) {
            return gameFieldMapper.map(reader);
          }
        });
        final String updatedAt = reader.readString(FIELDS[2]);
        return new Presence(typename, game, updatedAt);
      }
    }
  }

  /**
   * Leaf of the selection with only required fields, so it needs no nested mapper.
   */
  public static class Game {
    /**
     * The id uses the ID custom type and is read and written as a String.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String id;

    @NotNull
    final String name;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Game(@NotNull String typename, @NotNull String id, @NotNull String name) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
    }

    @NotNull
    public String getId() {
      return this.id;
    }

    @NotNull
    public String getName() {
      return this.name;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], Game.this.typename);
          // FIELDS[1] is cast because writeCustom takes a CustomTypeField; the cast holds only
          // while index 1 stays the custom-type entry.
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], Game.this.id);
          writer.writeString(FIELDS[2], Game.this.name);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Game{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "name=" + name
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Game) {
        Game that = (Game) o;
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.name.equals(that.name);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads the three fields in FIELDS order; a null in any of them fails in the Game constructor.
     */
    public static final class GameMapper implements ResponseFieldMapper<Game> {
      @Override
      public Game map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String name = reader.readString(FIELDS[2]);
        return new Game(typename, id, name);
      }
    }
  }

  /**
   * Holds the userId input; an absent input leaves the variable out entirely, while a defined one,
   * even with a null value, is included.
   */
  public static final class Variables extends Operation.Variables {
    private final Input<String> userId;

    /**
     * LinkedHashMap keeps insertion order; transient keeps it out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(Input<String> userId) {
      this.userId = userId;
      // Only a defined Input adds userId, so valueMap stays empty when the input was absent.
      if (userId.defined) {
        this.valueMap.put("userId", userId.value);
      }
    }

    @Override
    public Map<String, Object> valueMap() {
      // Callers get a read-only view of the backing map.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Mirrors the value-map rule: userId is written only when defined, and then as the ID
          // custom type.
          if (userId.defined) {
            writer.writeCustom("userId", CustomType.ID, userId.value != null ? userId.value : null);
          }
        }
      };
    }
  }

  /**
   * Root of the response; holds the required user field.
   */
  public static class Data implements Operation.Data {
    /**
     * The argument map binds the user field's userId argument to the query variable named userId,
     * marked with kind Variable; the field is not optional.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forObject("user", "user", new UnmodifiableMapBuilder<String, Object>(1)
              .put("userId", new UnmodifiableMapBuilder<String, Object>(2)
                      .put("kind", "Variable")
                      .put("variableName", "userId")
                      .build()).build()
          , false, Collections.emptyList())
    };

    @NotNull
    final User user;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull User user) {
      // A response without a user fails here, so getUser never returns null.
      this.user = Utils.checkNotNull(user, "user == null");
    }

    @NotNull
    public User getUser() {
      return this.user;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // user is required, so its marshaller is called without a null check, unlike presence in
          // User.
          writer.writeObject(FIELDS[0], Data.this.user.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "user=" + user
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return this.user.equals(that.user);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each step multiplies by 1000003 and XORs in a field hash, wrapping on int overflow. With a
      // user hash of 5: h = 1 * 1000003 = 1000003, then 1000003 ^ 5 = 1000006.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= user.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class DataMapper implements ResponseFieldMapper<Data> {
      final User.UserMapper userFieldMapper = new User.UserMapper();

      @Override
      public Data map(ResponseReader reader) {
        // Reads the user object and hands the nested reader to the UserMapper held by this mapper.
        final User user = reader.readObject(FIELDS[0], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userFieldMapper.map(reader);
          }
        });
        return new Data(user);
      }
    }
  }
}
