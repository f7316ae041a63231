/*
 * Describes a GraphQL mutation, for the Apollo client, that reports whether the user is online and
 * optionally which game, and reads back one boolean result. The constructor wraps a required flag
 * and an Input-wrapped game in Variables. Game is included only when its Input is defined, and
 * both marshaller and valueMap apply that same test. composeRequestBody passes the operation to
 * OperationRequestBodyComposer, and Data.Mapper reads the non-optional setPresence field described
 * by Data.FIELDS.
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

import com.calrovo.model.input.IdNameInput;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;

public final class SetPresenceMutation implements Mutation<SetPresenceMutation.Data, SetPresenceMutation.Data, SetPresenceMutation.Variables> {
    /**
     * Declares $game as a nullable GameInput, so the request is valid whether game is omitted,
     * null or set. $isOnline is Boolean! and is always sent.
     */
    public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify("mutation setPresence($isOnline: Boolean!, $game: GameInput) {\n"
            + "  setPresence(isOnline: $isOnline, game: $game)\n"
            + "}");
    
    /**
     * Returned by name(); it matches the lower-case operation name in the query document.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "setPresence";
        }
    };
    
    private final Variables variables;
    
    /**
     * isOnline is a primitive and cannot be null. game must be an Input object, although its value
     * may be null or undefined, so a caller with no game passes an absent Input rather than null.
     */
    public SetPresenceMutation(boolean isOnline, @NotNull Input<IdNameInput> game) {
        Utils.checkNotNull(game, "game == null");
        variables = new Variables(isOnline, game);
    }
    
    @Override
    public String operationId() {
        // Fixed persisted-query identifier carried in the body when autoPersistQueries is set. As
        // a constant, it does not follow edits to QUERY_DOCUMENT.
        return "f1c216063e37d58c4686d163b1c192981b00553b3885a0db1e3991af44394d12";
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
     * Response and wrapped data are the same type, so the object passes through unchanged.
     */
    public Data wrapData(Data data) {
        return data;
    }
    
    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // A fresh mapper with no state; all it needs is the static FIELDS array.
        return new Data.Mapper();
    }
    
    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }
    
    @Override
    @NotNull
    public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, @NotNull ScalarTypeAdapters scalarTypeAdapters) {
        // The flags choose whether the query text and persisted-query data go into the body; the
        // variables come from Variables.marshaller.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
    }
    
    /**
     * Holds the input values in two matching views: valueMap for inspection and marshaller for the
     * request body. Insertion order puts isOnline first, then game when it is defined.
     */
    public static final class Variables extends Operation.Variables {
        private final boolean isOnline;
        private final Input<IdNameInput> game;
        /**
         * Transient, so Java serialization skips it. It is filled only in the constructor, and its
         * LinkedHashMap keeps the insertion order.
         */
        private final transient Map<String, Object> valueMap = new LinkedHashMap<>();
        
        Variables(boolean isOnline, Input<IdNameInput> game) {
            this.isOnline = isOnline;
            this.game = game;
            // Autoboxed to Boolean in the map. It is present in every instance because the flag is
            // required.
            valueMap.put("isOnline", isOnline);
            // the game variable is only sent when it was explicitly defined
            if (game.defined) {
                // A defined Input with a null value still adds the key, mapping game to null; this
                // is how an explicit null differs from an absent game.
                valueMap.put("game", game.value);
            }
        }
        
        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeBoolean("isOnline", Variables.this.isOnline);
                    // Uses the same test as the constructor, so valueMap() and the writer always agree
                    // on whether game appears.
                    if (Variables.this.game.defined) {
                        // A defined but null game is written as a null object, which puts game:
                        // null in the body. Otherwise the IdNameInput's own marshaller writes its
                        // fields inside the nested object.
                        writer.writeObject("game", Variables.this.game.value != null ? Variables.this.game.value.marshaller() : null);
                    }
                }
            };
        }
        
        @Override
        public Map<String, Object> valueMap() {
            // Read-only view, so callers cannot alter the variables after construction.
            return Collections.unmodifiableMap(valueMap);
        }
    }
    
    /**
     * Result of the mutation: the single boolean returned by setPresence.
     */
    public static class Data implements Operation.Data {
        static final ResponseField[] FIELDS;
        
        static {
            // One response field: setPresence, a boolean whose arguments refer to $isOnline and
            // $game by variable name. The false argument marks the field as not optional.
            ResponseField[] fields = new ResponseField[1];
            UnmodifiableMapBuilder arguments = new UnmodifiableMapBuilder<>(2);
            UnmodifiableMapBuilder isOnlineArgument = new UnmodifiableMapBuilder<>(2);
            isOnlineArgument.put("kind", "Variable");
            isOnlineArgument.put("variableName", "isOnline");
            arguments.put("isOnline", isOnlineArgument.build());
            UnmodifiableMapBuilder gameArgument = new UnmodifiableMapBuilder<>(2);
            gameArgument.put("kind", "Variable");
            gameArgument.put("variableName", "game");
            arguments.put("game", gameArgument.build());
            fields[0] = ResponseField.forBoolean("setPresence", "setPresence", arguments.build(), false, Collections.emptyList());
            FIELDS = fields;
        }
        
        /**
         * Holds the mutation's result, not the isOnline input variable.
         */
        final boolean setPresence;
        
        private transient volatile String cachedToString;
        
        private transient volatile int cachedHashCode;
        
        /**
         * A flag is used instead of a sentinel because any int could be a real hash. The volatile
         * caches can be filled twice without harm, since the data never changes.
         */
        private transient volatile boolean hashCodeComputed;
        
        public Data(boolean setPresence) {
            this.setPresence = setPresence;
        }
        
        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // Uses the same descriptor as the Mapper, so writing a Data and reading it
                    // back keeps the value.
                    writer.writeBoolean(Data.FIELDS[0], Data.this.setPresence);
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
                // Equality depends only on the result flag, so two results that are both true are
                // equal.
                return (this.setPresence == that.setPresence);
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            if (!this.hashCodeComputed) {
                // Seed 1000003, XOR Boolean.hashCode, which is 1231 for true and 1237 for false,
                // so the two possible results get two different hashes.
                int h = 1;
                h *= 1000003;
                h ^= Boolean.valueOf(this.setPresence)
                        .hashCode();
                this.cachedHashCode = h;
                this.hashCodeComputed = true;
            }
            return this.cachedHashCode;
        }
        
        @Override
        public String toString() {
            if (this.cachedToString == null) {
                // Cached on the first call, for example Data{setPresence=true}.
                this.cachedToString = "Data{"
                        + "setPresence=" + this.setPresence + "}";
            }
            return this.cachedToString;
        }
        
        public static final class Mapper implements ResponseFieldMapper<Data> {
            @Override
            public SetPresenceMutation.Data map(ResponseReader reader) {
                // The field is non-optional. If the reader returned null here, unboxing with
                // booleanValue would throw NullPointerException rather than produce false.
                boolean setPresence = reader.readBoolean(SetPresenceMutation.Data.FIELDS[0])
                        .booleanValue();
                return new SetPresenceMutation.Data(setPresence);
            }
        }
    }
}
