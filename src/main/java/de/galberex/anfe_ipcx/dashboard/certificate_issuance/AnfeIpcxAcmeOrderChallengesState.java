/*
 * Immutable value holding an optional ACME challenge lifecycle status and an optional error text,
 * with a Builder as its only source of field values. store writes a field only when it is present,
 * under the address keys "state" and "error", and the state is written as its toString text.
 * Builder.restore reads those keys back and parses the state through the lifecycle status's
 * fromString, so store followed by restore rebuilds an equal value. Equality and the cached hash
 * both cover exactly these two fields. The Builder's equals, hashCode and toString all build a
 * value first and delegate to it.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxAcmeOrderChallengesState implements PbToStoreConvertible {

    /**
     * Both fields are empty here, since a fresh Builder starts with both set to
     * PbOptional.empty().
     */
    private static final AnfeIpcxAcmeOrderChallengesState DEFAULT_INSTANCE = new AnfeIpcxAcmeOrderChallengesState(Builder.newInstance());

    public static AnfeIpcxAcmeOrderChallengesState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxAcmeOrderChallengesState restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<AnfeIpcxAcmeChallengeServiceLifecycleStatus> state;
    private final PbOptional<String> error;
    /**
     * Lazily computed hash, where 0 means not computed yet; a real hash of 0 is simply recomputed
     * on each call.
     */
    private int hash;

    /**
     * Fixes the store key for each field, so store and restore cannot drift apart as long as both
     * go through these constants.
     */
    private enum Values implements PbStoreField {

        STATE("state"),
        ERROR("error");
        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Copies the builder's optionals directly; the builder setters reject null, so neither field
     * can be null.
     */
    public AnfeIpcxAcmeOrderChallengesState(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.state = builder.state;
        this.error = builder.error;
    }

    public PbOptional<AnfeIpcxAcmeChallengeServiceLifecycleStatus> getState() {
        return state;
    }

    public PbOptional<String> getError() {
        return error;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Absent fields are omitted rather than written empty, so restore sees them as missing and
        // leaves the builder field empty.
        if (state.isPresent()) {
            // The status is stored as text, which restore must be able to parse back through
            // fromString.
            storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
        }
        if (error.isPresent()) {
            storeBuilder.setValue(Values.ERROR.getAddress(), error.get());
        }
        return storeBuilder.build();
    }

    /**
     * Returns a Builder seeded with this value's fields, so changing it leaves this instance
     * untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        // Combines the two field hashes with the usual 31 multiplier. For example, with state hash
        // 5 and error hash 7 this gives 31*(31*1+5)+7 = 1123. The result is then stored so later
        // calls skip the work.
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + state.hashCode();
            hash = prime * hash + error.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxAcmeOrderChallengesState)) {
            return false;
        }
        final AnfeIpcxAcmeOrderChallengesState other = (AnfeIpcxAcmeOrderChallengesState) obj;
        // The hashes are compared only when both are already cached; otherwise unequal objects
        // would still fall through to the field checks below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!state.equals(other.state)) {
            return false;
        }
        if (!error.equals(other.error)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxAcmeOrderChallengesState value) {
            return new Builder(value);
        }

        /**
         * Starts from empty fields and sets only those the store provides, so missing keys yield
         * empty optionals.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();
            {
                // The text is parsed by the status enum, and the field is set only if that parse
                // returns a present value.
                PbOptional<AnfeIpcxAcmeChallengeServiceLifecycleStatus> state = AnfeIpcxAcmeChallengeServiceLifecycleStatus.fromString(store.getValue(Values.STATE.getAddress()));
                if (state.isPresent()) {
                    builder.setState(state.get());
                }
            }
            {
                PbOptional<String> error = store.getValue(Values.ERROR.getAddress());
                if (error.isPresent()) {
                    builder.setError(error.get());
                }
            }
            return builder;
        }

        /**
         * Both fields start empty, so a builder that is never set builds a value equal to the
         * default instance.
         */
        private PbOptional<AnfeIpcxAcmeChallengeServiceLifecycleStatus> state = PbOptional.empty();
        private PbOptional<String> error = PbOptional.empty();

        private Builder() {
        }

        private Builder(AnfeIpcxAcmeOrderChallengesState source) {
            PbArguments.checkNotNull(source, "source");
            this.state = source.state;
            this.error = source.error;
        }

        public PbOptional<AnfeIpcxAcmeChallengeServiceLifecycleStatus> getState() {
            return state;
        }

        public Builder setState(PbOptional<AnfeIpcxAcmeChallengeServiceLifecycleStatus> state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        /**
         * Convenience for a plain value; it wraps the value in PbOptional.of, and the optional
         * overload then checks that the wrapper is non-null.
         */
        public Builder setState(AnfeIpcxAcmeChallengeServiceLifecycleStatus value) {
            return setState(PbOptional.of(value));
        }

        public PbOptional<String> getError() {
            return error;
        }

        public Builder setError(PbOptional<String> error) {
            PbArguments.checkNotNull(error, "error");
            this.error = error;
            return this;
        }

        public Builder setError(String error) {
            return setError(PbOptional.of(error));
        }

        public AnfeIpcxAcmeOrderChallengesState build() {
            return new AnfeIpcxAcmeOrderChallengesState(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a new value on each call and uses its hash, so two builders with equal fields
         * hash alike.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
