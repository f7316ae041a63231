/*
 * Describes a GraphQL mutation, for the Apollo client, that sends two ID variables and reads back
 * one nullable ID result. The constructor rejects null IDs and freezes them in Variables. Apollo
 * then takes the query document, operationId and name, and composeRequestBody hands the whole
 * operation to OperationRequestBodyComposer, which pulls the values through Variables.marshaller.
 * On the way back, responseFieldMapper supplies Data.Mapper, which reads the single field
 * described by Data.FIELDS, and Data.marshaller writes it out again through the same descriptor.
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
import java.util.Map;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RallyUserMutation implements Mutation<RallyUserMutation.Data, RallyUserMutation.Data, RallyUserMutation.Variables> {
    /**
     * Minified once at class load, so the newlines and indentation here are stripped before
     * sending. The variable names must match the keys written by Variables and the argument maps
     * in Data.FIELDS.
     */
    public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify("mutation RallyUserMutation($partyId: ID!, $userId: ID!) {\n"
            + "  rallyUser(partyId: $partyId, userId: $userId)\n"
            + "}");
    
    /**
     * Single shared instance returned by name(); the string matches the operation name in the
     * query document.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "RallyUserMutation";
        }
    };
    
    private final Variables variables;
    
    /**
     * Both IDs are required because the document declares them as ID!. A null fails here through
     * Utils.checkNotNull, before any Variables object exists, rather than at request time.
     */
    public RallyUserMutation(@NotNull String partyId, @NotNull String userId) {
        Utils.checkNotNull(partyId, "partyId == null");
        Utils.checkNotNull(userId, "userId == null");
        variables = new Variables(partyId, userId);
    }
    
    @Override
    public String operationId() {
        // Fixed identifier that the request body carries for persisted queries when
        // autoPersistQueries is set. Because it is a constant, it does not follow later edits to
        // QUERY_DOCUMENT.
        return "f692f7977da071014c7f0d861475913435088ba56b34a2d6015ec8ee46e5b228";
    }
    
    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }
    
    @Override
    public Variables variables() {
        return variables;
    }
    
    /**
     * Data is both the response type and the wrapped type of this Mutation, so no conversion is
     * needed and the same object comes back.
     */
    public Data wrapData(Data data) {
        return data;
    }
    
    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // A new mapper on each call; it holds no state and depends only on the static FIELDS
        // array.
        return new Data.Mapper();
    }
    
    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }
    
    @Override
    @NotNull
    public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, @NotNull ScalarTypeAdapters scalarTypeAdapters) {
        // withQueryDocument decides whether QUERY_DOCUMENT goes into the body. scalarTypeAdapters
        // encode the custom ID scalars that Variables.marshaller writes.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
    }
    
    /**
     * Immutable holder for the two IDs, exposed both as a map through valueMap and as a writer
     * callback through marshaller. The constructor fills both views from the same arguments, so
     * they stay in step.
     */
    public static final class Variables extends Operation.Variables {
        @NotNull
        private final String partyId;
        
        @NotNull
        private final String userId;
        
        /**
         * The insertion order is kept, so valueMap() always lists partyId before userId. The field is
         * transient, so it is left out of Java serialization.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();
        
        /**
         * Package-private, so instances come only through the RallyUserMutation constructor, which
         * has already null-checked both IDs.
         */
        Variables(@NotNull String partyId, @NotNull String userId) {
            this.partyId = partyId;
            this.userId = userId;
            valueMap.put("partyId", partyId);
            valueMap.put("userId", userId);
        }
        
        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    // Both values are written as the ID custom scalar rather than as plain
                    // strings, so the configured ScalarTypeAdapters decide their encoding. The
                    // order matches valueMap.
                    writer.writeCustom("partyId", CustomType.ID, Variables.this.partyId);
                    writer.writeCustom("userId", CustomType.ID, Variables.this.userId);
                }
            };
        }
        
        @Override
        public Map<String, Object> valueMap() {
            // Read-only view over the internal map, so callers cannot add or change variables
            // after construction.
            return Collections.unmodifiableMap(valueMap);
        }
    }
    
    /**
     * Result of the mutation: a single rallyUser value, or null when the server returns none.
     */
    public static class Data implements Operation.Data {
        static final ResponseField[] FIELDS;
        
        static {
            // Describes the one response field: rallyUser, read under its own name, optional, of
            // scalar type ID, with no conditions. Each argument is a map of kind Variable plus a
            // variableName, which tells Apollo to substitute $partyId or $userId. The finished map
            // is {partyId={kind=Variable, variableName=partyId}, userId={kind=Variable,
            // variableName=userId}}.
            ResponseField[] fields = new ResponseField[1];
            UnmodifiableMapBuilder arguments = new UnmodifiableMapBuilder<>(2);
            UnmodifiableMapBuilder partyIdArgument = new UnmodifiableMapBuilder<>(2);
            partyIdArgument.put("kind", "Variable");
            partyIdArgument.put("variableName", "partyId");
            arguments.put("partyId", partyIdArgument.build());
            UnmodifiableMapBuilder userIdArgument = new UnmodifiableMapBuilder<>(2);
            userIdArgument.put("kind", "Variable");
            userIdArgument.put("variableName", "userId");
            arguments.put("userId", userIdArgument.build());
            fields[0] = ResponseField.forCustomType("rallyUser", "rallyUser", arguments.build(), true, CustomType.ID, Collections.emptyList());
            FIELDS = fields;
        }
        
        @Nullable
        final String rallyUser;
        
        /**
         * Lazily filled caches. They are volatile so other threads see stored values, and because
         * the field never changes, a race between threads only repeats the same computation.
         */
        private transient volatile String cachedToString;
        
        private transient volatile int cachedHashCode;
        
        /**
         * A separate flag is needed because any int, including 0, can be a real hash and so cannot
         * mark an empty cache.
         */
        private transient volatile boolean hashCodeComputed;
        
        public Data(@Nullable String rallyUser) {
            this.rallyUser = rallyUser;
        }
        
        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // Writes through the same FIELDS[0] descriptor that the Mapper reads, so a
                    // written Data reads back equal.
                    writer.writeCustom((ResponseField.CustomTypeField) FIELDS[0], Data.this.rallyUser);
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
                // Null-safe comparison: two Data objects whose rallyUser is null are equal.
                return ((this.rallyUser == null) ? (that.rallyUser == null) : this.rallyUser.equals(that.rallyUser));
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            if (!this.hashCodeComputed) {
                // Seed 1, times 1000003, XOR the field's hash. With rallyUser null the result is
                // 1000003. Equal objects get equal hashes because equals compares the same single
                // field.
                int h = 1;
                h *= 1000003;
                h ^= (this.rallyUser == null) ? 0 : this.rallyUser.hashCode();
                this.cachedHashCode = h;
                this.hashCodeComputed = true;
            }
            return this.cachedHashCode;
        }
        
        @Override
        public String toString() {
            // Built once on the first call, for example Data{rallyUser=null} when the field is
            // absent.
            if (this.cachedToString == null) {
                this.cachedToString = "Data{"
                        + "rallyUser=" + this.rallyUser
                        + "}";
            }
            return this.cachedToString;
        }
        
        public static final class Mapper implements ResponseFieldMapper<Data> {
            @Override
            public RallyUserMutation.Data map(ResponseReader reader) {
                // Yields null when the response has no value for rallyUser, which FIELDS allows by
                // marking the field optional.
                String rallyUser = reader.readCustomType((ResponseField.CustomTypeField) RallyUserMutation.Data.FIELDS[0]);
                return new RallyUserMutation.Data(rallyUser);
            }
        }
    }
}
