package com.calrovo;

import com.calrovo.model.input.CustomType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RallyUserMutation implements f.c.a.j.l_2<RallyUserMutation.Data, RallyUserMutation.Data, RallyUserMutation.Variables> {
    /**
     * The document declares both $partyId and $userId as required IDs. The variable names in
     * Variables and in the FIELDS arguments must match these spellings exactly.
     */
    public static final String QUERY_DOCUMENT = f.c.a.j.u.k_2.a("mutation RallyUserMutation($partyId: ID!, $userId: ID!) {\n"
            + "  rallyUser(partyId: $partyId, userId: $userId)\n"
            + "}");
    
    public static final f.c.a.j.n OPERATION_NAME = new f.c.a.j.n() {
        @Override
        public String name() {
            // Matches the operation name written inside QUERY_DOCUMENT.
            return "RallyUserMutation";
        }
    };
    
    private final Variables variables;
    
    /**
     * Both arguments are checked before Variables is built, so Variables does no null handling of
     * its own.
     */
    public RallyUserMutation(@NotNull String partyId, @NotNull String userId) {
        f.c.a.j.u.r.a(partyId, "partyId == null");
        f.c.a.j.u.r.a(userId, "userId == null");
        variables = new Variables(partyId, userId);
    }
    
    @Override
    public String a() {
        return "f692f7977da071014c7f0d861475913435088ba56b34a2d6015ec8ee46e5b228";
    }
    
    @Override
    public String c() {
        return QUERY_DOCUMENT;
    }
    
    @Override
    public Variables d() {
        return variables;
    }
    
    /**
     * Returns the data unchanged, since the raw and wrapped data types are the same class.
     */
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
        @NotNull
        private final String partyId;
        
        @NotNull
        private final String userId;
        
        /**
         * The insertion order is kept, so b() always lists partyId before userId. The field is
         * transient, so it is left out of Java serialization.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();
        
        Variables(@NotNull String partyId, @NotNull String userId) {
            this.partyId = partyId;
            this.userId = userId;
            valueMap.put("partyId", partyId);
            valueMap.put("userId", userId);
        }
        
        @Override
        public f.c.a.j.u.f_2 a() {
            return new f.c.a.j.u.f_2() {
                @Override
                public void a(f.c.a.j.u.g_2 writer) {
                    writer.a("partyId", CustomType.ID, Variables.this.partyId);
                    writer.a("userId", CustomType.ID, Variables.this.userId);
                }
            };
        }
        
        @Override
        public Map<String, Object> b() {
            // A read-only view: callers cannot change the values that will be sent.
            return Collections.unmodifiableMap(valueMap);
        }
    }
    
    public static class Data implements f.c.a.j.m.b {
        static final f.c.a.j.q[] FIELDS;
        
        static {
            // Each argument is stored as a reference to a named variable, not as a literal value.
            // Renaming a variable in QUERY_DOCUMENT means changing these entries too.
            f.c.a.j.q[] fields = new f.c.a.j.q[1];
            f.c.a.j.u.q arguments = new f.c.a.j.u.q<>(2);
            f.c.a.j.u.q partyIdArgument = new f.c.a.j.u.q<>(2);
            partyIdArgument.a("kind", "Variable");
            partyIdArgument.a("variableName", "partyId");
            arguments.a("partyId", partyIdArgument.a());
            f.c.a.j.u.q userIdArgument = new f.c.a.j.u.q<>(2);
            userIdArgument.a("kind", "Variable");
            userIdArgument.a("variableName", "userId");
            arguments.a("userId", userIdArgument.a());
            // The single response field, read as an ID scalar and held as a nullable String.
            fields[0] = f.c.a.j.q.a("rallyUser", "rallyUser", arguments.a(), true, CustomType.ID, Collections.emptyList());
            FIELDS = fields;
        }
        
        @Nullable
        final String rallyUser;
        
        private transient volatile String cachedToString;
        
        private transient volatile int cachedHashCode;
        
        /**
         * The flag is written after cachedHashCode. Because both are volatile, a thread that sees
         * true also sees the stored hash. Two threads may both compute it, but they get the same
         * value.
         */
        private transient volatile boolean hashCodeComputed;
        
        public Data(@Nullable String rallyUser) {
            this.rallyUser = rallyUser;
        }
        
        @Override
        public f.c.a.j.u.n a() {
            return new f.c.a.j.u.n() {
                @Override
                public void a(f.c.a.j.u.p writer) {
                    writer.a((f.c.a.j.q.d_2) FIELDS[0], (Object) Data.this.rallyUser);
                }
            };
        }
        
        @Nullable
        public String getRallyUser() {
            return rallyUser;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Data) {
                Data that = (Data) obj;
                // Null-safe: two Data objects with a null rallyUser are equal.
                return ((this.rallyUser == null) ? (that.rallyUser == null) : this.rallyUser.equals(that.rallyUser));
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            if (!this.hashCodeComputed) {
                int h = 1;
                // Gives h = 1000003, then XOR with the string hash. A null rallyUser leaves
                // 1000003.
                h *= 1000003;
                h ^= (this.rallyUser == null) ? 0 : this.rallyUser.hashCode();
                this.cachedHashCode = h;
                this.hashCodeComputed = true;
            }
            return this.cachedHashCode;
        }
        
        @Override
        public String toString() {
            // Caching is harmless because rallyUser is final, so every computation gives the same
            // string.
            if (this.cachedToString == null) {
                this.cachedToString = "Data{"
                        + "rallyUser=" + this.rallyUser
                        + "}";
            }
            return this.cachedToString;
        }
        
        public static final class Mapper implements f.c.a.j.u.m<Data> {
            @Override
            public RallyUserMutation.Data a(f.c.a.j.u.o reader) {
                // The cast assumes the ID scalar comes back as a String.
                String rallyUser = (String) reader.a((f.c.a.j.q.d_2) RallyUserMutation.Data.FIELDS[0]);
                return new RallyUserMutation.Data(rallyUser);
            }
        }
    }
}
