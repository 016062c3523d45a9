/*
 * Holds two strings, status and state, that describe a diagnostics result, and converts them to
 * and from both a PbStore and a JsonObject. The nested Builder fills the fields and the private
 * constructor copies them; restore and fromJson start from a fresh builder and set only the keys
 * they find. Both strings default to "" and are never null, and empty strings are left out when
 * storing or writing JSON, so an empty field and an absent key come back as the same value.
 * Equality and hashing use both strings, and the hash is cached lazily.
 */
package de.galberex.anfe.ms_teams_sba.diagnostics;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsTeamsSbaDiagnosticsState {

    /**
     * Both strings are empty, so store and toJson of this instance write no keys.
     */
    private static final MsTeamsSbaDiagnosticsState DEFAULT_INSTANCE = new MsTeamsSbaDiagnosticsState(Builder.newInstance());

    /**
     * Never null: the builder starts at "" and its setters reject null.
     */
    private final String status;
    private final String state;
    private int hash;

    public static MsTeamsSbaDiagnosticsState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MsTeamsSbaDiagnosticsState restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * JSON keys missing from the object keep ""; the Json enum uses the same names as the store
     * addresses.
     */
    public static MsTeamsSbaDiagnosticsState fromJson(final JsonObject jsonObject) {
        return Builder.fromJson(jsonObject).build();
    }

    private MsTeamsSbaDiagnosticsState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        status = builder.status;
        state = builder.state;
    }

    /**
     * Status.
     *
     * @return Status, empty if not set.
     */
    public String getStatus() {
        return status;
    }

    /**
     * State.
     *
     * @return State, empty if not set.
     */
    public String getState() {
        return state;
    }

    /**
     * Empty fields are left out.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Skipping empty values means "" cannot be told apart from a missing key after restore:
        // status "ok" with state "" stores only status, and restore gives back status "ok" with
        // state "".
        if (!getStatus().isEmpty()) {
            storeBuilder.setValue(Values.STATUS.getAddress(), getStatus());
        }

        if (!getState().isEmpty()) {
            storeBuilder.setValue(Values.STATE.getAddress(), getState());
        }

        return storeBuilder.build();
    }

    /**
     * Empty fields are left out.
     */
    public JsonObject toJson() {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // Same rule as store, so fromJson of this output gives back the same two strings.
        if (!getStatus().isEmpty()) {
            builder.putString(Json.STATUS.getKey(), getStatus());
        }

        if (!getState().isEmpty()) {
            builder.putString(Json.STATE.getKey(), getState());
        }

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            // 31-based fold from 1: the result is 961 + 31 * status.hashCode() + state.hashCode(),
            // wrapping on int overflow.
            result = 31 * result + status.hashCode();
            result = 31 * result + state.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsTeamsSbaDiagnosticsState)) {
            return false;
        }
        final MsTeamsSbaDiagnosticsState other = (MsTeamsSbaDiagnosticsState) obj;
        // cached hashes differ: cannot be equal
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Both strings are non-null, so equals is called directly; the comparison is exact, so
        // case and whitespace count.
        if (!status.equals(other.status)) {
            return false;
        }
        if (!state.equals(other.state)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * @see MsTeamsSbaDiagnosticsState
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MsTeamsSbaDiagnosticsState instance) {
            return new Builder(instance);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // When the store has no status value, the builder keeps "".
            final PbOptional<String> status = store.getValue(Values.STATUS.getAddress());
            if (status.isPresent()) {
                builder.setStatus(status.get());
            }
            final PbOptional<String> state = store.getValue(Values.STATE.getAddress());
            if (state.isPresent()) {
                builder.setState(state.get());
            }
            return builder;
        }

        public static Builder fromJson(final JsonObject jsonObject) {
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            final Builder builder = newInstance();
            // Only keys that getString reports as present are copied; the others keep "".
            final PbOptional<String> status = jsonObject.getString(Json.STATUS.getKey());
            if (status.isPresent()) {
                builder.setStatus(status.get());
            }
            final PbOptional<String> state = jsonObject.getString(Json.STATE.getKey());
            if (state.isPresent()) {
                builder.setState(state.get());
            }
            return builder;
        }

        /**
         * The empty-string defaults keep every field non-null from the start, which hashCode and
         * equals rely on.
         */
        private String status = "";
        private String state = "";

        private Builder() {
        }

        private Builder(final MsTeamsSbaDiagnosticsState instance) {
            PbArguments.checkNotNull(instance, "source");
            status = instance.status;
            state = instance.state;
        }

        public String getStatus() {
            return status;
        }

        /**
         * @see #getStatus()
         */
        public Builder setStatus(final String status) {
            // Null is rejected to keep the non-null rule; "" is the value meaning not set.
            PbArguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public String getState() {
            return state;
        }

        /**
         * @see #getState()
         */
        public Builder setState(final String state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        /**
         * @see MsTeamsSbaDiagnosticsState
         */
        public MsTeamsSbaDiagnosticsState build() {
            // Returns a new instance on each call; the builder keeps its values.
            return new MsTeamsSbaDiagnosticsState(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Delegates to a freshly built instance, so equal builders hash equally and nothing is
            // cached on the builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    } // Builder

    /**
     * Values-mapping of PbObject-{@link Store}.
     */
    private enum Values implements PbStoreField {
        /**
         * Store addresses; the Json keys below use the same strings but are a separate mapping, so
         * changing one does not change the other.
         */
        STATE("state"),
        STATUS("status"),
        ;

        private final PbStoreAddress address;


        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    } // Values

    /**
     * Key-mapping of {@link JsonObject}.
     */
    private enum Json {
        /**
         * Keys that fromJson reads and toJson writes.
         */
        STATE("state"),
        STATUS("status"),
        ;

        private final String key;


        Json(final String key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    } // Json

} // MsTeamsSbaDiagnosticsState
