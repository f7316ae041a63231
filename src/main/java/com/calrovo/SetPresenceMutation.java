package com.calrovo;

import com.calrovo.model.input.IdNameInput;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class SetPresenceMutation implements f.c.a.j.l_2<SetPresenceMutation.Data, SetPresenceMutation.Data, SetPresenceMutation.Variables> {
    /**
     * isOnline is required. $game is a nullable GameInput and may be left out altogether.
     */
    public static final String QUERY_DOCUMENT = f.c.a.j.u.k_2.a("mutation setPresence($isOnline: Boolean!, $game: GameInput) {\n"
            + "  setPresence(isOnline: $isOnline, game: $game)\n"
            + "}");
    
    public static final f.c.a.j.n OPERATION_NAME = new f.c.a.j.n() {
        @Override
        public String name() {
            // Lower-case, to match the operation name in QUERY_DOCUMENT rather than the class
            // name.
            return "setPresence";
        }
    };
    
    private final Variables variables;
    
    /**
     * Only the wrapper must be non-null; the game value it carries may still be null.
     */
    public SetPresenceMutation(boolean isOnline, @NotNull f.c.a.j.j_2<IdNameInput> game) {
        f.c.a.j.u.r.a(game, "game == null");
        variables = new Variables(isOnline, game);
    }
    
    @Override
    public String a() {
        return "f1c216063e37d58c4686d163b1c192981b00553b3885a0db1e3991af44394d12";
    }
    
    @Override
    public String c() {
        return QUERY_DOCUMENT;
    }
    
    @Override
    public Variables d() {
        return variables;
    }
    
    public Data a(Data data) {
        return data;
    }
    
    @Override
    public f.c.a.j.u.m<Data> b() {
        return new Data.Mapper();
    }
    
    @Override
    public f.c.a.j.n name() {
        return OPERATION_NAME;
    }
    
    @Override
    @NotNull
    public k.i_2 a(boolean flagOne, boolean flagTwo, @NotNull f.c.a.j.s scalarTypeAdapters) {
        return f.c.a.j.u.h_2.a(this, flagOne, flagTwo, scalarTypeAdapters);
    }
    
    public static final class Variables extends f.c.a.j.m.c {
        private final boolean isOnline;
        private final f.c.a.j.j_2<IdNameInput> game;
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();
        
        Variables(boolean isOnline, f.c.a.j.j_2<IdNameInput> game) {
            this.isOnline = isOnline;
            this.game = game;
            valueMap.put("isOnline", isOnline);
            // the game variable is only sent when it was explicitly defined
            if (game.b) {
                valueMap.put("game", game.a);
            }
        }
        
        @Override
        public f.c.a.j.u.f_2 a() {
            return new f.c.a.j.u.f_2() {
                @Override
                public void a(f.c.a.j.u.g_2 writer) {
                    writer.a("isOnline", Boolean.valueOf(Variables.this.isOnline));
                    // Uses the same test as the constructor, so b() and the writer always agree on
                    // whether game appears.
                    if (Variables.this.game.b) {
                        // When game is included, a null value is written as an explicit null
                        // rather than dropped.
                        writer.a("game", Variables.this.game.a != null ? Variables.this.game.a.a() : null);
                    }
                }
            };
        }
        
        @Override
        public Map<String, Object> b() {
            return Collections.unmodifiableMap(valueMap);
        }
    }
    
    public static class Data implements f.c.a.j.m.b {
        static final f.c.a.j.q[] FIELDS;
        
        static {
            f.c.a.j.q[] fields = new f.c.a.j.q[1];
            f.c.a.j.u.q arguments = new f.c.a.j.u.q<>(2);
            f.c.a.j.u.q isOnlineArgument = new f.c.a.j.u.q<>(2);
            isOnlineArgument.a("kind", "Variable");
            isOnlineArgument.a("variableName", "isOnline");
            arguments.a("isOnline", isOnlineArgument.a());
            f.c.a.j.u.q gameArgument = new f.c.a.j.u.q<>(2);
            gameArgument.a("kind", "Variable");
            gameArgument.a("variableName", "game");
            arguments.a("game", gameArgument.a());
            // The response is a plain Boolean field, unlike the ID scalar in RallyUserMutation.
            fields[0] = f.c.a.j.q.a("setPresence", "setPresence", arguments.a(), false, Collections.emptyList());
            FIELDS = fields;
        }
        
        /**
         * Holds the mutation's result, not the isOnline input variable. toString labels it
         * setPresence.
         */
        final boolean isOnline;
        
        private transient volatile String cachedToString;
        
        private transient volatile int cachedHashCode;
        
        private transient volatile boolean hashCodeComputed;
        
        public Data(boolean isOnline) {
            this.isOnline = isOnline;
        }
        
        @Override
        public f.c.a.j.u.n a() {
            return new f.c.a.j.u.n() {
                @Override
                public void a(f.c.a.j.u.p writer) {
                    writer.a(Data.FIELDS[0], Boolean.valueOf(Data.this.isOnline));
                }
            };
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Data) {
                Data that = (Data) obj;
                return (this.isOnline == that.isOnline);
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            if (!this.hashCodeComputed) {
                int h = 1;
                h *= 1000003;
                // Boolean.hashCode is 1231 for true and 1237 for false, so h is 1000003 ^ 1231 or
                // 1000003 ^ 1237.
                h ^= Boolean.valueOf(this.isOnline)
                        .hashCode();
                this.cachedHashCode = h;
                this.hashCodeComputed = true;
            }
            return this.cachedHashCode;
        }
        
        @Override
        public String toString() {
            if (this.cachedToString == null) {
                this.cachedToString = "Data{"
                        + "setPresence=" + this.isOnline + "}";
            }
            return this.cachedToString;
        }
        
        public static final class Mapper implements f.c.a.j.u.m<Data> {
            @Override
            public SetPresenceMutation.Data a(f.c.a.j.u.o reader) {
                // Unboxing expects the server to always return the field. A missing value throws
                // NullPointerException here.
                boolean isOnline = reader.a(SetPresenceMutation.Data.FIELDS[0])
                        .booleanValue();
                return new SetPresenceMutation.Data(isOnline);
            }
        }
    }
}
