/*
 * Describes one GraphQL query for a dashboard and converts between its JSON response and immutable
 * Java objects through the Apollo runtime. The query text lives in QUERY_DOCUMENT, and each nested
 * class mirrors one selection in it: Data holds Dashboard, which holds lists of Party and Friend;
 * Party nests Member (with User) and an optional Game, while Friend nests User1 (with an optional
 * Presence holding an optional Game1) and Channel. Reading runs top down from the DataMapper
 * returned by responseFieldMapper(), each mapper calling the mappers of its children and reading
 * its own static fields array by index. Writing walks the same tree through the marshaller()
 * methods in the same index order. Every nested class caches its hash code and string form in
 * transient volatile fields after first use.
 */
package com.calrovo;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Collections;
import java.util.List;

import com.calrovo.model.input.CustomType;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no per-instance state beyond the shared empty variables, so any two instances report the
 * same name, id, document and variables.
 */
public final class DashboardQuery implements Query {
  /**
   * Minified once when the class initializes; the minified text is what queryDocument() returns
   * and what composeRequestBody can place in the request. The selections here must stay in step
   * with the fields arrays and mappers below: a field selected here but missing from the matching
   * fields array is never read, and a field a mapper reads but the query no longer selects has no
   * value in the response.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query DashboardQuery {\n"
      + "  dashboard {\n"
      + "    __typename\n"
      + "    parties {\n"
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
      + "    friends {\n"
      + "      __typename\n"
      + "      user {\n"
      + "        __typename\n"
      + "        id\n"
      + "        name\n"
      + "        avatar\n"
      + "        presence_2 {\n"
      + "          __typename\n"
      + "          game {\n"
      + "            __typename\n"
      + "            id\n"
      + "            name\n"
      + "          }\n"
      + "          updatedAt\n"
      + "        }\n"
      + "      }\n"
      + "      channel {\n"
      + "        __typename\n"
      + "        id\n"
      + "        hasUnreadMessages\n"
      + "      }\n"
      + "    }\n"
      + "    friendPresenceData\n"
      + "  }\n"
      + "}"
  );

  /**
   * Anonymous OperationName whose name() returns the same text as the operation name declared at
   * the top of QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "DashboardQuery";
    }
  };

  /**
   * The document declares no variables. The field holds a static value, so every instance returns
   * the same object from variables().
   */
  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  /**
   * Returns the shared constant, so every instance reports the same OperationName object.
   */
  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Returns a fixed string that OperationRequestBodyComposer reads from this object when composing
   * the body. Nothing here derives it from QUERY_DOCUMENT, so edits to the document leave it as it
   * is.
   */
  @Override
  public String operationId() {
    return "cb6dc21e7c6ef0b12a60079449069243367fd456e2dcbbebbd112b7fe6f8b7b7";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Casts the runtime's data to this query's Data, so a Data object from another operation throws
   * ClassCastException here, before the overload below is reached.
   */
  @Override
  public Object wrapData(Operation.Data data) {
    Data result = (Data) data;
    // The return value of wrapData(Data) is not used. Since that method returns its argument, result is
    // still what comes back.
    wrapData(result);
    return result;
  }

  // The response data is passed on unchanged.
  public Data wrapData(Data data) {
    return data;
  }

  /**
   * Each call returns a new DataMapper; that mapper builds its child mappers once in field
   * initializers and reuses them for every nested object it reads.
   */
  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.DataMapper();
  }

  @Override
  public Operation.Variables variables() {
    return variables;
  }

  /**
   * Delegates with both flags passed through unchanged; the composer reads name(), operationId(),
   * queryDocument() and variables() from this object to decide what the body holds.
   */
  @NotNull
  @Override public ByteString composeRequestBody(boolean autoPersistQueries,
      boolean withQueryDocument, @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Root of the response tree; its only member is the required dashboard object.
   */
  public static class Data implements Operation.Data {
    /**
     * A single non-optional object field (the fourth argument is false); the mapper and the
     * marshaller both address it as fields[0].
     */
    static final ResponseField[] fields = {
      ResponseField.forObject("dashboard", "dashboard", null, false, Collections.emptyList())
    };

    @NotNull
    final Dashboard dashboard;

    /**
     * Built on the first toString() call and reused afterwards. transient keeps it out of Java
     * serialization and volatile makes a stored value visible to other threads; two threads racing
     * may both build it, which only produces equal strings.
     */
    private transient volatile String toStringCache;

    /**
     * Cached result of hashCode(), meaningful only once hashCodeComputed is true. A separate flag
     * is needed because zero is a possible hash, so testing the int for zero could not tell "not
     * computed" from "computed as 0".
     */
    private transient volatile int hashCode;

    /**
     * Set only after hashCode has been stored; since both fields are volatile, a thread that reads
     * true here also sees the stored hash.
     */
    private transient volatile boolean hashCodeComputed;

    /**
     * Every required member in these classes goes through Utils.checkNotNull with a message naming it.
     * Nullable members are stored as given.
     */
    public Data(@NotNull Dashboard dashboard) {
      this.dashboard = Utils.checkNotNull(dashboard, "dashboard == null");
    }

    /**
     * The returned marshaller writes dashboard under fields[0] by handing Dashboard's own
     * marshaller to the writer, so the whole tree is written recursively from this one call.
     */
    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeObject(fields[0], dashboard.marshaller());
        }
      };
    }

    /**
     * Value equality that recurses into Dashboard.equals; the cache fields take no part in it.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return this.dashboard.equals(that.dashboard);
      }
      return false;
    }

    /**
     * Folds members in by starting at 1, multiplying by 1000003 and XOR-ing each member's hash.
     * With one member: 1 * 1000003 = 1000003, then 1000003 ^ dashboard.hashCode(). Int overflow in
     * later rounds wraps silently, which is harmless for a hash. The value is computed on the
     * first call and served from the cache after that.
     */
    @Override
    public int hashCode() {
      if (!hashCodeComputed) {
        int h = 1;
        h *= 1000003;
        h ^= dashboard.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    /**
     * The first call concatenates the whole nested tree through dashboard.toString(); later calls
     * return the cached string.
     */
    @Override
    public String toString() {
      if (toStringCache == null) {
        toStringCache = "Data{"
          + "dashboard=" + dashboard
          + "}";
      }
      return toStringCache;
    }

    /**
     * Creates one DashboardMapper per DataMapper and reuses it on every map call.
     */
    public static final class DataMapper implements ResponseFieldMapper<Data> {
      final Dashboard.DashboardMapper dashboardFieldMapper = new Dashboard.DashboardMapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject hands the callback a reader positioned on the dashboard object, and the
        // callback delegates to the shared DashboardMapper.
        Dashboard dashboard = reader.readObject(fields[0], new ResponseReader.ObjectReader<Dashboard>() {
          @Override
          public Dashboard read(ResponseReader reader) {
            return dashboardFieldMapper.map(reader);
          }
        });
        // If the reader yields null for dashboard, the constructor's null check throws here.
        return new Data(dashboard);
      }
    }
  }

  /**
   * The dashboard object: two lists plus the friendPresenceData string, all required.
   */
  public static class Dashboard {
    /**
     * Index order matters: the mapper and marshaller use fields[1] for parties, fields[2] for
     * friends and fields[3] for friendPresenceData. friendPresenceData is declared with forString,
     * so it is read and written as plain text with no custom adapter.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forList("parties", "parties", null, false, Collections.emptyList()),
      ResponseField.forList("friends", "friends", null, false, Collections.emptyList()),
      ResponseField.forString("friendPresenceData", "friendPresenceData", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final List<Party> parties;

    @NotNull
    final List<Friend> friends;

    @NotNull
    final String friendPresenceData;

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * An empty list passes the constructor's checks; only null is rejected, so a dashboard with no
     * parties or no friends is valid.
     */
    public Dashboard(@NotNull String typename, @NotNull List<Party> parties,
        @NotNull List<Friend> friends, @NotNull String friendPresenceData) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.parties = Utils.checkNotNull(parties, "parties == null");
      this.friends = Utils.checkNotNull(friends, "friends == null");
      this.friendPresenceData = Utils.checkNotNull(friendPresenceData, "friendPresenceData == null");
    }

    /**
     * Writes the four fields in array order. Each ListWriter receives the list as a raw List,
     * casts it back, and writes every element as a nested object through that element's own
     * marshaller().
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeList(fields[1], parties, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              // This unchecked cast holds because the list given to writeList on the line above is
              // parties itself.
              for (Party item : (List<Party>) items) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
          writer.writeList(fields[2], friends, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Friend item : (List<Friend>) items) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
          writer.writeString(fields[3], friendPresenceData);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Dashboard) {
        Dashboard that = (Dashboard) o;
        // The lists compare element by element with List.equals, so the same parties in a
        // different order make two dashboards unequal.
        return this.typename.equals(that.typename)
         && this.parties.equals(that.parties)
         && this.friends.equals(that.friends)
         && this.friendPresenceData.equals(that.friendPresenceData);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Four members give four multiply-then-XOR rounds; List.hashCode depends on element order
      // and on each element's own cached hash.
      if (!hashCodeComputed) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= parties.hashCode();
        h *= 1000003;
        h ^= friends.hashCode();
        h *= 1000003;
        h ^= friendPresenceData.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      // Concatenation calls toString() on every Party and Friend, so the first call on a large
      // dashboard walks the whole tree; later calls reuse the cached string.
      if (toStringCache == null) {
        toStringCache = "Dashboard{"
          + "__typename=" + typename + ", "
          + "parties=" + parties + ", "
          + "friends=" + friends + ", "
          + "friendPresenceData=" + friendPresenceData
          + "}";
      }
      return toStringCache;
    }

    /**
     * Holds a single PartyMapper and a single FriendMapper, reused for every element of both
     * lists.
     */
    public static final class DashboardMapper implements ResponseFieldMapper<Dashboard> {
      final Party.PartyMapper partyFieldMapper = new Party.PartyMapper();

      final Friend.FriendMapper friendFieldMapper = new Friend.FriendMapper();

      @Override
      public Dashboard map(ResponseReader reader) {
        // Fields are read in the same index order the marshaller writes them.
        final String typename = reader.readString(fields[0]);
        // readList runs this ListReader once per element; each run asks the item reader for an
        // object and maps it with the shared PartyMapper.
        final List<Party> parties = reader.readList(fields[1], new ResponseReader.ListReader<Party>() {
          @Override
          public Party read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Party>() {
              @Override
              public Party read(ResponseReader reader) {
                return partyFieldMapper.map(reader);
              }
            });
          }
        });
        // Same pattern as parties, but each element goes through the shared FriendMapper.
        final List<Friend> friends = reader.readList(fields[2], new ResponseReader.ListReader<Friend>() {
          @Override
          public Friend read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Friend>() {
              @Override
              public Friend read(ResponseReader reader) {
                return friendFieldMapper.map(reader);
              }
            });
          }
        });
        final String friendPresenceData = reader.readString(fields[3]);
        // Any required value still null here makes the constructor throw, naming that member in
        // the message.
        return new Dashboard(typename, parties, friends, friendPresenceData);
      }
    }
  }

  /**
   * One party: its ID, its channel ID, its member list and an optional game.
   */
  public static class Party {
    /**
     * id and channelId are ID custom scalars; game is the only optional entry, with true as the
     * fourth argument.
     */
    static final ResponseField[] fields = {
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

    @Nullable
    final Game game;

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * game is the only argument allowed to be null; the other four are checked.
     */
    public Party(@NotNull String typename, @NotNull String id, @NotNull String channelId,
        @NotNull List<Member> members, @Nullable Game game) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.channelId = Utils.checkNotNull(channelId, "channelId == null");
      this.members = Utils.checkNotNull(members, "members == null");
      this.game = game;
    }

    @NotNull
    public String id() {
      return id;
    }

    @NotNull
    public String channelId() {
      return channelId;
    }

    @NotNull
    public List<Member> members() {
      return members;
    }

    /**
     * Null when the response had no game for this party, so callers must check before using it.
     */
    @Nullable
    public Game game() {
      return game;
    }

    /**
     * Writes the five fields in array order, with members written element by element through each
     * Member's marshaller.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          // The ID is written as the custom type the mapper reads it with.
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          // channelId goes through the same ID custom type as id.
          writer.writeCustom((ResponseField.CustomTypeField) fields[2], channelId);
          writer.writeList(fields[3], members, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Member item : (List<Member>) items) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
          // When game is absent, null is passed to writeObject in place of a marshaller.
          writer.writeObject(fields[4], game != null ? game.marshaller() : null);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Party) {
        Party that = (Party) o;
        // game is compared null-safely: two parties that both lack a game are equal on that
        // member.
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
      // An absent game contributes 0 in the last round, so h ends as the previous value times
      // 1000003 with nothing XOR-ed in.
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
        h ^= (game == null) ? 0 : game.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      if (toStringCache == null) {
        // A null game prints as the text null.
        toStringCache = "Party{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "channelId=" + channelId + ", "
          + "members=" + members + ", "
          + "game=" + game
          + "}";
      }
      return toStringCache;
    }

    /**
     * Holds one MemberMapper and one GameMapper, reused for each party this mapper reads.
     */
    public static final class PartyMapper implements ResponseFieldMapper<Party> {
      final Member.MemberMapper memberFieldMapper = new Member.MemberMapper();

      final Game.GameMapper gameFieldMapper = new Game.GameMapper();

      @Override
      public Party map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        // ID entries are read through readCustomType and the result is cast to String. A
        // value of another type throws ClassCastException here.
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        // Read the same way as id, through the ID custom type.
        final String channelId = reader.readCustomType((ResponseField.CustomTypeField) fields[2]);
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
        // For the optional game, readObject yields null when the response holds null, and that
        // null is passed on to the constructor as is.
        final Game game = reader.readObject(fields[4], new ResponseReader.ObjectReader<Game>() {
          @Override
          public Game read(ResponseReader reader) {
            return gameFieldMapper.map(reader);
          }
        });
        return new Party(typename, id, channelId, members, game);
      }
    }
  }

  /**
   * A party member: a required User and the joinedAt string.
   */
  public static class Member {
    static final ResponseField[] fields = {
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

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * All three arguments are required.
     */
    public Member(@NotNull String typename, @NotNull User user, @NotNull String joinedAt) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.user = Utils.checkNotNull(user, "user == null");
      this.joinedAt = Utils.checkNotNull(joinedAt, "joinedAt == null");
    }

    @NotNull
    public User user() {
      return user;
    }

    /**
     * user is required, so its marshaller is called directly with no null check.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeObject(fields[1], user.marshaller());
          writer.writeString(fields[2], joinedAt);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Member) {
        Member that = (Member) o;
        // Equality covers the nested User, so members with the same joinedAt but different users
        // differ.
        return this.typename.equals(that.typename)
         && this.user.equals(that.user)
         && this.joinedAt.equals(that.joinedAt);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Three rounds of the same multiply-then-XOR fold, with user's cached hash as the middle
      // term.
      if (!hashCodeComputed) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= user.hashCode();
        h *= 1000003;
        h ^= joinedAt.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      if (toStringCache == null) {
        // Includes the nested User's full string form.
        toStringCache = "Member{"
          + "__typename=" + typename + ", "
          + "user=" + user + ", "
          + "joinedAt=" + joinedAt
          + "}";
      }
      return toStringCache;
    }

    /**
     * Holds one UserMapper reused for every member read through this mapper.
     */
    public static final class MemberMapper implements ResponseFieldMapper<Member> {
      final User.UserMapper userFieldMapper = new User.UserMapper();

      @Override
      public Member map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        final User user = reader.readObject(fields[1], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userFieldMapper.map(reader);
          }
        });
        // joinedAt is kept as the string read; no date parsing happens here.
        final String joinedAt = reader.readString(fields[2]);
        return new Member(typename, user, joinedAt);
      }
    }
  }

  /**
   * The user inside a party member: id, name and avatar, all required. Unlike User1 it carries no
   * presence.
   */
  public static class User {
    /**
     * Four required entries; only id uses the ID custom type.
     */
    static final ResponseField[] fields = {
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

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * avatar is checked like the rest, so a user whose avatar is null fails construction.
     */
    public User(@NotNull String typename, @NotNull String id, @NotNull String name,
        @NotNull String avatar) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      this.avatar = Utils.checkNotNull(avatar, "avatar == null");
    }

    @NotNull
    public String id() {
      return id;
    }

    @NotNull
    public String name() {
      return name;
    }

    @NotNull
    public String avatar() {
      return avatar;
    }

    /**
     * Writes the four fields in array order, id through the ID custom type.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          writer.writeString(fields[2], name);
          writer.writeString(fields[3], avatar);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User) {
        User that = (User) o;
        // Compares all four members, including typename.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.name.equals(that.name)
         && this.avatar.equals(that.avatar);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // After the first round h is 1000003 ^ typename.hashCode(); that value is multiplied by
      // 1000003 before id is XOR-ed in, and the same step repeats for name and avatar.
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
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      if (toStringCache == null) {
        // Prints every member, avatar included.
        toStringCache = "User{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "name=" + name + ", "
          + "avatar=" + avatar
          + "}";
      }
      return toStringCache;
    }

    /**
     * Reads only scalars, so it holds no child mappers.
     */
    public static final class UserMapper implements ResponseFieldMapper<User> {
      @Override
      public User map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        // id is read through the ID custom type, as in PartyMapper.
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        final String name = reader.readString(fields[2]);
        final String avatar = reader.readString(fields[3]);
        return new User(typename, id, name, avatar);
      }
    }
  }

  /**
   * The game attached to a party; it differs from Game1 by the optional icon.
   */
  public static class Game {
    /**
     * icon is the only optional entry.
     */
    static final ResponseField[] fields = {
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

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * icon may be null; the other three arguments are checked.
     */
    public Game(@NotNull String typename, @NotNull String id, @NotNull String name,
        @Nullable String icon) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      this.icon = icon;
    }

    @NotNull
    public String id() {
      return id;
    }

    @NotNull
    public String name() {
      return name;
    }

    /**
     * Null when the response had no icon.
     */
    @Nullable
    public String icon() {
      return icon;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          writer.writeString(fields[2], name);
          // icon is passed to writeString even when null.
          writer.writeString(fields[3], icon);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Game) {
        Game that = (Game) o;
        // icon compares null-safely, so two games both without an icon are equal on that member.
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
        // An absent icon contributes 0 in the final round.
        h ^= (icon == null) ? 0 : icon.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      if (toStringCache == null) {
        // A missing icon prints as null.
        toStringCache = "Game{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "name=" + name + ", "
          + "icon=" + icon
          + "}";
      }
      return toStringCache;
    }

    /**
     * Reads only scalars, so it holds no child mappers.
     */
    public static final class GameMapper implements ResponseFieldMapper<Game> {
      @Override
      public Game map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        final String name = reader.readString(fields[2]);
        // icon may be null, and the Game constructor stores it without passing it through
        // Utils.checkNotNull.
        final String icon = reader.readString(fields[3]);
        return new Game(typename, id, name, icon);
      }
    }
  }

  /**
   * A friend's channel: its ID and an unread-messages flag stored as a primitive boolean.
   */
  public static class Channel {
    /**
     * hasUnreadMessages is declared required, which matches the primitive boolean it lands in,
     * since that cannot hold null.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      ResponseField.forBoolean("hasUnreadMessages", "hasUnreadMessages", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final String id;

    final boolean hasUnreadMessages;

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * Only the two references are checked; the boolean needs no null check.
     */
    public Channel(@NotNull String typename, @NotNull String id, boolean hasUnreadMessages) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.hasUnreadMessages = hasUnreadMessages;
    }

    @NotNull
    public String id() {
      return id;
    }

    public boolean hasUnreadMessages() {
      return hasUnreadMessages;
    }

    /**
     * Writes the flag with writeBoolean, after the ID.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          writer.writeBoolean(fields[2], hasUnreadMessages);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Channel) {
        Channel that = (Channel) o;
        // The flag compares with ==.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.hasUnreadMessages == that.hasUnreadMessages;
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
        // Boolean.hashCode gives 1231 for true and 1237 for false, so two channels that differ
        // only in the flag get different hashes.
        h ^= Boolean.valueOf(hasUnreadMessages).hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      // The flag prints as true or false.
      if (toStringCache == null) {
        toStringCache = "Channel{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "hasUnreadMessages=" + hasUnreadMessages
          + "}";
      }
      return toStringCache;
    }

    /**
     * Reads only scalars, so it holds no child mappers.
     */
    public static final class ChannelMapper implements ResponseFieldMapper<Channel> {
      @Override
      public Channel map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        // readBoolean returns a Boolean that is unboxed here, so a null value throws
        // NullPointerException on this line, before the constructor runs.
        final boolean hasUnreadMessages = reader.readBoolean(fields[2]);
        return new Channel(typename, id, hasUnreadMessages);
      }
    }
  }

  /**
   * One friend entry: a User1, which may carry a presence, and a Channel, both required.
   */
  public static class Friend {
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forObject("user", "user", null, false, Collections.emptyList()),
      ResponseField.forObject("channel", "channel", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @NotNull
    final User1 user;

    @NotNull
    final Channel channel;

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * All three arguments are required.
     */
    public Friend(@NotNull String typename, @NotNull User1 user, @NotNull Channel channel) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.user = Utils.checkNotNull(user, "user == null");
      this.channel = Utils.checkNotNull(channel, "channel == null");
    }

    @NotNull
    public User1 user() {
      return user;
    }

    @NotNull
    public Channel channel() {
      return channel;
    }

    /**
     * Both nested objects are required, so their marshallers are called with no null checks.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeObject(fields[1], user.marshaller());
          writer.writeObject(fields[2], channel.marshaller());
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Friend) {
        Friend that = (Friend) o;
        // Equality recurses into User1 and Channel, so a change in the channel's unread flag alone
        // makes two friends unequal.
        return this.typename.equals(that.typename)
         && this.user.equals(that.user)
         && this.channel.equals(that.channel);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Three rounds of the fold, using the cached hashes of User1 and Channel.
      if (!hashCodeComputed) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= user.hashCode();
        h *= 1000003;
        h ^= channel.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      if (toStringCache == null) {
        // Includes the full strings of the nested user and channel.
        toStringCache = "Friend{"
          + "__typename=" + typename + ", "
          + "user=" + user + ", "
          + "channel=" + channel
          + "}";
      }
      return toStringCache;
    }

    /**
     * DashboardMapper keeps a single FriendMapper, so these two child mappers are reused across
     * every friend in the list.
     */
    public static final class FriendMapper implements ResponseFieldMapper<Friend> {
      final User1.User1Mapper user1FieldMapper = new User1.User1Mapper();

      final Channel.ChannelMapper channelFieldMapper = new Channel.ChannelMapper();

      @Override
      public Friend map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        final User1 user = reader.readObject(fields[1], new ResponseReader.ObjectReader<User1>() {
          @Override
          public User1 read(ResponseReader reader) {
            return user1FieldMapper.map(reader);
          }
        });
        final Channel channel = reader.readObject(fields[2], new ResponseReader.ObjectReader<Channel>() {
          @Override
          public Channel read(ResponseReader reader) {
            return channelFieldMapper.map(reader);
          }
        });
        // A null user or channel fails the constructor's checks here.
        return new Friend(typename, user, channel);
      }
    }
  }

  /**
   * The friend's user: the same four scalars as User plus an optional presence read from the
   * presence_2 response key.
   */
  public static class User1 {
    /**
     * Index 4 uses presence_2 as both the response name and the field name, while the Java member
     * is called presence.
     */
    static final ResponseField[] fields = {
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

    @Nullable
    final Presence presence;

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * presence may be null; the other four arguments are checked.
     */
    public User1(@NotNull String typename, @NotNull String id, @NotNull String name,
        @NotNull String avatar, @Nullable Presence presence) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      this.avatar = Utils.checkNotNull(avatar, "avatar == null");
      this.presence = presence;
    }

    @NotNull
    public String id() {
      return id;
    }

    @NotNull
    public String name() {
      return name;
    }

    @NotNull
    public String avatar() {
      return avatar;
    }

    /**
     * Null when the response had no presence for this user.
     */
    @Nullable
    public Presence presence() {
      return presence;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          writer.writeString(fields[2], name);
          writer.writeString(fields[3], avatar);
          // When presence is absent, null is passed to writeObject in place of a marshaller.
          writer.writeObject(fields[4], presence != null ? presence.marshaller() : null);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User1) {
        User1 that = (User1) o;
        // presence compares null-safely as the last term.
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
        h *= 1000003;
        // An absent presence contributes 0 in the fifth round.
        h ^= (presence == null) ? 0 : presence.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      if (toStringCache == null) {
        // Labels the member presence_2, matching the response key rather than the Java field name.
        toStringCache = "User1{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "name=" + name + ", "
          + "avatar=" + avatar + ", "
          + "presence_2=" + presence
          + "}";
      }
      return toStringCache;
    }

    /**
     * Holds one PresenceMapper reused for every user read through this mapper.
     */
    public static final class User1Mapper implements ResponseFieldMapper<User1> {
      final Presence.PresenceMapper presenceFieldMapper = new Presence.PresenceMapper();

      @Override
      public User1 map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        final String name = reader.readString(fields[2]);
        final String avatar = reader.readString(fields[3]);
        // For the optional presence, readObject yields null when the response holds null, and that
        // null reaches the constructor unchanged.
        final Presence presence = reader.readObject(fields[4], new ResponseReader.ObjectReader<Presence>() {
          @Override
          public Presence read(ResponseReader reader) {
            return presenceFieldMapper.map(reader);
          }
        });
        return new User1(typename, id, name, avatar, presence);
      }
    }
  }

  /**
   * A friend's presence: an optional Game1 and a required updatedAt string.
   */
  public static class Presence {
    /**
     * game is optional; updatedAt is required.
     */
    static final ResponseField[] fields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
      ResponseField.forObject("game", "game", null, true, Collections.emptyList()),
      ResponseField.forString("updatedAt", "updatedAt", null, false, Collections.emptyList())
    };

    @NotNull
    final String typename;

    @Nullable
    final Game1 game;

    @NotNull
    final String updatedAt;

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * game may be null; updatedAt may not.
     */
    public Presence(@NotNull String typename, @Nullable Game1 game, @NotNull String updatedAt) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.game = game;
      this.updatedAt = Utils.checkNotNull(updatedAt, "updatedAt == null");
    }

    @Nullable
    public Game1 game() {
      return game;
    }

    @NotNull
    public String updatedAt() {
      return updatedAt;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          // A null marshaller goes to writeObject when game is absent.
          writer.writeObject(fields[1], game != null ? game.marshaller() : null);
          writer.writeString(fields[2], updatedAt);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Presence) {
        Presence that = (Presence) o;
        // game compares null-safely between the typename and updatedAt checks.
        return this.typename.equals(that.typename)
         && (this.game == null ? that.game == null : this.game.equals(that.game))
         && this.updatedAt.equals(that.updatedAt);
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
        // An absent game contributes 0 in the middle round, and updatedAt is still folded in after
        // it.
        h ^= (game == null) ? 0 : game.hashCode();
        h *= 1000003;
        h ^= updatedAt.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      if (toStringCache == null) {
        // The prefix is Presence_2, not the class name.
        toStringCache = "Presence_2{"
          + "__typename=" + typename + ", "
          + "game=" + game + ", "
          + "updatedAt=" + updatedAt
          + "}";
      }
      return toStringCache;
    }

    /**
     * Holds one Game1Mapper reused for each presence this mapper reads.
     */
    public static final class PresenceMapper implements ResponseFieldMapper<Presence> {
      final Game1.Game1Mapper game1FieldMapper = new Game1.Game1Mapper();

      @Override
      public Presence map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        final Game1 game = reader.readObject(fields[1], new ResponseReader.ObjectReader<Game1>() {
          @Override
          public Game1 read(ResponseReader reader) {
            return game1FieldMapper.map(reader);
          }
        });
        // updatedAt is kept as the string read; no date parsing happens here.
        final String updatedAt = reader.readString(fields[2]);
        return new Presence(typename, game, updatedAt);
      }
    }
  }

  /**
   * The game inside a presence: ID and name only, with no icon field.
   */
  public static class Game1 {
    static final ResponseField[] fields = {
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

    private transient volatile String toStringCache;

    private transient volatile int hashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * All three arguments are required.
     */
    public Game1(@NotNull String typename, @NotNull String id, @NotNull String name) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.name = Utils.checkNotNull(name, "name == null");
    }

    @NotNull
    public String id() {
      return id;
    }

    @NotNull
    public String name() {
      return name;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(fields[0], typename);
          // id is written through the ID custom type, as in Game.
          writer.writeCustom((ResponseField.CustomTypeField) fields[1], id);
          writer.writeString(fields[2], name);
        }
      };
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Game1) {
        Game1 that = (Game1) o;
        // A Game1 never equals a Game, even with the same id and name, since each equals checks
        // instanceof its own class.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.name.equals(that.name);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Three rounds of the multiply-then-XOR fold over typename, id and name.
      if (!hashCodeComputed) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        hashCode = h;
        hashCodeComputed = true;
      }
      return hashCode;
    }

    @Override
    public String toString() {
      if (toStringCache == null) {
        // Prints all three members.
        toStringCache = "Game1{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "name=" + name
          + "}";
      }
      return toStringCache;
    }

    /**
     * Reads only scalars, so it holds no child mappers.
     */
    public static final class Game1Mapper implements ResponseFieldMapper<Game1> {
      @Override
      public Game1 map(ResponseReader reader) {
        final String typename = reader.readString(fields[0]);
        final String id = reader.readCustomType((ResponseField.CustomTypeField) fields[1]);
        final String name = reader.readString(fields[2]);
        return new Game1(typename, id, name);
      }
    }
  }
}
