/*
 * Builds one GraphQL mutation that joins a party by its ID, and turns the reply into immutable
 * Java objects. JoinPartyMutation holds the query text, the operation name and a Variables object
 * with the single partyId, and composeRequestBody passes all of these to the Apollo request
 * composer. On the reply, responseFieldMapper gives a DataMapper that reads the tree from the top
 * down: Data holds JoinParty, JoinParty holds a Party, Party holds a list of Member and an
 * optional Game, and each Member holds a User. Each nested model has a static FIELDS array whose
 * index order is shared by its mapper and its marshaller. Each model caches its toString and
 * hashCode after the first call.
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

public final class JoinPartyMutation implements Mutation<JoinPartyMutation.Data, JoinPartyMutation.Data, JoinPartyMutation.Variables> {
  /**
   * Minified once, when the class loads. The field names and nesting in this text mirror the
   * FIELDS arrays of the nested classes. If a field is added here without a matching ResponseField
   * and mapper step, its value in the reply is never read into a model.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
      "mutation JoinPartyMutation($partyId: ID!) {\n"
          + "  joinParty(partyId: $partyId) {\n"
          + "    __typename\n"
          + "    token\n"
          + "    party {\n"
          + "      __typename\n"
          + "      id\n"
          + "      channelId\n"
          + "      members {\n"
          + "        __typename\n"
          + "        user {\n"
          + "          __typename\n"
          + "          id\n"
          + "          name\n"
          + "          avatar\n"
          + "        }\n"
          + "        joinedAt\n"
          + "      }\n"
          + "      game {\n"
          + "        __typename\n"
          + "        id\n"
          + "        name\n"
          + "        icon\n"
          + "      }\n"
          + "    }\n"
          + "  }\n"
          + "}"
  );

  /**
   * One shared instance, returned by name(). Its string matches the name that follows "mutation"
   * in QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "JoinPartyMutation";
    }
  };

  /**
   * Built once in the constructor and never replaced, so every call to variables() returns the
   * same object.
   */
  private final JoinPartyMutation.Variables variables;

  /**
   * Rejects a null partyId before Variables is built. The Variables constructor does no check of
   * its own and relies on this one.
   */
  public JoinPartyMutation(@NotNull String partyId) {
    Utils.checkNotNull(partyId, "partyId == null");
    variables = new JoinPartyMutation.Variables(partyId);
  }

  // Persisted query id of this operation
  @Override
  public String operationId() {
    // The value is fixed and does not depend on the variables, so every instance of this mutation
    // reports the same id.
    return "514c90563a982cc0c41cd6715d0341c03ca9ca399a62ed511d4beedecd3e5430";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public JoinPartyMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // A new DataMapper is made on each call. It holds only child mappers and keeps no state from
    // one response to the next.
    return new Data.DataMapper();
  }

  @Override
  public JoinPartyMutation.Data wrapData(JoinPartyMutation.Data data) {
    // Returns the data unchanged, because this operation uses Data for both the raw and the
    // wrapped type parameter.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // The composer reads operationId, queryDocument, name and variables back from this object. The
    // two flags and scalarTypeAdapters are passed through unchanged, and the adapters are what
    // serialize the ID-typed partyId that Variables.marshaller writes.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Root of the reply. It holds the single joinParty object and is what responseFieldMapper
   * produces.
   */
  public static class Data implements Operation.Data {
    /**
     * Assigned in the static block below rather than inline, because the joinParty field needs an
     * arguments map built first.
     */
    static final ResponseField[] FIELDS;

    static {
      // joinParty(partyId: $partyId)
      UnmodifiableMapBuilder<String, Object> arguments = new UnmodifiableMapBuilder<>(1);
      // The argument is not a literal. Kind "Variable" with variableName "partyId" points at
      // $partyId in the document, so this name, the key in Variables and the name written in
      // Variables.marshaller() must agree. The sizes 1 and 2 equal the entry counts.
      UnmodifiableMapBuilder<String, Object> partyIdArgument = new UnmodifiableMapBuilder<>(2);
      partyIdArgument.put("kind", "Variable");
      partyIdArgument.put("variableName", "partyId");
      arguments.put("partyId", partyIdArgument.build());
      // The false flag marks joinParty as non-nullable, which matches the null check in the
      // constructor.
      FIELDS = new ResponseField[] {
          ResponseField.forObject("joinParty", "joinParty", arguments.build(), false, Collections.emptyList())
      };
    }

    /**
     * Non-null is enforced by the constructor. equals and hashCode dereference it without a guard.
     */
    @NotNull
    final JoinParty joinParty;

    /**
     * Cache for toString, filled on first use. volatile lets other threads see the value once it
     * is written. Two threads may both build it, but both get the same string because every field
     * it reads is final.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    /**
     * A separate flag is needed because 0 is a valid hash. Testing $hashCode == 0 alone would
     * recompute the hash each time the real result happened to be 0.
     */
    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull JoinParty joinParty) {
      this.joinParty = Utils.checkNotNull(joinParty, "joinParty == null");
    }

    public @NotNull JoinParty joinParty() {
      return this.joinParty;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes the single field at FIELDS[0] and hands the nested object to JoinParty's own
          // marshaller. This is the mirror of DataMapper.map.
          writer.writeObject(FIELDS[0], joinParty.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
            + "joinParty=" + joinParty
            + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof JoinPartyMutation.Data) {
        JoinPartyMutation.Data that = (JoinPartyMutation.Data) o;
        // Equality rests only on joinParty. Data has no other state, so this agrees with hashCode.
        return this.joinParty.equals(that.joinParty);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Hash trace: h starts at 1, multiplying gives 1000003, and XOR with joinParty's hash
        // gives the result. Where int multiplication overflows it wraps silently, which keeps the
        // result deterministic.
        int h = 1;
        h *= 1000003;
        h ^= joinParty.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class DataMapper implements ResponseFieldMapper<Data> {
      /**
       * Made once per DataMapper and reused for every map call. It has no mutable fields.
       */
      final JoinParty.JoinPartyMapper joinPartyFieldMapper = new JoinParty.JoinPartyMapper();

      @Override
      public Data map(ResponseReader reader) {
        // The anonymous ObjectReader runs on the nested joinParty object and passes it to the
        // JoinParty mapper. The result goes to the Data constructor, which throws on null.
        final JoinParty joinParty = reader.readObject(FIELDS[0], new ResponseReader.ObjectReader<JoinParty>() {
          @Override
          public JoinParty read(ResponseReader reader) {
            return joinPartyFieldMapper.map(reader);
          }
        });
        return new Data(joinParty);
      }
    }
  }

  public static class JoinParty {
    /**
     * Index order here fixes the order used by the marshaller and the mapper below. 0 is
     * __typename, 1 is token, 2 is party, and all three are flagged non-nullable.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
        ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
        ResponseField.forString("token", "token", null, false, Collections.emptyList()),
        ResponseField.forObject("party", "party", null, false, Collections.emptyList())
    };

    /**
     * Has no public accessor, but it is written by marshaller and counted in equals, hashCode and
     * toString.
     */
    @NotNull
    final String typename;

    @NotNull
    final String token;

    @NotNull
    final Party party;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public JoinParty(@NotNull String typename, @NotNull String token, @NotNull Party party) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.token = Utils.checkNotNull(token, "token == null");
      this.party = Utils.checkNotNull(party, "party == null");
    }

    public @NotNull String token() {
      return this.token;
    }

    public @NotNull Party party() {
      return this.party;
    }

    /**
     * Writes the fields in FIELDS order and hands party to its own marshaller, so the output nests
     * the same way the reply was read.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          writer.writeString(FIELDS[1], token);
          writer.writeObject(FIELDS[2], party.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "JoinParty{"
            + "__typename=" + typename + ", "
            + "token=" + token + ", "
            + "party=" + party
            + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof JoinPartyMutation.JoinParty) {
        JoinPartyMutation.JoinParty that = (JoinPartyMutation.JoinParty) o;
        // Compares all three fields, __typename included, so two objects that differ only in
        // typename are not equal.
        return this.typename.equals(that.typename)
         && this.token.equals(that.token)
         && this.party.equals(that.party);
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
        h ^= token.hashCode();
        h *= 1000003;
        h ^= party.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class JoinPartyMapper implements ResponseFieldMapper<JoinParty> {
      final Party.PartyMapper partyFieldMapper = new Party.PartyMapper();

      @Override
      public JoinParty map(ResponseReader reader) {
        // Reads the fields in FIELDS index order. Each read value goes to the constructor, which
        // throws if any of the three is null.
        final String typename = reader.readString(FIELDS[0]);
        final String token = reader.readString(FIELDS[1]);
        final Party party = reader.readObject(FIELDS[2], new ResponseReader.ObjectReader<Party>() {
          @Override
          public Party read(ResponseReader reader) {
            return partyFieldMapper.map(reader);
          }
        });
        return new JoinParty(typename, token, party);
      }
    }
  }

  public static class Party {
    /**
     * id and channelId are ID custom types and members is a list of objects. game is the only
     * field flagged nullable (true), which matches the null-tolerant handling of game throughout
     * Party.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
        ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
        ResponseField.forCustomType("channelId", "channelId", null, false, CustomType.ID, Collections.emptyList()),
        ResponseField.forList("members", "members", null, false, Collections.emptyList()),
        ResponseField.forObject("game", "game", null, true, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String id;

    @NotNull
    final String channelId;

    @NotNull
    final List<Member> members;

    /**
     * Nullable, unlike every other Party field. marshaller, equals and hashCode each have a null
     * branch for it.
     */
    @Nullable
    final Game game;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Party(@NotNull String typename, @NotNull String id, @NotNull String channelId,
        @NotNull List<Member> members, @Nullable Game game) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.channelId = Utils.checkNotNull(channelId, "channelId == null");
      this.members = Utils.checkNotNull(members, "members == null");
      // Stored without a check, so a null game from the reply is kept as null.
      this.game = game;
    }

    public @NotNull String id() {
      return this.id;
    }

    public @NotNull String channelId() {
      return this.channelId;
    }

    public @NotNull List<Member> members() {
      return this.members;
    }

    public @Nullable Game game() {
      return this.game;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // id and channelId are declared with CustomType.ID, so they are written through the
          // writeCustom rather than as plain strings. The cast depends on that
          // declaration at FIELDS[1] and FIELDS[2].
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], id);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[2], channelId);
          // The ListWriter receives a raw List, so the cast to List<Member> is unchecked. Each
          // item is written through its own Member marshaller, in list order.
          writer.writeList(FIELDS[3], members, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Member $item : (List<Member>) items) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
          // A null game passes a null marshaller to writeObject instead of calling
          // game.marshaller(), which would throw.
          writer.writeObject(FIELDS[4], game != null ? game.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Party{"
            + "__typename=" + typename + ", "
            + "id=" + id + ", "
            + "channelId=" + channelId + ", "
            + "members=" + members + ", "
            + "game=" + game
            + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof JoinPartyMutation.Party) {
        JoinPartyMutation.Party that = (JoinPartyMutation.Party) o;
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.channelId.equals(that.channelId)
         && this.members.equals(that.members)
         && (this.game == null ? that.game == null : this.game.equals(that.game));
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
        h ^= channelId.hashCode();
        h *= 1000003;
        h ^= members.hashCode();
        h *= 1000003;
        // A null game adds 0. For example, with game null the last step is h * 1000003 ^ 0, which
        // is just the product.
        h ^= (game == null) ? 0 : game.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class PartyMapper implements ResponseFieldMapper<Party> {
      /**
       * Child mappers are built once per PartyMapper and reused for each member and for the game.
       */
      final Member.MemberMapper memberFieldMapper = new Member.MemberMapper();

      final Game.GameMapper gameFieldMapper = new Game.GameMapper();

      @Override
      public Party map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        // The cast depends on FIELDS[1] being built with forCustomType. The result is assigned to
        // String, so the adapter for CustomType.ID must give back a String, or the implicit cast
        // fails.
        final String id = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String channelId = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[2]);
        // Called once for each list element. Each item is read as an object and mapped by
        // MemberMapper, so the list keeps the order of the reply.
        final List<Member> members = reader.readList(FIELDS[3], new ResponseReader.ListReader<Member>() {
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
        // game may be null in the reply, and the Party constructor accepts a null game.
        final Game game = reader.readObject(FIELDS[4], new ResponseReader.ObjectReader<Game>() {
          @Override
          public Game read(ResponseReader reader) {
            return gameFieldMapper.map(reader);
          }
        });
        return new Party(typename, id, channelId, members, game);
      }
    }
  }

  public static class Member {
    /**
     * joinedAt is a plain string field, not a custom type. Index 1 is the nested user object.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
        ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
        ResponseField.forObject("user", "user", null, false, Collections.emptyList()),
        ResponseField.forString("joinedAt", "joinedAt", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final User user;

    /**
     * Kept as the raw string from the reply and never parsed, so equality and hashing compare the
     * text exactly.
     */
    @NotNull
    final String joinedAt;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Member(@NotNull String typename, @NotNull User user, @NotNull String joinedAt) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.user = Utils.checkNotNull(user, "user == null");
      this.joinedAt = Utils.checkNotNull(joinedAt, "joinedAt == null");
    }

    public @NotNull User user() {
      return this.user;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // user is written between __typename and joinedAt, which keeps the FIELDS index order.
          writer.writeObject(FIELDS[1], user.marshaller());
          writer.writeString(FIELDS[2], joinedAt);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Member{"
            + "__typename=" + typename + ", "
            + "user=" + user + ", "
            + "joinedAt=" + joinedAt
            + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof JoinPartyMutation.Member) {
        JoinPartyMutation.Member that = (JoinPartyMutation.Member) o;
        return this.typename.equals(that.typename)
         && this.user.equals(that.user)
         && this.joinedAt.equals(that.joinedAt);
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
        h ^= user.hashCode();
        h *= 1000003;
        h ^= joinedAt.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class MemberMapper implements ResponseFieldMapper<Member> {
      final User.UserMapper userFieldMapper = new User.UserMapper();

      @Override
      public Member map(ResponseReader reader) {
        // Reads in FIELDS order: __typename, then the nested user through UserMapper, then
        // joinedAt.
        final String typename = reader.readString(FIELDS[0]);
        final User user = reader.readObject(FIELDS[1], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userFieldMapper.map(reader);
          }
        });
        final String joinedAt = reader.readString(FIELDS[2]);
        return new Member(typename, user, joinedAt);
      }
    }
  }

  public static class User {
    /**
     * Only id is a custom ID type. name and avatar are plain non-nullable strings, enforced by the
     * constructor checks.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
        ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
        ResponseField.forString("name", "name", null, false, Collections.emptyList()),
        ResponseField.forString("avatar", "avatar", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String id;

    @NotNull
    final String name;

    @NotNull
    final String avatar;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public User(@NotNull String typename, @NotNull String id, @NotNull String name,
        @NotNull String avatar) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      this.avatar = Utils.checkNotNull(avatar, "avatar == null");
    }

    public @NotNull String id() {
      return this.id;
    }

    public @NotNull String name() {
      return this.name;
    }

    public @NotNull String avatar() {
      return this.avatar;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // Uses the same cast-and-writeCustom pattern as Party, because FIELDS[1] is declared
          // with CustomType.ID.
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], id);
          writer.writeString(FIELDS[2], name);
          writer.writeString(FIELDS[3], avatar);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "User{"
            + "__typename=" + typename + ", "
            + "id=" + id + ", "
            + "name=" + name + ", "
            + "avatar=" + avatar
            + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof JoinPartyMutation.User) {
        JoinPartyMutation.User that = (JoinPartyMutation.User) o;
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.name.equals(that.name)
         && this.avatar.equals(that.avatar);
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
        h *= 1000003;
        h ^= avatar.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class UserMapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        // Same custom-type read as in Party. The ID adapter's result is assigned to String.
        final String id = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String name = reader.readString(FIELDS[2]);
        final String avatar = reader.readString(FIELDS[3]);
        return new User(typename, id, name, avatar);
      }
    }
  }

  public static class Game {
    /**
     * icon is the only nullable field here, so Game can be built without one.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
        ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
        ResponseField.forString("name", "name", null, false, Collections.emptyList()),
        ResponseField.forString("icon", "icon", null, true, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String id;

    @NotNull
    final String name;

    @Nullable
    final String icon;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Game(@NotNull String typename, @NotNull String id, @NotNull String name,
        @Nullable String icon) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      // Stored without a check, unlike id and name, so a missing icon stays null.
      this.icon = icon;
    }

    public @NotNull String id() {
      return this.id;
    }

    public @NotNull String name() {
      return this.name;
    }

    public @Nullable String icon() {
      return this.icon;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], id);
          writer.writeString(FIELDS[2], name);
          // icon may be null here, and writeString receives it unchanged.
          writer.writeString(FIELDS[3], icon);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Game{"
            + "__typename=" + typename + ", "
            + "id=" + id + ", "
            + "name=" + name + ", "
            + "icon=" + icon
            + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof JoinPartyMutation.Game) {
        JoinPartyMutation.Game that = (JoinPartyMutation.Game) o;
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.name.equals(that.name)
         && (this.icon == null ? that.icon == null : this.icon.equals(that.icon));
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
        h *= 1000003;
        // A null icon adds 0 to the hash, which matches the null branch in equals.
        h ^= (icon == null) ? 0 : icon.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class GameMapper implements ResponseFieldMapper<Game> {
      @Override
      public Game map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String name = reader.readString(FIELDS[2]);
        // No null check follows this read. A null icon reaches the constructor, which accepts it.
        final String icon = reader.readString(FIELDS[3]);
        return new Game(typename, id, name, icon);
      }
    }
  }

  public static final class Variables extends Operation.Variables {
    /**
     * Insertion-ordered map that holds the single partyId entry. It is filled only by the
     * constructor and is marked transient.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @NotNull
    private final String partyId;

    /**
     * Package-private and does not check for null. The JoinPartyMutation constructor rejects a
     * null partyId before calling this.
     */
    Variables(@NotNull String partyId) {
      this.partyId = partyId;
      this.valueMap.put("partyId", partyId);
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns an unmodifiable view of the live map, so callers can read the entry but cannot add
      // or change any.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The name "partyId" must match both the document variable $partyId and the variableName
          // in Data.FIELDS. It is written as CustomType.ID, so the registered ID adapter
          // serializes it.
          writer.writeCustom("partyId", CustomType.ID, partyId);
        }
      };
    }
  }
}
