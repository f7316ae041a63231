/*
 * Defines a GraphQL query that fetches one party by ID and maps the JSON response into immutable
 * value objects. The party comes with its channel ID, its members (each with a user and join time)
 * and an optional game. PartyQuery holds the single required id variable and supplies Apollo with
 * the minified query text, an operation ID and a DataMapper. DataMapper delegates to PartyMapper,
 * which calls MemberMapper (and through it UserMapper) for each list item and GameMapper for the
 * game. Each value class also has a marshaller that writes itself back in the same field order,
 * using the same static FIELDS array its mapper reads from, and each lazily caches its toString
 * and hashCode results after first use.
 */
package com.calrovo;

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
 * Data is both the raw and the wrapped result type, which is why wrapData can return its argument
 * unchanged. The only per-instance state is the Variables built from the constructor's id.
 */
public final class PartyQuery implements Query<PartyQuery.Data, PartyQuery.Data, PartyQuery.Variables> {
  /**
   * The multi-line text is minified once, at class load. Every field selected here must line up
   * with an entry in the matching nested FIELDS array. Each selection includes __typename, which
   * the mappers read and the constructors reject if null.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
      "query PartyQuery($id: ID!) {\n"
          + "  party(id: $id) {\n"
          + "    __typename\n"
          + "    id\n"
          + "    channelId\n"
          + "    members {\n"
          + "      __typename\n"
          + "      user {\n"
          + "        __typename\n"
          + "        id\n"
          + "        name\n"
          + "        avatar\n"
          + "      }\n"
          + "      joinedAt\n"
          + "    }\n"
          + "    game {\n"
          + "      __typename\n"
          + "      id\n"
          + "      name\n"
          + "      icon\n"
          + "    }\n"
          + "  }\n"
          + "}"
  );

  /**
   * One shared anonymous instance is returned by name(), so every PartyQuery reports the same
   * operation name.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "PartyQuery";
    }
  };

  /**
   * Built once in the constructor and returned as-is from variables(); there is no setter, so the
   * id cannot change after construction.
   */
  private final Variables variables;

  public PartyQuery(@NotNull String id) {
    // The check belongs here because the Variables constructor stores the id without a null check
    // of its own.
    Utils.checkNotNull(id, "id == null");
    variables = new Variables(id);
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public String operationId() {
    // Returns the same constant string for every instance, whatever id was passed in.
    return "4cb72c0e3dd241ff38f16fb2e6fa889bbdf077eebc6924af9214cb9c35d21c30";
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // All body building, including whether to send the query text and whether to auto-persist, is
    // delegated to Apollo's composer with this operation as input.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  @Override
  public Data wrapData(Data data) {
    // Identity, because the raw and wrapped data types are both Data.
    return data;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // A new DataMapper, with its own fresh chain of child mappers, is created on each call. The
    // mappers keep no per-response state, only references to their child mappers.
    return new Data.DataMapper();
  }

  @Override
  public Variables variables() {
    return variables;
  }

  /**
   * Root of the response: exactly one required party object, read and written through the
   * single-entry FIELDS array.
   */
  public static class Data implements Operation.Data {
    // party(id: $id) argument bound to the "id" variable
    static final ResponseField[] FIELDS = new ResponseField[] {
        ResponseField.forObject("party", "party", new UnmodifiableMapBuilder(1)
            .put("id", new UnmodifiableMapBuilder(2)
                .put("kind", "Variable")
                .put("variableName", "id")
                .build()
            )
            .build(), false, Collections.emptyList())
    };

    @NotNull
    final Party party;

    /**
     * The three cache fields are transient, so they are not serialized, and volatile, so a value
     * set by one thread is seen by others. A race can at worst compute the same result twice,
     * because the fields it is built from are final.
     */
    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    /**
     * A separate flag is used rather than testing cachedHashCode against zero, because zero is a
     * legitimate hash result.
     */
    private transient volatile boolean hashCodeComputed;

    public Data(@NotNull Party party) {
      // Rejects a null party with the message "party == null", so every Data holds a party.
      this.party = Utils.checkNotNull(party, "party == null");
    }

    @NotNull
    public Party getParty() {
      return this.party;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes the party under the "party" response name by delegating to Party's own
          // marshaller.
          writer.writeObject(FIELDS[0], party.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      // Built on the first call and reused afterwards. Party's toString is cached too, so later
      // calls cost one field read.
      if (cachedToString == null) {
        cachedToString = "Data{"
            + "party=" + party
            + "}";
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Equality covers only the party and ignores the cache fields, so an instance with a cached
      // hash still equals one without.
      if (o instanceof Data) {
        Data that = (Data) o;
        return this.party.equals(that.party);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Starts from 1, multiplies by 1000003 and XORs in the party hash. For example, a party hash
      // of 5 gives 1000003 ^ 5 = 1000006, since only the low bits 0011 and 0101 differ.
      if (!hashCodeComputed) {
        int h = 1;
        h *= 1000003;
        h ^= party.hashCode();
        cachedHashCode = h;
        // The flag is written after cachedHashCode, so a thread that reads the volatile flag as
        // true also sees the stored hash.
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class DataMapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per DataMapper and reused for every map call.
       */
      final Party.PartyMapper partyMapper = new Party.PartyMapper();

      @Override
      public Data map(ResponseReader reader) {
        // The callback's reader is positioned at the party object, and PartyMapper reads its
        // fields from there. If the read yields null, the Data constructor rejects it.
        final Party party = reader.readObject(FIELDS[0], new ResponseReader.ObjectReader<Party>() {
          @Override
          public Party read(ResponseReader reader) {
            return partyMapper.map(reader);
          }
        });
        return new Data(party);
      }
    }
  }

  public static class Party {
    /**
     * Entries are addressed by index in both the marshaller and PartyMapper, so reordering or
     * inserting one means updating every FIELDS[n] use. The boolean before the conditions list
     * marks a field optional; here it is true only for game, matching the nullable game field.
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
     * The only nullable field of Party: the constructor stores it unchecked, and equals, hashCode
     * and the marshaller each handle null separately.
     */
    @Nullable
    final Game game;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    public Party(@NotNull String typename, @NotNull String id, @NotNull String channelId,
        @NotNull List<Member> members, @Nullable Game game) {
      // Required fields are checked in declaration order, so the first null among typename, id,
      // channelId and members decides the error message.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.channelId = Utils.checkNotNull(channelId, "channelId == null");
      // The cached hashCode and toString capture the members' contents as they were at the first
      // call.
      this.members = Utils.checkNotNull(members, "members == null");
      this.game = game;
    }

    @NotNull
    public String getId() {
      return this.id;
    }

    @NotNull
    public String getChannelId() {
      return this.channelId;
    }

    @NotNull
    public List<Member> getMembers() {
      return this.members;
    }

    @Nullable
    public Game getGame() {
      return this.game;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Fields are written in FIELDS order: typename, the two IDs, the members list, then
          // game.
          writer.writeString(FIELDS[0], typename);
          // writeCustom takes the custom-typed (ID) fields as CustomTypeField, hence the casts.
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], id);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[2], channelId);
          // Each member is written as a nested object through its own marshaller; an empty list
          // writes no items.
          writer.writeList(FIELDS[3], members, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter itemWriter) {
              // The raw List handed to ListWriter needs this unchecked cast; it holds the members
              // passed in just above.
              for (Member member : (List<Member>) items) {
                itemWriter.writeObject(member.marshaller());
              }
            }
          });
          // A null game is passed on as a null marshaller, which is how the optional game field is
          // written when absent.
          writer.writeObject(FIELDS[4], game != null ? game.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        cachedToString = "Party{"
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
      if (o instanceof Party) {
        Party that = (Party) o;
        // game is compared null-safely because it is the one field allowed to be null; the other
        // four were checked non-null in the constructor.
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
      // Same multiply-and-XOR chain as Data, one step per field in declaration order, so changing
      // the field order changes the hash.
      if (!hashCodeComputed) {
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
        // A missing game contributes 0, so a Party without a game hashes the same as one whose
        // game hash is 0; equals still tells them apart.
        h ^= (game == null) ? 0 : game.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    /**
     * Creates its child mappers once and reuses them for every member and for the game.
     */
    public static final class PartyMapper implements ResponseFieldMapper<Party> {
      final Member.MemberMapper memberMapper = new Member.MemberMapper();

      final Game.GameMapper gameMapper = new Game.GameMapper();

      @Override
      public Party map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String channelId = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[2]);
        // Each list item is read as an object and handed to the shared MemberMapper.
        final List<Member> members = reader.readList(FIELDS[3], new ResponseReader.ListReader<Member>() {
          @Override
          public Member read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Member>() {
              @Override
              public Member read(ResponseReader reader) {
                return memberMapper.map(reader);
              }
            });
          }
        });
        // The Party constructor accepts a null result here, unlike for the four fields read before
        // it.
        final Game game = reader.readObject(FIELDS[4], new ResponseReader.ObjectReader<Game>() {
          @Override
          public Game read(ResponseReader reader) {
            return gameMapper.map(reader);
          }
        });
        // The argument order must match the constructor signature. Swapping id and channelId would
        // still compile, because both are Strings.
        return new Party(typename, id, channelId, members, game);
      }
    }
  }

  public static class Member {
    /**
     * Unlike Party, every Member field is required: each optional flag is false, and the
     * constructor rejects null for all three values.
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

    @NotNull
    final String joinedAt;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    public Member(@NotNull String typename, @NotNull User user, @NotNull String joinedAt) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.user = Utils.checkNotNull(user, "user == null");
      this.joinedAt = Utils.checkNotNull(joinedAt, "joinedAt == null");
    }

    @NotNull
    public User getUser() {
      return this.user;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // The user is written as a nested object through User's marshaller, between the two
          // string fields, following FIELDS order.
          writer.writeObject(FIELDS[1], user.marshaller());
          writer.writeString(FIELDS[2], joinedAt);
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
        return this.typename.equals(that.typename)
            && this.user.equals(that.user)
            && this.joinedAt.equals(that.joinedAt);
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
        h ^= user.hashCode();
        h *= 1000003;
        h ^= joinedAt.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class MemberMapper implements ResponseFieldMapper<Member> {
      final User.UserMapper userMapper = new User.UserMapper();

      @Override
      public Member map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final User user = reader.readObject(FIELDS[1], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userMapper.map(reader);
          }
        });
        // joinedAt is read as a plain string and is not converted to any other type.
        final String joinedAt = reader.readString(FIELDS[2]);
        return new Member(typename, user, joinedAt);
      }
    }
  }

  public static class User {
    /**
     * Only id goes through the ID custom type; name and avatar are plain required strings.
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

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    public User(@NotNull String typename, @NotNull String id, @NotNull String name,
        @NotNull String avatar) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      this.avatar = Utils.checkNotNull(avatar, "avatar == null");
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

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], id);
          writer.writeString(FIELDS[2], name);
          writer.writeString(FIELDS[3], avatar);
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

    /**
     * Stateless: reads the four scalar fields in FIELDS order and builds the User directly, with
     * no child mappers.
     */
    public static final class UserMapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String name = reader.readString(FIELDS[2]);
        final String avatar = reader.readString(FIELDS[3]);
        return new User(typename, id, name, avatar);
      }
    }
  }

  public static class Game {
    /**
     * Same layout as User, except that icon is optional; it is the only nullable scalar in the
     * query.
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

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    public Game(@NotNull String typename, @NotNull String id, @NotNull String name,
        @Nullable String icon) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      // icon is stored unchecked, matching its optional FIELDS entry; equals and hashCode treat
      // null explicitly.
      this.icon = icon;
    }

    @NotNull
    public String getId() {
      return this.id;
    }

    @NotNull
    public String getName() {
      return this.name;
    }

    @Nullable
    public String getIcon() {
      return this.icon;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], id);
          writer.writeString(FIELDS[2], name);
          // Passes icon on even when it is null, in line with the field's optional flag.
          writer.writeString(FIELDS[3], icon);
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
        return this.typename.equals(that.typename)
            && this.id.equals(that.id)
            && this.name.equals(that.name)
            && (this.icon == null ? that.icon == null : this.icon.equals(that.icon));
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
        h ^= (icon == null) ? 0 : icon.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class GameMapper implements ResponseFieldMapper<Game> {
      @Override
      public Game map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        final String name = reader.readString(FIELDS[2]);
        // A null icon is accepted by the Game constructor, because the icon field is optional.
        final String icon = reader.readString(FIELDS[3]);
        return new Game(typename, id, name, icon);
      }
    }
  }

  /**
   * Holds the query's single argument in two places: as a plain field for the marshaller and
   * inside valueMap for callers of valueMap().
   */
  public static final class Variables extends Operation.Variables {
    /**
     * LinkedHashMap keeps insertion order for valueMap callers. It is transient, so it is not
     * serialized with the object.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @NotNull
    private final String id;

    /**
     * Package-private and unchecked. Within this file, only PartyQuery's constructor calls it,
     * after validating the id.
     */
    Variables(@NotNull String id) {
      this.id = id;
      this.valueMap.put("id", id);
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot add or change variables.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes the id as an ID custom scalar under the name "id", which the party field's
          // argument map refers to as its variableName.
          writer.writeCustom("id", CustomType.ID, id);
        }
      };
    }
  }
}
