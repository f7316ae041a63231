/*
 * Defines a GraphQL mutation for the Apollo Java runtime that calls createParty with an optional
 * userId and turns the response into nested objects whose fields are all final. A caller builds it
 * with an Input wrapper. Variables then supplies the variable map and its marshaller, and
 * composeRequestBody hands the operation, id and minified document to the library composer. The
 * response travels down a chain of mappers, from DataMapper to CreatePartyMapper to PartyMapper,
 * with MemberMapper, UserMapper and GameMapper below it. Each value class has one static FIELDS
 * array that its mapper and marshaller both index by position, and each caches its toString and
 * hashCode after the first call.
 */
package com.calrovo;

import com.apollographql.apollo.api.Input;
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

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calrovo.model.input.CustomType;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only its Variables, fixed at construction, so sending a different userId takes a new
 * instance; everything else it returns is a shared static constant.
 */
public final class CreatePartyMutation implements Mutation {
  /**
   * The id and QUERY_DOCUMENT describe the same operation, so editing the document without
   * replacing this value leaves the two out of step for any request that sends only the id.
   */
  public static final String OPERATION_ID = "a4e18f6553cdbf3377dff968f4d5252549a34c1ae891e9935424f60b18523169";

  /**
   * Minified once when the class loads, and every request reuses that string. Each field selected
   * here has a matching entry in one of the FIELDS arrays below. Adding or removing a selection
   * without changing the matching array leaves the mapper reading a field the server never
   * returned, or ignoring one it did.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "mutation CreatePartyMutation($userId: ID) {\n"
        + "  createParty(userId: $userId) {\n"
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
   * A single constant instance, so name() returns the same object on every call.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "CreatePartyMutation";
    }
  };

  /**
   * Assigned once in the constructor and never null afterwards, because the constructor rejects a
   * null wrapper before building it.
   */
  private final Variables variables;

  /**
   * The wrapper itself must be non-null. Whether a value is sent is decided later by Variables
   * from userId.defined.
   */
  public CreatePartyMutation(@NotNull Input<String> userId) {
    // Utils.checkNotNull throws NullPointerException with this message, so a null wrapper fails
    // here before any Variables object exists.
    Utils.checkNotNull(userId, "userId == null");
    variables = new Variables(userId);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public Object wrapData(Operation.Data data) {
    // The cast requires data to be this operation's Data, such as the result of the mapper from
    // responseFieldMapper(). Any other type throws ClassCastException.
    Data castData = (Data) data;
    wrapData(castData);
    return castData;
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
  @NotNull
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // All body building is delegated. Both flags are passed through unchanged, and
    // scalarTypeAdapters decide how the ID-typed variable is serialized.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * wrapData(Operation.Data) ignores the return value, so only changes made to the passed object would take
   * effect. The object is currently returned untouched.
   */
  public Data wrapData(Data data) {
    return data;
  }

  /**
   * Holds the createParty result. Its constructor rejects null for all three fields, so a response
   * with any of them null fails while mapping and never yields a partial object.
   */
  public static class CreateParty {
    /**
     * marshaller() and CreatePartyMapper both index this array by position. Reordering entries
     * without updating both code paths swaps the values read or written. The fourth argument false
     * marks each field as non-optional.
     */
    static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forString("token", "token", null, false, Collections.emptyList()),
      ResponseField.forObject("party", "party", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String token;

    @NotNull
    final Party party;

    /**
     * Caches the first toString() result; because every field is final, the cached text stays
     * correct for the object's life.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    /**
     * The flag is written after $hashCode, and both fields are volatile, so a thread that reads
     * the flag as true also sees the stored hash. Threads that race each compute the same value
     * from the final fields.
     */
    private transient volatile boolean $hashCodeMemoized;

    public CreateParty(@NotNull String typename, @NotNull String token, @NotNull Party party) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(token, "token == null");
      this.token = token;
      Utils.checkNotNull(party, "party == null");
      this.party = party;
    }

    @NotNull
    public String token() {
      return this.token;
    }

    @NotNull
    public Party party() {
      return this.party;
    }

    /**
     * Fields are written in FIELDS order, and party is nested through its own marshaller. The
     * returned marshaller reads the fields when marshal runs, not when it is created.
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
      // Nested objects render through their own toString, so the first call builds, and caches
      // below, the text for the whole subtree.
      if ($toString == null) {
        $toString = "CreateParty{"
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
      // The class is not final, so instanceof also accepts a subclass carrying equal field values.
      if (o instanceof CreateParty) {
        CreateParty that = (CreateParty) o;
        return this.typename.equals(that.typename)
         && this.token.equals(that.token)
         && this.party.equals(that.party);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each step multiplies by 1000003 and then XORs in one field's hash, so field order matters:
      // swapping typename and token gives a different result. Overflow of int just wraps around.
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

    /**
     * partyFieldMapper is created once per CreatePartyMapper and reused for every party this
     * mapper reads.
     */
    public static final class CreatePartyMapper implements ResponseFieldMapper<CreateParty> {
      final Party.PartyMapper partyFieldMapper = new Party.PartyMapper();

      @Override
      public CreateParty map(ResponseReader reader) {
        // Reads follow FIELDS order, the same order the marshaller writes.
        final String typename = reader.readString(FIELDS[0]);
        final String token = reader.readString(FIELDS[1]);
        final Party party = reader.readObject(FIELDS[2], new ResponseReader.ObjectReader<Party>() {
          @Override
          public Party read(ResponseReader reader) {
            return partyFieldMapper.map(reader);
          }
        });
        // If the response held null for any of the three fields, the constructor throws
        // NullPointerException here.
        return new CreateParty(typename, token, party);
      }
    }
  }

  /**
   * game is the only nullable field. members must be non-null but may be empty.
   */
  public static class Party {
    /**
     * Entries 1 and 2 are custom ID fields. The marshaller and PartyMapper cast them to
     * ResponseField.CustomTypeField, and that cast throws ClassCastException if a plain string
     * field takes their place. Only game is marked optional, with true.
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
    final String partyId;

    @NotNull
    final String channelId;

    @NotNull
    final List<Member> members;

    @Nullable
    final Game game;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Party(@NotNull String typename, @NotNull String partyId, @NotNull String channelId, @NotNull List<Member> members, @Nullable Game game) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(partyId, "id == null");
      this.partyId = partyId;
      Utils.checkNotNull(channelId, "channelId == null");
      this.channelId = channelId;
      Utils.checkNotNull(members, "members == null");
      // The list reference is kept as given. Because hashCode and toString cache their first
      // result, they reflect the list as it was at that call.
      this.members = members;
      // game is not checked, since FIELDS marks it optional.
      this.game = game;
    }

    @NotNull
    public String partyId() {
      return this.partyId;
    }

    @NotNull
    public String channelId() {
      return this.channelId;
    }

    @NotNull
    public List<Member> members() {
      return this.members;
    }

    @Nullable
    public Game game() {
      return this.game;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], partyId);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[2], channelId);
          // Each member is written as one list item through its own marshaller, in list order; an
          // empty list writes no items.
          writer.writeList(FIELDS[3], members, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Member item : (List<Member>) items) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
          // A null game is still passed to writeObject, with a null marshaller, rather than
          // skipping the call.
          writer.writeObject(FIELDS[4], game != null ? game.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Party{"
          + "__typename=" + typename + ", "
          + "id=" + partyId + ", "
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
      if (o instanceof Party) {
        Party that = (Party) o;
        return this.typename.equals(that.typename)
         && this.partyId.equals(that.partyId)
         && this.channelId.equals(that.channelId)
         && this.members.equals(that.members)
         && ((this.game == null) ? (that.game == null) : this.game.equals(that.game));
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
        h ^= partyId.hashCode();
        h *= 1000003;
        h ^= channelId.hashCode();
        h *= 1000003;
        h ^= members.hashCode();
        h *= 1000003;
        // A null game contributes 0, so it hashes the same as a game whose own hash is 0.
        h ^= (game == null) ? 0 : game.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Holds one mapper per nested type; both are reused for every member in the list and for the
     * game.
     */
    public static final class PartyMapper implements ResponseFieldMapper<Party> {
      final Member.MemberMapper memberFieldMapper = new Member.MemberMapper();

      final Game.GameMapper gameFieldMapper = new Game.GameMapper();

      @Override
      public Party map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String partyId = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String channelId = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[2]);
        // Each list item is read as an object and mapped by the shared memberFieldMapper. The
        // result has one Member per response item, in the same order, and an empty response list
        // gives an empty list.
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
        // When the response holds null for game, readObject returns null without calling this
        // reader, and Party accepts it.
        final Game game = reader.readObject(FIELDS[4], new ResponseReader.ObjectReader<Game>() {
          @Override
          public Game read(ResponseReader reader) {
            return gameFieldMapper.map(reader);
          }
        });
        return new Party(typename, partyId, channelId, members, game);
      }
    }
  }

  /**
   * joinedAt is handled as a plain string with no custom type, so it is stored as the text the
   * response gave.
   */
  public static class Member {
    static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forObject("user", "user", null, false, Collections.emptyList()),
      ResponseField.forString("joinedAt", "joinedAt", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final User user;

    @NotNull
    final String joinedAt;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Member(@NotNull String typename, @NotNull User user, @NotNull String joinedAt) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(user, "user == null");
      this.user = user;
      Utils.checkNotNull(joinedAt, "joinedAt == null");
      this.joinedAt = joinedAt;
    }

    @NotNull
    public User user() {
      return this.user;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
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
      if (o instanceof Member) {
        Member that = (Member) o;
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
      /**
       * Created once per MemberMapper and shared by every member read through it.
       */
      final User.UserMapper userFieldMapper = new User.UserMapper();

      @Override
      public Member map(ResponseReader reader) {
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

  /**
   * All four fields are required, so a null id, name or avatar in the response makes the
   * constructor throw.
   */
  public static class User {
    static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.emptyList()),
      ResponseField.forString("avatar", "avatar", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String userId;

    @NotNull
    final String userName;

    @NotNull
    final String avatar;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public User(@NotNull String typename, @NotNull String userId, @NotNull String userName, @NotNull String avatar) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(userId, "id == null");
      this.userId = userId;
      Utils.checkNotNull(userName, "name == null");
      this.userName = userName;
      Utils.checkNotNull(avatar, "avatar == null");
      this.avatar = avatar;
    }

    @NotNull
    public String userId() {
      return this.userId;
    }

    @NotNull
    public String userName() {
      return this.userName;
    }

    @NotNull
    public String avatar() {
      return this.avatar;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // FIELDS[1] was built with forCustomType, which is why this cast holds; the id goes
          // through the custom ID adapter, not writeString.
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], userId);
          writer.writeString(FIELDS[2], userName);
          writer.writeString(FIELDS[3], avatar);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "User{"
          + "__typename=" + typename + ", "
          + "id=" + userId + ", "
          + "name=" + userName + ", "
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
      if (o instanceof User) {
        User that = (User) o;
        return this.typename.equals(that.typename)
         && this.userId.equals(that.userId)
         && this.userName.equals(that.userName)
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
        h ^= userId.hashCode();
        h *= 1000003;
        h ^= userName.hashCode();
        h *= 1000003;
        h ^= avatar.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Needs no nested mappers, since every User field is a scalar.
     */
    public static final class UserMapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String userId = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String userName = reader.readString(FIELDS[2]);
        final String avatar = reader.readString(FIELDS[3]);
        return new User(typename, userId, userName, avatar);
      }
    }
  }

  /**
   * icon is the only optional field. equals and hashCode treat a null icon the same way Party
   * treats a null game.
   */
  public static class Game {
    static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.emptyList()),
      ResponseField.forString("icon", "icon", null, true, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String gameId;

    @NotNull
    final String gameName;

    @Nullable
    final String icon;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Game(@NotNull String typename, @NotNull String gameId, @NotNull String gameName, @Nullable String icon) {
      Utils.checkNotNull(typename, "__typename == null");
      this.typename = typename;
      Utils.checkNotNull(gameId, "id == null");
      this.gameId = gameId;
      Utils.checkNotNull(gameName, "name == null");
      this.gameName = gameName;
      // icon is stored without a check because FIELDS[3] is marked optional.
      this.icon = icon;
    }

    @NotNull
    public String gameId() {
      return this.gameId;
    }

    @NotNull
    public String gameName() {
      return this.gameName;
    }

    @Nullable
    public String icon() {
      return this.icon;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], gameId);
          writer.writeString(FIELDS[2], gameName);
          // writeString is called even when icon is null, so the field is written as null rather
          // than left out.
          writer.writeString(FIELDS[3], icon);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Game{"
          + "__typename=" + typename + ", "
          + "id=" + gameId + ", "
          + "name=" + gameName + ", "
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
      if (o instanceof Game) {
        Game that = (Game) o;
        return this.typename.equals(that.typename)
         && this.gameId.equals(that.gameId)
         && this.gameName.equals(that.gameName)
         && ((this.icon == null) ? (that.icon == null) : this.icon.equals(that.icon));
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
        h ^= gameId.hashCode();
        h *= 1000003;
        h ^= gameName.hashCode();
        h *= 1000003;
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
        final String gameId = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String gameName = reader.readString(FIELDS[2]);
        // readString may return null here because FIELDS[3] is optional, and the Game constructor
        // accepts it.
        final String icon = reader.readString(FIELDS[3]);
        return new Game(typename, gameId, gameName, icon);
      }
    }
  }

  /**
   * Root of the response: the object built by the mapper from responseFieldMapper() and passed to
   * wrapData.
   */
  public static class Data implements Operation.Data {
    static final ResponseField[] FIELDS;

    static {
      // createParty(userId: $userId) argument map
      UnmodifiableMapBuilder argumentsBuilder = new UnmodifiableMapBuilder(1);
      UnmodifiableMapBuilder userIdArgumentBuilder = new UnmodifiableMapBuilder(2);
      userIdArgumentBuilder.put("kind", "Variable");
      userIdArgumentBuilder.put("variableName", "userId");
      // The key "userId" must match both the variable name in QUERY_DOCUMENT and the valueMap key
      // in Variables, so that the argument can be resolved from this operation's variables.
      argumentsBuilder.put("userId", userIdArgumentBuilder.build());
      FIELDS = new ResponseField[] {
        ResponseField.forObject("createParty", "createParty", argumentsBuilder.build(), false, Collections.emptyList())
      };
    }

    @NotNull
    final CreateParty createParty;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * The field is required, so a null here throws NullPointerException with the given message.
     */
    public Data(@NotNull CreateParty createParty) {
      Utils.checkNotNull(createParty, "createParty == null");
      this.createParty = createParty;
    }

    @NotNull
    public CreateParty createParty() {
      return this.createParty;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeObject(FIELDS[0], createParty.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "createParty=" + createParty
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
        return this.createParty.equals(that.createParty);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // Worked example: h starts at 1 and becomes 1000003 after the multiply. If
        // createParty.hashCode() were 5, the low bits 011 XOR 101 give 110, so the stored hash
        // would be 1000006.
        h ^= createParty.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class DataMapper implements ResponseFieldMapper<Data> {
      /**
       * The nested mapper is created once per DataMapper and reused for every object it reads.
       * responseFieldMapper() returns a fresh DataMapper on each call.
       */
      final CreateParty.CreatePartyMapper createPartyFieldMapper = new CreateParty.CreatePartyMapper();

      @Override
      public Data map(ResponseReader reader) {
        final CreateParty createParty = reader.readObject(FIELDS[0], new ResponseReader.ObjectReader<CreateParty>() {
          @Override
          public CreateParty read(ResponseReader reader) {
            return createPartyFieldMapper.map(reader);
          }
        });
        // A null createParty in the response fails in the Data constructor, because the field is
        // required.
        return new Data(createParty);
      }
    }
  }

  /**
   * Holds the Input wrapper and a map built from it once. valueMap() and marshaller() both read
   * this single state.
   */
  public static final class Variables extends Operation.Variables {
    private final Input<String> userId;

    /**
     * Filled only in the constructor, with at most one entry, and never changed after that.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(Input<String> userId) {
      this.userId = userId;
      // When userId.defined is false, the "userId" key is left out of valueMap entirely rather
      // than mapped to null. An omitted variable therefore stays distinct from one explicitly set to a
      // null value.
      if (userId.defined) {
        this.valueMap.put("userId", userId.value);
      }
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view of the same map, so callers can read the variables but cannot add
      // or remove any.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          if (userId.defined) {
            // This write is guarded by the same userId.defined test as valueMap in the constructor,
            // so the written variables and valueMap() always agree on whether userId is present.
            writer.writeCustom("userId", CustomType.ID, userId.value != null ? userId.value : null);
          }
        }
      };
    }
  }
}
