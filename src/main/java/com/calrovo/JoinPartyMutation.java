package com.calrovo;

import com.calrovo.model.input.CustomType;
import f.c.a.j.q;
import f.c.a.j.u.m;
import f.c.a.j.u.o;
import f.c.a.j.u.p;
import f.c.a.j.u.r;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GraphQL mutation that joins the party with the given id and returns a token together with the
 * party, its members and its game.
 */
public final class JoinPartyMutation implements f.c.a.j.l_2<JoinPartyMutation.Data, JoinPartyMutation.Data, JoinPartyMutation.Variables> {
  public static final String QUERY_DOCUMENT = f.c.a.j.u.k_2.a(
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

  public static final f.c.a.j.n OPERATION_NAME = new f.c.a.j.n() {
    @Override
    public String name() {
      return "JoinPartyMutation";
    }
  };

  private final JoinPartyMutation.Variables variables;

  public JoinPartyMutation(@NotNull String partyId) {
    // The only null check on partyId, since the Variables constructor stores whatever it is given.
    r.a(partyId, "partyId == null");
    variables = new JoinPartyMutation.Variables(partyId);
  }

  // Persisted query id of this operation
  @Override
  public String a() {
    // A fixed literal that is not computed from QUERY_DOCUMENT anywhere here, so editing the
    // document text leaves this id unchanged.
    return "514c90563a982cc0c41cd6715d0341c03ca9ca399a62ed511d4beedecd3e5430";
  }

  @Override
  public String c() {
    return QUERY_DOCUMENT;
  }

  @Override
  public JoinPartyMutation.Variables d() {
    return variables;
  }

  @Override
  public m<Data> b() {
    return new Data.DataMapper();
  }

  @Override
  public JoinPartyMutation.Data a(JoinPartyMutation.Data data) {
    // Returns the parsed data unchanged, since the wrapped and unwrapped types are the same Data.
    return data;
  }

  @Override
  public f.c.a.j.n name() {
    return OPERATION_NAME;
  }

  @Override
  @NotNull
  public k.i_2 a(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull f.c.a.j.s scalarTypeAdapters) {
    return f.c.a.j.u.h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Root of the response, holding the single required joinParty object.
   */
  public static class Data implements f.c.a.j.m.b {
    static final q[] FIELDS;

    static {
      // joinParty(partyId: $partyId)
      f.c.a.j.u.q<String, Object> arguments = new f.c.a.j.u.q<>(1);
      // The argument is not a literal. Kind "Variable" with variableName "partyId" points at
      // $partyId in the document, so this name, the key in Variables and the name written in
      // Variables.a() must agree. The sizes 1 and 2 equal the entry counts.
      f.c.a.j.u.q<String, Object> partyIdArgument = new f.c.a.j.u.q<>(2);
      partyIdArgument.a("kind", "Variable");
      partyIdArgument.a("variableName", "partyId");
      arguments.a("partyId", partyIdArgument.a());
      // Index 0 is what the marshaller and DataMapper use, so this array and those indexes change
      // together.
      FIELDS = new q[] {
          q.c("joinParty", "joinParty", arguments.a(), false, Collections.emptyList())
      };
    }

    @NotNull
    final JoinParty joinParty;

    /**
     * Lazy caches for toString and hashCode. They hold only because every field is final. Two
     * threads may both compute the value, but they store the same result.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull JoinParty joinParty) {
      // Required field: a null joinParty is rejected here rather than surfacing later in toString,
      // equals or hashCode.
      this.joinParty = r.a(joinParty, "joinParty == null");
    }

    public @NotNull JoinParty joinParty() {
      return this.joinParty;
    }

    @Override
    public f.c.a.j.u.n a() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(p writer) {
          writer.a(FIELDS[0], joinParty.marshaller());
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
        return this.joinParty.equals(that.joinParty);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        // Each field is folded in as h = (h * 1000003) ^ fieldHash, starting from h = 1, with int
        // overflow wrapping. With one field this gives 1000003 ^ joinParty.hashCode().
        h *= 1000003;
        h ^= joinParty.hashCode();
        $hashCode = h;
        // The flag is set after $hashCode. Both are volatile, so a thread that sees the flag as
        // true also sees the stored hash. A real hash of 0 is cached too, because the flag, not
        // the value, marks it as computed.
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class DataMapper implements m<Data> {
      /**
       * One nested mapper per DataMapper, reused for every read.
       */
      final JoinParty.JoinPartyMapper joinPartyFieldMapper = new JoinParty.JoinPartyMapper();

      @Override
      public Data a(o reader) {
        final JoinParty joinParty = reader.<JoinParty>a(FIELDS[0], new o.c<JoinParty>() {
          @Override
          public JoinParty a(o reader) {
            return joinPartyFieldMapper.a(reader);
          }
        });
        return new Data(joinParty);
      }
    }
  }

  public static class JoinParty {
    /**
     * The order must follow the indexes used in marshaller and JoinPartyMapper. The names must
     * match the selection in QUERY_DOCUMENT, or the reader looks up fields the document does not
     * select.
     */
    static final q[] FIELDS = new q[] {
        q.d("__typename", "__typename", null, false, Collections.emptyList()),
        q.d("token", "token", null, false, Collections.emptyList()),
        q.c("party", "party", null, false, Collections.emptyList())
    };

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
      this.typename = r.a(typename, "__typename == null");
      this.token = r.a(token, "token == null");
      this.party = r.a(party, "party == null");
    }

    public @NotNull String token() {
      return this.token;
    }

    public @NotNull Party party() {
      return this.party;
    }

    /**
     * Writes fields in FIELDS order. The nested party writes itself through its own marshaller.
     */
    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(p writer) {
          writer.a(FIELDS[0], typename);
          writer.a(FIELDS[1], token);
          writer.a(FIELDS[2], party.marshaller());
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
        // For three fields this expands to h = ((1000003 ^ typename) * 1000003 ^ token) * 1000003
        // ^ party, each term being that field's hashCode. The fields hashed must stay the same as
        // those compared in equals.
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

    public static final class JoinPartyMapper implements m<JoinParty> {
      final Party.PartyMapper partyFieldMapper = new Party.PartyMapper();

      @Override
      public JoinParty a(o reader) {
        // Fields are read in FIELDS order. The nested party is built by the reused
        // partyFieldMapper.
        final String typename = reader.b(FIELDS[0]);
        final String token = reader.b(FIELDS[1]);
        final Party party = reader.<Party>a(FIELDS[2], new o.c<Party>() {
          @Override
          public Party a(o reader) {
            return partyFieldMapper.a(reader);
          }
        });
        return new JoinParty(typename, token, party);
      }
    }
  }

  public static class Party {
    static final q[] FIELDS = new q[] {
        q.d("__typename", "__typename", null, false, Collections.emptyList()),
        q.a("id", "id", null, false, CustomType.ID, Collections.emptyList()),
        q.a("channelId", "channelId", null, false, CustomType.ID, Collections.emptyList()),
        q.b("members", "members", null, false, Collections.emptyList()),
        q.c("game", "game", null, true, Collections.emptyList())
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

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * game is the only argument not checked for null.
     */
    public Party(@NotNull String typename, @NotNull String id, @NotNull String channelId,
        @NotNull List<Member> members, @Nullable Game game) {
      this.typename = r.a(typename, "__typename == null");
      this.id = r.a(id, "id == null");
      this.channelId = r.a(channelId, "channelId == null");
      this.members = r.a(members, "members == null");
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

    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(p writer) {
          writer.a(FIELDS[0], typename);
          // id and channelId are declared with CustomType.ID, so they are written through the
          // q.d_2 overload as Object rather than as plain strings. The cast depends on that
          // declaration at FIELDS[1] and FIELDS[2].
          writer.a((q.d_2) FIELDS[1], (Object) id);
          writer.a((q.d_2) FIELDS[2], (Object) channelId);
          // Items are written in list order, each through its own Member marshaller. An empty list
          // writes no items.
          writer.a(FIELDS[3], members, new p.b() {
            @Override
            public void a(List items, p.a listItemWriter) {
              for (Member $item : (List<Member>) items) {
                listItemWriter.a($item.marshaller());
              }
            }
          });
          // For the optional object, null is written as null instead of calling a marshaller.
          writer.a(FIELDS[4], game != null ? game.marshaller() : null);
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
        // A null game counts as 0, matching equals, where two null games are equal.
        h ^= (game == null) ? 0 : game.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class PartyMapper implements m<Party> {
      final Member.MemberMapper memberFieldMapper = new Member.MemberMapper();

      final Game.GameMapper gameFieldMapper = new Game.GameMapper();

      @Override
      public Party a(o reader) {
        final String typename = reader.b(FIELDS[0]);
        final String id = reader.a((q.d_2) FIELDS[1]);
        final String channelId = reader.a((q.d_2) FIELDS[2]);
        // Each list item is read as a nested object by the shared memberFieldMapper.
        final List<Member> members = reader.a(FIELDS[3], new o.b<Member>() {
          @Override
          public Member a(o.a listItemReader) {
            return listItemReader.<Member>a(new o.c<Member>() {
              @Override
              public Member a(o reader) {
                return memberFieldMapper.a(reader);
              }
            });
          }
        });
        final Game game = reader.<Game>a(FIELDS[4], new o.c<Game>() {
          @Override
          public Game a(o reader) {
            return gameFieldMapper.a(reader);
          }
        });
        return new Party(typename, id, channelId, members, game);
      }
    }
  }

  public static class Member {
    static final q[] FIELDS = new q[] {
        q.d("__typename", "__typename", null, false, Collections.emptyList()),
        q.c("user", "user", null, false, Collections.emptyList()),
        q.d("joinedAt", "joinedAt", null, false, Collections.emptyList())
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
      this.typename = r.a(typename, "__typename == null");
      this.user = r.a(user, "user == null");
      // joinedAt is kept as the string read from the response and is not parsed into a date here.
      this.joinedAt = r.a(joinedAt, "joinedAt == null");
    }

    public @NotNull User user() {
      return this.user;
    }

    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(p writer) {
          writer.a(FIELDS[0], typename);
          writer.a(FIELDS[1], user.marshaller());
          writer.a(FIELDS[2], joinedAt);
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

    public static final class MemberMapper implements m<Member> {
      final User.UserMapper userFieldMapper = new User.UserMapper();

      @Override
      public Member a(o reader) {
        final String typename = reader.b(FIELDS[0]);
        final User user = reader.<User>a(FIELDS[1], new o.c<User>() {
          @Override
          public User a(o reader) {
            return userFieldMapper.a(reader);
          }
        });
        final String joinedAt = reader.b(FIELDS[2]);
        return new Member(typename, user, joinedAt);
      }
    }
  }

  public static class User {
    static final q[] FIELDS = new q[] {
        q.d("__typename", "__typename", null, false, Collections.emptyList()),
        q.a("id", "id", null, false, CustomType.ID, Collections.emptyList()),
        q.d("name", "name", null, false, Collections.emptyList()),
        q.d("avatar", "avatar", null, false, Collections.emptyList())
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
      this.typename = r.a(typename, "__typename == null");
      this.id = r.a(id, "id == null");
      this.name = r.a(name, "name == null");
      this.avatar = r.a(avatar, "avatar == null");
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

    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(p writer) {
          writer.a(FIELDS[0], typename);
          writer.a((q.d_2) FIELDS[1], (Object) id);
          writer.a(FIELDS[2], name);
          writer.a(FIELDS[3], avatar);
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

    public static final class UserMapper implements m<User> {
      @Override
      public User a(o reader) {
        final String typename = reader.b(FIELDS[0]);
        final String id = reader.a((q.d_2) FIELDS[1]);
        final String name = reader.b(FIELDS[2]);
        final String avatar = reader.b(FIELDS[3]);
        return new User(typename, id, name, avatar);
      }
    }
  }

  public static class Game {
    static final q[] FIELDS = new q[] {
        q.d("__typename", "__typename", null, false, Collections.emptyList()),
        q.a("id", "id", null, false, CustomType.ID, Collections.emptyList()),
        q.d("name", "name", null, false, Collections.emptyList()),
        q.d("icon", "icon", null, true, Collections.emptyList())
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
      this.typename = r.a(typename, "__typename == null");
      this.id = r.a(id, "id == null");
      this.name = r.a(name, "name == null");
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

    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(p writer) {
          writer.a(FIELDS[0], typename);
          writer.a((q.d_2) FIELDS[1], (Object) id);
          writer.a(FIELDS[2], name);
          writer.a(FIELDS[3], icon);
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
        // icon is compared null-safely because it is the only field that may be null.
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
        h ^= (icon == null) ? 0 : icon.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class GameMapper implements m<Game> {
      @Override
      public Game a(o reader) {
        final String typename = reader.b(FIELDS[0]);
        final String id = reader.a((q.d_2) FIELDS[1]);
        final String name = reader.b(FIELDS[2]);
        // icon is the only optional field of Game and may be null, which the constructor accepts.
        final String icon = reader.b(FIELDS[3]);
        return new Game(typename, id, name, icon);
      }
    }
  }

  public static final class Variables extends f.c.a.j.m.c {
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    @NotNull
    private final String partyId;

    Variables(@NotNull String partyId) {
      this.partyId = partyId;
      // LinkedHashMap keeps variables in insertion order. The map is transient, so it is not part
      // of serialized state.
      this.valueMap.put("partyId", partyId);
    }

    @Override
    public Map<String, Object> b() {
      // Callers get a read-only view of the same map.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public f.c.a.j.u.f_2 a() {
      return new f.c.a.j.u.f_2() {
        @Override
        public void a(f.c.a.j.u.g_2 writer) {
          // Written as the custom ID scalar under the name the document declares as $partyId: ID!.
          writer.a("partyId", CustomType.ID, partyId);
        }
      };
    }
  }
}
