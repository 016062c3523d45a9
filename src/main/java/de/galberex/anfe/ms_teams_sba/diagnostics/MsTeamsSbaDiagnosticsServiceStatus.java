/*
 * Captures an immutable snapshot of the diagnostics service: its current state, the enabled and
 * read-only flags, and optionally the latest diagnostics state and the info of the last request
 * for it. A private constructor is fed only by the nested Builder, newBuilder gives modified
 * copies, and store and restore move the snapshot through a PbStore. Scalar fields go under the
 * Values addresses, while the two optional parts are nested stores under the Stores addresses and
 * are written only when present. Equality and hashing cover all five fields, and the hash is
 * cached lazily.
 */
package de.galberex.anfe.ms_teams_sba.diagnostics;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Status of the MS Teams SBA diagnostics service.
 */
public final class MsTeamsSbaDiagnosticsServiceStatus {

    /**
     * Default snapshot: state IDLE, both flags false, and neither diagnostics state nor request
     * info.
     */
    private static final MsTeamsSbaDiagnosticsServiceStatus DEFAULT_INSTANCE = new MsTeamsSbaDiagnosticsServiceStatus(Builder.newInstance());

    private final MsTeamsSbaDiagnosticsServiceState state;
    private final boolean enabled;
    private final boolean readOnly;
    /**
     * Absence is PbOptional.empty(): the builder starts with it and the PbOptional setter rejects
     * null, so this field is never null itself.
     */
    private final PbOptional<MsTeamsSbaDiagnosticsState> diagnosticsState;
    private final PbOptional<MsTeamsSbaHttpRequestInfo> lastDiagnosticsStateRequestInfo;
    /**
     * Cached hash, filled on the first hashCode call; 0 means not computed yet.
     */
    private int hash;

    /**
     * @return Default value for all fields.
     */
    public static MsTeamsSbaDiagnosticsServiceStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Counterpart of {@link #store()}.
     *
     * @param store The PbObject {@link Store}.
     * @return A valid {@link MsTeamsSbaDiagnosticsServiceStatus}-instance.
     */
    public static MsTeamsSbaDiagnosticsServiceStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's fields as they stand at build time, including the optional wrappers.
     */
    private MsTeamsSbaDiagnosticsServiceStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        state = builder.state;
        enabled = builder.enabled;
        readOnly = builder.readOnly;
        diagnosticsState = builder.diagnosticsState;
        lastDiagnosticsStateRequestInfo = builder.lastDiagnosticsStateRequestInfo;
    }

    /**
     * Current state.
     *
     * @return {@link MsTeamsSbaDiagnosticsServiceState}.
     */
    public MsTeamsSbaDiagnosticsServiceState getState() {
        return state;
    }

    /**
     * @see MsTeamsSbaDiagnosticsServiceOptions#isEnabled()
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @see MsTeamsSbaDiagnosticsServiceOptions#isReadOnly()
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Latest diagnostics state.
     *
     * @return {@link Optional#empty()} if no diagnostics-state is set.
     */
    public PbOptional<MsTeamsSbaDiagnosticsState> getDiagnosticsState() {
        return diagnosticsState;
    }

    /**
     * Latest request info related to retrieving the diagnostics state.
     *
     * @return {@link Optional#empty()} if no request info is set.
     */
    public PbOptional<MsTeamsSbaHttpRequestInfo> getLastDiagnosticsStateRequestInfo() {
        return lastDiagnosticsStateRequestInfo;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The state goes in through setValue; Builder.restore reads it back as a string and parses
        // it with MsTeamsSbaDiagnosticsServiceState.fromString.
        storeBuilder.setValue(Values.STATE.getAddress(), getState());
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), isEnabled());
        storeBuilder.setValueBool(Values.READ_ONLY.getAddress(), isReadOnly());

        // Each optional part is written only when present, as a nested store made by that part's
        // own store method; an absent part leaves its address out, which restore turns back into
        // empty.
        if ( getDiagnosticsState().isPresent() ) {
            storeBuilder.setStore(Stores.DIAGNOSTICS_STATE.getAddress(), getDiagnosticsState().get().store());
        }

        if ( getLastDiagnosticsStateRequestInfo().isPresent() ) {
            storeBuilder.setStore(
                    Stores.LAST_DIAGNOSTICS_STATE_REQUEST_INFO.getAddress(),
                    getLastDiagnosticsStateRequestInfo().get().store()
            );
        }

        return storeBuilder.build();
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
            // Each field, the PbOptional wrappers included, joins a 31-based fold from 1: for
            // field hashes s, e, r, d and l the result is 31^5 + 31^4*s + 31^3*e + 31^2*r + 31*d +
            // l, wrapping on int overflow.
            result = 31 * result + state.hashCode();
            result = 31 * result + Booleans.hashCode(enabled);
            result = 31 * result + Booleans.hashCode(readOnly);
            result = 31 * result + diagnosticsState.hashCode();
            result = 31 * result + lastDiagnosticsStateRequestInfo.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsTeamsSbaDiagnosticsServiceStatus)) {
            return false;
        }
        final MsTeamsSbaDiagnosticsServiceStatus other = (MsTeamsSbaDiagnosticsServiceStatus) obj;
        // cached hashes differ: cannot be equal
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // state is never null (builder default IDLE, setter checks), so it can be dereferenced
        // directly here.
        if (!state.equals(other.state)) {
            return false;
        }
        if (enabled != other.enabled) {
            return false;
        }
        if (readOnly != other.readOnly) {
            return false;
        }
        // Both optionals are compared as wrappers through their own equals, so presence and the
        // contained value both count.
        if (!diagnosticsState.equals(other.diagnosticsState)) {
            return false;
        }
        if (!lastDiagnosticsStateRequestInfo.equals(other.lastDiagnosticsStateRequestInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * @see MsTeamsSbaDiagnosticsServiceStatus
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MsTeamsSbaDiagnosticsServiceStatus instance) {
            return new Builder(instance);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // When fromString yields nothing, the builder stays at IDLE.
            final PbOptional<MsTeamsSbaDiagnosticsServiceState> state = MsTeamsSbaDiagnosticsServiceState.fromString(store.getValue(Values.STATE.getAddress()));
            if (state.isPresent()) {
                builder.setState(state.get());
            }
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            final PbOptional<Boolean> readOnly = store.getValueBool(Values.READ_ONLY.getAddress());
            if (readOnly.isPresent()) {
                builder.setReadOnly(readOnly.get());
            }
            // MsTeamsSbaDiagnosticsState.restore only reads optional values, so a nested store
            // with neither key still restores, with both strings empty.
            final PbOptional<PbStore> diagnosticsStateStore = store.getStore(Stores.DIAGNOSTICS_STATE.getAddress());
            if (diagnosticsStateStore.isPresent()) {
                builder.setDiagnosticsState(MsTeamsSbaDiagnosticsState.restore(diagnosticsStateStore.get()));
            }
            final PbOptional<PbStore> lastDiagnosticsStateRequestInfoStore = store.getStore(Stores.LAST_DIAGNOSTICS_STATE_REQUEST_INFO.getAddress());
            if (lastDiagnosticsStateRequestInfoStore.isPresent()) {
                // Request info restoration can throw PbRestorationException; catching it keeps the
                // rest of the status restorable, so a bad nested store costs only this one field.
                try {
                    builder.setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfo.restore(lastDiagnosticsStateRequestInfoStore.get()));
                } catch (PbRestorationException e) {
                    // an unrestorable request info is left unset
                }
            }
            return builder;
        }

        /**
         * IDLE is the state of a new builder and the fallback when restore finds no usable state.
         */
        private MsTeamsSbaDiagnosticsServiceState state = MsTeamsSbaDiagnosticsServiceState.IDLE;
        private boolean enabled;
        private boolean readOnly;
        /**
         * Both optionals start empty, so a new builder carries no diagnostics data.
         */
        private PbOptional<MsTeamsSbaDiagnosticsState> diagnosticsState = PbOptional.empty();
        private PbOptional<MsTeamsSbaHttpRequestInfo> lastDiagnosticsStateRequestInfo = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies all five fields, wrappers included, so newBuilder starts from exactly the
         * instance's values; a null source is rejected.
         */
        private Builder(final MsTeamsSbaDiagnosticsServiceStatus instance) {
            PbArguments.checkNotNull(instance, "source");
            state = instance.state;
            enabled = instance.enabled;
            readOnly = instance.readOnly;
            diagnosticsState = instance.diagnosticsState;
            lastDiagnosticsStateRequestInfo = instance.lastDiagnosticsStateRequestInfo;
        }

        public MsTeamsSbaDiagnosticsServiceState getState() {
            return state;
        }

        /**
         * @see #getState()
         */
        public Builder setState(MsTeamsSbaDiagnosticsServiceState state) {
            // Rejects null so that hashCode and equals can dereference state.
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * @see #isEnabled()
         */
        public Builder setEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        /**
         * @see #isReadOnly()
         */
        public Builder setReadOnly(final boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public PbOptional<MsTeamsSbaDiagnosticsState> getDiagnosticsState() {
            return diagnosticsState;
        }

        /**
         * @see #getDiagnosticsState()
         */
        public Builder setDiagnosticsState(PbOptional<MsTeamsSbaDiagnosticsState> diagnosticsState) {
            // Passing PbOptional.empty() clears the field; null is rejected.
            PbArguments.checkNotNull(diagnosticsState, "diagnosticsState");
            this.diagnosticsState = diagnosticsState;
            return this;
        }
        /**
         * Convenience overload that wraps the value with PbOptional.of; restore uses it for the
         * nested diagnostics state.
         */
        public Builder setDiagnosticsState(MsTeamsSbaDiagnosticsState diagnosticsState) {
            return setDiagnosticsState(PbOptional.of(diagnosticsState));
        }

        public PbOptional<MsTeamsSbaHttpRequestInfo> getLastDiagnosticsStateRequestInfo() {
            return lastDiagnosticsStateRequestInfo;
        }

        /**
         * @see #getLastDiagnosticsStateRequestInfo()
         */
        public Builder setLastDiagnosticsStateRequestInfo(PbOptional<MsTeamsSbaHttpRequestInfo> lastDiagnosticsStateRequestInfo) {
            // Passing PbOptional.empty() clears the request info; null is rejected.
            PbArguments.checkNotNull(lastDiagnosticsStateRequestInfo, "lastDiagnosticsStateRequestInfo");
            this.lastDiagnosticsStateRequestInfo = lastDiagnosticsStateRequestInfo;
            return this;
        }
        /**
         * Wraps the value; restore calls this only after MsTeamsSbaHttpRequestInfo.restore
         * succeeds.
         */
        public Builder setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfo lastDiagnosticsStateRequestInfo) {
            return setLastDiagnosticsStateRequestInfo(PbOptional.of(lastDiagnosticsStateRequestInfo));
        }

        /**
         * @see MsTeamsSbaDiagnosticsServiceStatus
         */
        public MsTeamsSbaDiagnosticsServiceStatus build() {
            // Each call yields a new snapshot and leaves the builder usable for further changes.
            return new MsTeamsSbaDiagnosticsServiceStatus(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on each call, so builder hashing is recomputed every
            // time.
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
         * store always writes state, enabled and readOnly, so these three addresses are present in
         * any stored status.
         */
        STATE("state"),
        ENABLED("enabled"),
        READ_ONLY("readOnly"),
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
     * Stores-mapping of PbObject-{@link Store}.
     */
    private enum Stores implements PbStoreField {
        /**
         * Address of the nested store holding the output of MsTeamsSbaDiagnosticsState.store.
         */
        DIAGNOSTICS_STATE("diagnosticsState"),
        /**
         * Address of the nested request-info store; restore skips this part if it cannot be
         * restored.
         */
        LAST_DIAGNOSTICS_STATE_REQUEST_INFO("lastDiagnosticsStateRequestInfo"),
        LAST_USERS_REQUEST_INFO("lastUsersRequestInfo"),
        ;

        private final PbStoreAddress address;


        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    } // Stores

} // MsTeamsSbaDiagnosticsServiceStatus
