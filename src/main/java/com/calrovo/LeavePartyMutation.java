package com.calrovo;

import com.calrovo.model.input.CustomType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Request, variables and response mapping for the leaveParty mutation, bound to a single $partyId
 * variable.
 */
public final class LeavePartyMutation implements f.c.a.j.l_2 {
  /**
   * Each selection set asks for __typename because every response class reads it as its first
   * field. The selections must match the fields arrays of the nested classes field for field.
   */
  public static final String operationDocument = f.c.a.j.u.k_2.a("mutation LeavePartyMutation($partyId: ID!) {\n" +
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

  public static final f.c.a.j.n operationName = new f.c.a.j.n() {
    @Override public String name() {
      return "LeavePartyMutation";
    }
  };

  private final Variables variables;

  /**
   * partyId is required. It is stored once and exposed as the only operation variable.
   */
  public LeavePartyMutation(@NotNull String partyId) {
    f.c.a.j.u.r.a(partyId, "partyId == null");
    variables = new Variables(partyId);
  }

  @Override
  public String c() {
    return operationDocument;
  }

  // operation id
  @Override
  public String a() {
    return "aed2a07d7a0e7364e385eb94e1107b6ffed5840c73c1e0377d76510c5dc5cc0d";
  }

  @Override
  public f.c.a.j.n name() {
    return operationName;
  }

  @Override
  public Variables d() {
    return variables;
  }

  /**
   * The cast means this accepts only a Data instance; any other implementation fails with a
   * ClassCastException.
   */
  @Override
  public Object a(f.c.a.j.m.b data) {

    toData((Data)data);
    return (Data)data;
  }

  /**
   * Returns its argument unchanged.
   */
  public Data toData(Data data) {
    return data;
  }

  @Override
  public f.c.a.j.u.m<Data> b() {
    return new Data.DataMapper();
  }

  @Override
  @NotNull
  public k.i_2 a(boolean withData, boolean withVariables, @NotNull f.c.a.j.s scalarTypeAdapters) {
    return f.c.a.j.u.h_2.a(this, withData, withVariables, scalarTypeAdapters);
  }

  /**
   * Operation variables. The map and the writer both carry only partyId, so a new variable has to
   * be added to both.
   */
  public static final class Variables extends f.c.a.j.m.c {
    /**
     * A LinkedHashMap keeps variables in insertion order.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final @NotNull String partyId;

    Variables(@NotNull String partyId) {
      this.partyId = partyId;
      this.valueMap.put("partyId", partyId);
    }

    @Override
    public Map<String, Object> b() {
      // Callers get a read-only view, so the variables cannot be changed after construction.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public f.c.a.j.u.f_2 a() {
      return new f.c.a.j.u.f_2() {
        @Override
        public void a(f.c.a.j.u.g_2 writer) {
          // partyId is written as the ID custom scalar to match the ID! type declared in
          // operationDocument.
          writer.a("partyId", CustomType.ID, partyId);
        }
      };
    }
  }

  /**
   * Root of the response: the single non-null leaveParty object.
   */
  public static class Data implements f.c.a.j.m.b  {
    static final f.c.a.j.q[] fields;

    static {
      // The argument entry refers to the operation variable by name ("kind" Variable,
      // "variableName" partyId) rather than carrying a literal value. So the value sent is always
      // the one in Variables.
      f.c.a.j.u.q argumentsBuilder = new f.c.a.j.u.q<>(1);
      f.c.a.j.u.q partyIdBuilder = new f.c.a.j.u.q<>(2);
      partyIdBuilder.a("kind", "Variable");
      partyIdBuilder.a("variableName", "partyId");
      argumentsBuilder.a("partyId", partyIdBuilder.a());
      fields = new f.c.a.j.q[] {
        f.c.a.j.q.c("leaveParty", "leaveParty", argumentsBuilder.a(), false, Collections.emptyList())
      };
    }

    final @NotNull LeaveParty leaveParty;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    /**
     * The hash is cached. Fields are final, so the value cannot change after the first
     * computation.
     */
    private transient volatile boolean hashCodeComputed;

    public Data(@NotNull LeaveParty leaveParty) {
      f.c.a.j.u.r.a(leaveParty, "leaveParty == null");
      this.leaveParty = leaveParty;
    }

    public @NotNull LeaveParty leaveParty() {
      return leaveParty;
    }

    @Override
    public f.c.a.j.u.n a() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(f.c.a.j.u.p writer) {
          writer.a(fields[0], leaveParty.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      // Two threads may both build the string on first use. They produce equal results, so the
      // race is harmless.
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
        return this.leaveParty.equals(that.leaveParty);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // cachedHashCode is written before hashCodeComputed. Since both are volatile, a thread that
      // sees the flag set also sees the hash. Swapping the two writes could expose a stale 0.
      if (!hashCodeComputed) {
        int h = 1;
        // With one field the result is 1 * 1000003 = 1000003, XORed with leaveParty's hash.
        h *= 1000003;
        h ^= leaveParty.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class DataMapper implements f.c.a.j.u.m<Data> {
      final LeaveParty.LeavePartyMapper leavePartyFieldMapper = new LeaveParty.LeavePartyMapper();

      @Override
      public Data a(f.c.a.j.u.o reader) {
        // fields[0] is the leaveParty entry built in the static block. The nested mapper turns
        // that sub-object into a LeaveParty.
        final LeaveParty leaveParty = reader.a(fields[0], new f.c.a.j.u.o.c<LeaveParty>() {
          @Override
          public LeaveParty a(f.c.a.j.u.o reader) {
            return leavePartyFieldMapper.a(reader);
          }
        });
        return new Data(leaveParty);
      }
    }
  }

  public static class LeaveParty {
    static final f.c.a.j.q[] fields = {
      f.c.a.j.q.d("__typename", "__typename", null, false, Collections.emptyList()),
      f.c.a.j.q.a("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      f.c.a.j.q.a("channelId", "channelId", null, false, CustomType.ID, Collections.emptyList()),
      f.c.a.j.q.b("members", "members", null, false, Collections.emptyList()),
      f.c.a.j.q.c("game", "game", null, true, Collections.emptyList())
    };

    final @NotNull String typename;

    final @NotNull String id;

    final @NotNull String channelId;

    final @NotNull List<Member> members;

    /**
     * game may be absent in the response. Every use below handles null.
     */
    final @Nullable Game game;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    /**
     * All fields except game are required. members may be empty but not null.
     */
    public LeaveParty(@NotNull String typename, @NotNull String id, @NotNull String channelId,
                      @NotNull List<Member> members, @Nullable Game game) {
      f.c.a.j.u.r.a(typename, "__typename == null");
      this.typename = typename;
      f.c.a.j.u.r.a(id, "id == null");
      this.id = id;
      f.c.a.j.u.r.a(channelId, "channelId == null");
      this.channelId = channelId;
      f.c.a.j.u.r.a(members, "members == null");
      // The list is kept as passed, not copied. It must not change afterwards, because toString
      // and hashCode results are cached.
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

    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(f.c.a.j.u.p writer) {
          writer.a(fields[0], typename);
          // The ID fields go through the custom-scalar overload, so id is written as the ID type
          // rather than a plain string.
          writer.a((f.c.a.j.q.d_2) fields[1], (Object) id);
          writer.a((f.c.a.j.q.d_2) fields[2], (Object) channelId);
          // Members are written in list order, each through its own marshaller.
          writer.a(fields[3], members, new f.c.a.j.u.p.b() {
            @Override
            public void a(List items, f.c.a.j.u.p.a listItemWriter) {
              for (Member item : (List<Member>) items) {
                listItemWriter.a(item.marshaller());
              }
            }
          });
          // A missing game is written as null rather than skipped.
          writer.a(fields[4], game != null ? game.marshaller() : null);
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
      // The same step is repeated per field: multiply by 1000003, then XOR the next field's hash.
      // Int overflow wraps, which is expected. A null game contributes 0.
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
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class LeavePartyMapper implements f.c.a.j.u.m<LeaveParty> {
      final Member.Mapper memberFieldMapper = new Member.Mapper();

      final Game.Mapper gameFieldMapper = new Game.Mapper();

      @Override
      public LeaveParty a(f.c.a.j.u.o reader) {
        // Fields are read in the same order as the fields array.
        final String __typename = reader.b(fields[0]);
        final String id = reader.a((f.c.a.j.q.d_2) fields[1]);
        final String channelId = reader.a((f.c.a.j.q.d_2) fields[2]);
        final List<Member> members = reader.a(fields[3], new f.c.a.j.u.o.b<Member>() {
          @Override
          public Member a(f.c.a.j.u.o.a listItemReader) {
            return listItemReader.a(new f.c.a.j.u.o.c<Member>() {
              @Override
              public Member a(f.c.a.j.u.o reader) {
                return memberFieldMapper.a(reader);
              }
            });
          }
        });
        // game is the only nullable object here, so this mapping may yield null.
        final Game game = reader.a(fields[4], new f.c.a.j.u.o.c<Game>() {
          @Override
          public Game a(f.c.a.j.u.o reader) {
            return gameFieldMapper.a(reader);
          }
        });
        return new LeaveParty(__typename, id, channelId, members, game);
      }
    }
  }

  /**
   * One party member: a required user and a required joinedAt value.
   */
  public static class Member {
    static final f.c.a.j.q[] fields = {
      f.c.a.j.q.d("__typename", "__typename", null, false, Collections.emptyList()),
      f.c.a.j.q.c("user", "user", null, false, Collections.emptyList()),
      f.c.a.j.q.d("joinedAt", "joinedAt", null, false, Collections.emptyList())
    };

    final @NotNull String typename;

    final @NotNull User user;

    final @NotNull String joinedAt;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeComputed;

    public Member(@NotNull String typename, @NotNull User user, @NotNull String joinedAt) {
      f.c.a.j.u.r.a(typename, "__typename == null");
      this.typename = typename;
      f.c.a.j.u.r.a(user, "user == null");
      this.user = user;
      f.c.a.j.u.r.a(joinedAt, "joinedAt == null");
      this.joinedAt = joinedAt;
    }

    public @NotNull User user() {
      return user;
    }

    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(f.c.a.j.u.p writer) {
          writer.a(fields[0], typename);
          writer.a(fields[1], user.marshaller());
          writer.a(fields[2], joinedAt);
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

    public static final class Mapper implements f.c.a.j.u.m<Member> {
      final User.Mapper userFieldMapper = new User.Mapper();

      @Override
      public Member a(f.c.a.j.u.o reader) {
        final String __typename = reader.b(fields[0]);
        final User user = reader.a(fields[1], new f.c.a.j.u.o.c<User>() {
          @Override
          public User a(f.c.a.j.u.o reader) {
            return userFieldMapper.a(reader);
          }
        });
        // joinedAt is read and stored as a plain string; no date parsing happens here.
        final String joinedAt = reader.b(fields[2]);
        return new Member(__typename, user, joinedAt);
      }
    }
  }

  public static class User {
    /**
     * Index order is relied on by the marshaller and Mapper below. All four fields are required.
     */
    static final f.c.a.j.q[] fields = {
      f.c.a.j.q.d("__typename", "__typename", null, false, Collections.emptyList()),
      f.c.a.j.q.a("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      f.c.a.j.q.d("name", "name", null, false, Collections.emptyList()),
      f.c.a.j.q.d("avatar", "avatar", null, false, Collections.emptyList())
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
      f.c.a.j.u.r.a(typename, "__typename == null");
      this.typename = typename;
      f.c.a.j.u.r.a(id, "id == null");
      this.id = id;
      f.c.a.j.u.r.a(name, "name == null");
      this.name = name;
      f.c.a.j.u.r.a(avatar, "avatar == null");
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

    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(f.c.a.j.u.p writer) {
          writer.a(fields[0], typename);
          writer.a((f.c.a.j.q.d_2) fields[1], (Object) id);
          writer.a(fields[2], name);
          writer.a(fields[3], avatar);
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

    public static final class Mapper implements f.c.a.j.u.m<User> {
      @Override
      public User a(f.c.a.j.u.o reader) {
        final String __typename = reader.b(fields[0]);
        final String id = reader.a((f.c.a.j.q.d_2) fields[1]);
        final String name = reader.b(fields[2]);
        final String avatar = reader.b(fields[3]);
        return new User(__typename, id, name, avatar);
      }
    }
  }

  public static class Game {
    static final f.c.a.j.q[] fields = {
      f.c.a.j.q.d("__typename", "__typename", null, false, Collections.emptyList()),
      f.c.a.j.q.a("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      f.c.a.j.q.d("name", "name", null, false, Collections.emptyList()),
      f.c.a.j.q.d("icon", "icon", null, true, Collections.emptyList())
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
      f.c.a.j.u.r.a(typename, "__typename == null");
      this.typename = typename;
      f.c.a.j.u.r.a(id, "id == null");
      this.id = id;
      f.c.a.j.u.r.a(name, "name == null");
      this.name = name;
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

    public f.c.a.j.u.n marshaller() {
      return new f.c.a.j.u.n() {
        @Override
        public void a(f.c.a.j.u.p writer) {
          writer.a(fields[0], typename);
          writer.a((f.c.a.j.q.d_2) fields[1], (Object) id);
          writer.a(fields[2], name);
          writer.a(fields[3], icon);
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
        h ^= (icon == null) ? 0 : icon.hashCode();
        cachedHashCode = h;
        hashCodeComputed = true;
      }
      return cachedHashCode;
    }

    public static final class Mapper implements f.c.a.j.u.m<Game> {
      @Override
      public Game a(f.c.a.j.u.o reader) {
        final String __typename = reader.b(fields[0]);
        final String id = reader.a((f.c.a.j.q.d_2) fields[1]);
        final String name = reader.b(fields[2]);
        // icon may be null; the Game constructor accepts that.
        final String icon = reader.b(fields[3]);
        return new Game(__typename, id, name, icon);
      }
    }
  }
}
