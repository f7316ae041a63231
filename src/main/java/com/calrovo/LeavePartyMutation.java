/*
 * Describes one GraphQL mutation that sends a single required party ID and reads back the party
 * object the server returns. The constructor wraps the ID in Variables, whose marshaller writes it
 * as the custom ID type, and composeRequestBody passes the whole operation to the Apollo body
 * composer. On the way back, Data.DataMapper reads the leaveParty object and hands it to
 * LeavePartyMapper, which uses the Member, User and Game mappers in turn; each mapper reads its
 * fields by index from its class's static fields array. Each marshaller writes those same fields
 * in the same index order.
 */
package com.calrovo;

import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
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
import java.util.List;
import java.util.Map;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LeavePartyMutation implements Mutation {
  /**
   * The selection set here and the static fields arrays below must agree: each mapper reads only
   * the names listed in its array, so a field added to this text but not to an array is never read
   * into the value classes.
   */
  public static final String operationDocument = QueryDocumentMinifier.minify("mutation LeavePartyMutation($partyId: ID!) {\n" +
      "  leaveParty(partyId: $partyId) {\n" +
      "    __typename\n" +
      "    id\n" +
      "    channelId\n" +
      "    members {\n" +
      "      __typename\n" +
      "      user {\n" +
      "        __typename\n" +
      "        id\n" +
      "        name\n" +
      "        avatar\n" +
      "      }\n" +
      "      joinedAt\n" +
      "    }\n" +
      "    game {\n" +
      "      __typename\n" +
      "      id\n" +
      "      name\n" +
      "      icon\n" +
      "    }\n" +
      "  }\n" +
      "}");

  /**
   * The string returned here matches the operation name written inside operationDocument.
   */
  public static final OperationName operationName = new OperationName() {
    @Override public String name() {
      return "LeavePartyMutation";
    }
  };

  /**
   * Built once in the constructor and returned as-is by variables(); it holds the only input, the
   * party ID.
   */
  private final Variables variables;

  /**
   * partyId is required; Utils.checkNotNull rejects null before any Variables object is built.
   */
  public LeavePartyMutation(@NotNull String partyId) {
    Utils.checkNotNull(partyId, "partyId == null");
    variables = new Variables(partyId);
  }

  @Override
  public String queryDocument() {
    return operationDocument;
  }

  // operation id
  @Override
  public String operationId() {
    return "aed2a07d7a0e7364e385eb94e1107b6ffed5840c73c1e0377d76510c5dc5cc0d";
  }

  @Override
  public OperationName name() {
    return operationName;
  }

  @Override
  public Variables variables() {
    return variables;
  }

  @Override
  public Object wrapData(Operation.Data data) {

    // The typed overload's result is discarded and the original object is returned, so the data
    // comes back unchanged; an argument that is not a Data fails the cast with a
    // ClassCastException.
    wrapData((Data)data);
    return data;
  }

  /**
   * Identity: returns its argument unchanged.
   */
  public Data wrapData(Data data) {
    return data;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // Each call returns a new mapper, and each new mapper creates its own child mappers for the
    // nested objects.
    return new Data.DataMapper();
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // The two flags are passed straight to OperationRequestBodyComposer, which decides what goes
    // into the body; this method only supplies the operation and the scalar adapters.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  public static final class Variables extends Operation.Variables {
    /**
     * transient keeps the map out of Java serialization; partyId is also kept in its own field,
     * which the marshaller uses instead of this map.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final @NotNull String partyId;

    Variables(@NotNull String partyId) {
      this.partyId = partyId;
      // The map is filled only here, and valueMap() returns a read-only view, so callers cannot
      // add or change variables.
      this.valueMap.put("partyId", partyId);
    }

    @Override
    public Map<String, Object> valueMap() {
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Written as the custom ID type rather than a plain string, matching the ID! type
          // declared for $partyId in operationDocument.
          writer.writeCustom("partyId", CustomType.ID, partyId);
        }
      };
    }
  }

  public static class Data implements Operation.Data  {
    /**
     * Holds a single entry, the leaveParty object field; DataMapper reads it and the marshaller
     * writes it by index 0.
     */
    static final ResponseField[] fields;

    static {
      // Builds the argument map {"partyId": {"kind": "Variable", "variableName": "partyId"}}, so
      // the leaveParty argument refers to the $partyId variable instead of holding a literal
      // value.
      UnmodifiableMapBuilder argumentsBuilder = new UnmodifiableMapBuilder<>(1);
      UnmodifiableMapBuilder partyIdBuilder = new UnmodifiableMapBuilder<>(2);
      partyIdBuilder.put("kind", "Variable");
      partyIdBuilder.put("variableName", "partyId");
      argumentsBuilder.put("partyId", partyIdBuilder.build());
      // The false passed to forObject marks leaveParty as non-optional, which matches the null
      // check in the Data constructor.
      fields = new ResponseField[] {
        ResponseField.forObject("leaveParty", "leaveParty", argumentsBuilder.build(), false, Collections.emptyList())
      };
    }

    /**
     * Never null once constructed, because the constructor rejects null.
     */
    final @NotNull LeaveParty leaveParty;

    /**
     * Filled on the first toString call and reused afterwards; if two threads race, both build
     * equal strings from the same final fields.
     */
    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    /**
     * The flag separates "not computed yet" from a hash that happens to be zero; cachedHashCode is
     * written before this volatile flag, so a thread that sees true also sees the stored hash.
     */
    private transient volatile boolean hashCodeComputed;

    public Data(@NotNull LeaveParty leaveParty) {
      Utils.checkNotNull(leaveParty, "leaveParty == null");
      this.leaveParty = leaveParty;
    }

    public @NotNull LeaveParty leaveParty() {
      return leaveParty;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes leaveParty under fields[0] and leaves its nested fields to LeaveParty's own
          // marshaller.
          writer.writeObject(fields[0], leaveParty.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        cachedToString = "Data{"
          + "leaveParty=" + leaveParty
          + "}";
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Equality depends only on leaveParty; the cached string and hash are ignored.
        return this.leaveParty.equals(that.leaveParty);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeComputed) {
        // h becomes 1 × 1000003 = 1000003 and is then XORed with leaveParty's hash; for example, a
        // child hash of 5 gives 1000003 ^ 5 = 1000006.
        int h = 1;
        h *= 1000003;
        h ^= leaveParty.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class DataMapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per DataMapper and reused for every map call.
       */
      final LeaveParty.LeavePartyMapper leavePartyFieldMapper = new LeaveParty.LeavePartyMapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject calls the ObjectReader to build the nested LeaveParty from the reader
        // positioned on that object.
        final LeaveParty leaveParty = reader.readObject(fields[0], new ResponseReader.ObjectReader<LeaveParty>() {
          @Override
          public LeaveParty read(ResponseReader reader) {
            return leavePartyFieldMapper.map(reader);
          }
        });
        return new Data(leaveParty);
      }
    }
  }

  public static class LeaveParty {
    /**
     * The marshaller and the mapper both address these entries by index 0–4, so reordering them
     * shifts every read and write; only game is marked optional (true), and the rest are required.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forCustomType("channelId", "channelId", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forList("members", "members", null, false, Collections.emptyList()),
      ResponseField.forObject("game", "game", null, true, Collections.emptyList())
    };

    final @NotNull String typename;

    final @NotNull String id;

    final @NotNull String channelId;

    final @NotNull List<Member> members;

    /**
     * The only nullable field here: equals and hashCode check it for null, and the marshaller
     * writes null for it.
     */
    final @Nullable Game game;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * Each field except game is null-checked; members is stored as the list passed in.
     */
    public LeaveParty(@NotNull String typename, @NotNull String id, @NotNull String channelId,
                      @NotNull List<Member> members, @Nullable Game game) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(id, "id == null");
      this.id = id;
      Utils.checkNotNull(channelId, "channelId == null");
      this.channelId = channelId;
      Utils.checkNotNull(members, "members == null");
      this.members = members;
      this.game = game;
    }

    public @NotNull String id() {
      return id;
    }

    public @NotNull String channelId() {
      return channelId;
    }

    public @NotNull List<Member> members() {
      return members;
    }

    public @Nullable Game game() {
      return game;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          // The ID fields go through writeCustom, so id is written as the ID type
          // rather than a plain string.
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          writer.writeCustom((ResponseField.CustomTypeField) fields[2], channelId);
          // Each Member is written as a nested object through its own marshaller; the cast to
          // List<Member> holds because the list passed in is members.
          writer.writeList(fields[3], members, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Member item : (List<Member>) items) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
          // When game is null, a null marshaller is passed for fields[4].
          writer.writeObject(fields[4], game != null ? game.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        cachedToString = "LeaveParty{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "channelId=" + channelId + ", "
          + "members=" + members + ", "
          + "game=" + game
          + "}";
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof LeaveParty) {
        LeaveParty that = (LeaveParty) o;
        // Compares all five fields in declaration order, treating two null games as equal.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.channelId.equals(that.channelId)
         && this.members.equals(that.members)
         && ((this.game == null) ? (that.game == null) : this.game.equals(that.game));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeComputed) {
        // Same scheme as Data, repeated once per field: multiply by 1000003, then XOR with the
        // field's hash, letting int overflow wrap; a null game adds 0.
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= channelId.hashCode();
        h *= 1000003;
        h ^= members.hashCode();
        h *= 1000003;
        h ^= (game == null) ? 0 : game.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class LeavePartyMapper implements ResponseFieldMapper<LeaveParty> {
      /**
       * Both child mappers are created once per LeavePartyMapper and reused for every list element
       * and call.
       */
      final Member.Mapper memberFieldMapper = new Member.Mapper();

      final Game.Mapper gameFieldMapper = new Game.Mapper();

      @Override
      public LeaveParty map(ResponseReader reader) {
        // Values are read in the same index order as fields, and each id comes through
        // readCustomType for the ID type.
        final String __typename = reader.readString(fields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        final String channelId = reader.readCustomType((ResponseField.CustomTypeField) fields[2]);
        // The ListReader runs once for each element, and each element is read as an object by the
        // shared memberFieldMapper.
        final List<Member> members = reader.readList(fields[3], new ResponseReader.ListReader<Member>() {
          @Override
          public Member read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Member>() {
              @Override
              public Member read(ResponseReader reader) {
                return memberFieldMapper.map(reader);
              }
            });
          }
        });
        // game is declared optional in fields[4], and the LeaveParty constructor accepts null for
        // it.
        final Game game = reader.readObject(fields[4], new ResponseReader.ObjectReader<Game>() {
          @Override
          public Game read(ResponseReader reader) {
            return gameFieldMapper.map(reader);
          }
        });
        return new LeaveParty(__typename, id, channelId, members, game);
      }
    }
  }

  public static class Member {
    /**
     * All three fields are required; joinedAt is read and written as a plain string rather than a
     * custom type.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forObject("user", "user", null, false, Collections.emptyList()),
      ResponseField.forString("joinedAt", "joinedAt", null, false, Collections.emptyList())
    };

    final @NotNull String typename;

    /**
     * Never null: the constructor rejects null, and Mapper always reads it as a nested object.
     */
    final @NotNull User user;

    final @NotNull String joinedAt;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    public Member(@NotNull String typename, @NotNull User user, @NotNull String joinedAt) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(user, "user == null");
      this.user = user;
      Utils.checkNotNull(joinedAt, "joinedAt == null");
      this.joinedAt = joinedAt;
    }

    public @NotNull User user() {
      return user;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          // user is written as a nested object through User's own marshaller, between the two
          // string fields, in index order.
          writer.writeObject(fields[1], user.marshaller());
          writer.writeString(fields[2], joinedAt);
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        cachedToString = "Member{"
          + "__typename=" + typename + ", "
          + "user=" + user + ", "
          + "joinedAt=" + joinedAt
          + "}";
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Member) {
        Member that = (Member) o;
        // Compares typename, user and joinedAt; user equality goes on to compare all four of its
        // fields.
        return this.typename.equals(that.typename)
         && this.user.equals(that.user)
         && this.joinedAt.equals(that.joinedAt);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeComputed) {
        // For each field, multiply by 1000003 and XOR with its hash; all three fields are
        // non-null, so none is skipped.
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= user.hashCode();
        h *= 1000003;
        h ^= joinedAt.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Member> {
      /**
       * Created once per Member.Mapper and reused for every member read through it.
       */
      final User.Mapper userFieldMapper = new User.Mapper();

      @Override
      public Member map(ResponseReader reader) {
        final String __typename = reader.readString(fields[0]);
        final User user = reader.readObject(fields[1], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userFieldMapper.map(reader);
          }
        });
        // joinedAt is read after the nested user object, following the index order of fields.
        final String joinedAt = reader.readString(fields[2]);
        return new Member(__typename, user, joinedAt);
      }
    }
  }

  public static class User {
    /**
     * All four fields are required; only id uses the custom ID type, and name and avatar are plain
     * strings.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.emptyList()),
      ResponseField.forString("avatar", "avatar", null, false, Collections.emptyList())
    };

    final @NotNull String typename;

    final @NotNull String id;

    final @NotNull String name;

    final @NotNull String avatar;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    public User(@NotNull String typename, @NotNull String id, @NotNull String name,
                @NotNull String avatar) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(id, "id == null");
      this.id = id;
      Utils.checkNotNull(name, "name == null");
      this.name = name;
      Utils.checkNotNull(avatar, "avatar == null");
      this.avatar = avatar;
    }

    public @NotNull String id() {
      return id;
    }

    public @NotNull String name() {
      return name;
    }

    public @NotNull String avatar() {
      return avatar;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          // id is written as the custom ID type, matching the readCustomType call in Mapper.
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          writer.writeString(fields[2], name);
          writer.writeString(fields[3], avatar);
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        cachedToString = "User{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "name=" + name + ", "
          + "avatar=" + avatar
          + "}";
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User) {
        User that = (User) o;
        // All four fields are non-null, so they are compared directly without null checks.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.name.equals(that.name)
         && this.avatar.equals(that.avatar);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeComputed) {
        // Uses the same multiply-then-XOR steps over all four fields; none can be null.
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= avatar.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String __typename = reader.readString(fields[0]);
        // The cast is valid because fields[1] was built with forCustomType.
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        final String name = reader.readString(fields[2]);
        final String avatar = reader.readString(fields[3]);
        return new User(__typename, id, name, avatar);
      }
    }
  }

  public static class Game {
    /**
     * icon is the only optional entry (true); id uses the custom ID type.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.emptyList()),
      ResponseField.forString("icon", "icon", null, true, Collections.emptyList())
    };

    final @NotNull String typename;

    final @NotNull String id;

    final @NotNull String name;

    final @Nullable String icon;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    public Game(@NotNull String typename, @NotNull String id, @NotNull String name,
                @Nullable String icon) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(id, "id == null");
      this.id = id;
      Utils.checkNotNull(name, "name == null");
      this.name = name;
      // icon is not checked and may be null.
      this.icon = icon;
    }

    public @NotNull String id() {
      return id;
    }

    public @NotNull String name() {
      return name;
    }

    public @Nullable String icon() {
      return icon;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          writer.writeString(fields[2], name);
          // icon may be null here, in which case a null value is written for fields[3].
          writer.writeString(fields[3], icon);
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        cachedToString = "Game{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "name=" + name + ", "
          + "icon=" + icon
          + "}";
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Game) {
        Game that = (Game) o;
        // Compares the three required fields directly and icon null-safely.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.name.equals(that.name)
         && ((this.icon == null) ? (that.icon == null) : this.icon.equals(that.icon));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeComputed) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        // A null icon adds 0 to the hash, just as in equals, where two null icons count as equal.
        h ^= (icon == null) ? 0 : icon.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Game> {
      @Override
      public Game map(ResponseReader reader) {
        final String __typename = reader.readString(fields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        final String name = reader.readString(fields[2]);
        // icon may be null, and the Game constructor accepts null for it.
        final String icon = reader.readString(fields[3]);
        return new Game(__typename, id, name, icon);
      }
    }
  }
}
