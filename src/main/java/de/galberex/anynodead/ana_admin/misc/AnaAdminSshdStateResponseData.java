/*
 * Immutable value that holds an optional set of service-state flags and turns it into and back
 * from a PbStore. Unlike a nested store, the flag set is written as a plain value under the
 * "serviceState" address. Builder.restore parses that value back into flags with the enum's
 * constants. Instances come only from the builder, either new, copied through newBuilder, or
 * restored. The hash is cached and used in equals to reject unequal objects early.
 */
package de.galberex.anynodead.ana_admin.misc;

import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnaAdminSshdStateResponseData {

    /**
     * Holds addresses of plain-value fields, as opposed to nested stores; the address is built
     * once, when the enum is initialised.
     */
    private enum Values implements PbStoreField {
        SERVICE_STATE("serviceState");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from a fresh builder, so serviceState is empty.
     */
    private static final AnaAdminSshdStateResponseData DEFAULT_INSTANCE =
            new AnaAdminSshdStateResponseData(Builder.newInstance());

    public static AnaAdminSshdStateResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnaAdminSshdStateResponseData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Empty means the response carries no state at all; this differs from a present but possibly
     * empty flag set.
     */
    private final PbOptional<PbFlagSet<AnaAdminServiceState>> serviceState;
    // Lazily computed hash code, 0 until first computed.
    private int hash;

    private AnaAdminSshdStateResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.serviceState = builder.serviceState;
    }

    public PbOptional<PbFlagSet<AnaAdminServiceState>> getServiceState() {
        return this.serviceState;
    }

    /**
     * Nothing is written when serviceState is empty, so restore then leaves the field empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.serviceState.isPresent()) {
            storeBuilder.setValue(Values.SERVICE_STATE.getAddress(), this.serviceState.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero means "not yet computed". Example: a flag-set optional that hashes to 7 gives 31 *
        // 1 + 7 = 38, which is then cached.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.serviceState.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnaAdminSshdStateResponseData)) {
            return false;
        }
        final AnaAdminSshdStateResponseData other = (AnaAdminSshdStateResponseData) obj;
        // Cached hashes that differ prove inequality, since equal objects always hash the same.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.serviceState.equals(other.serviceState)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnaAdminSshdStateResponseData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // The parser is given both the constants and the enum class to turn the stored value
            // into flags; the builder keeps its empty default unless the parse gives a present
            // result.
            final PbOptional<PbFlagSet<AnaAdminServiceState>> serviceState =
                    PbFlagSet.parseOptional(store.getValue(Values.SERVICE_STATE.getAddress()), AnaAdminServiceState.values(), AnaAdminServiceState.class);
            if (serviceState.isPresent()) {
                builder.setServiceState(serviceState);
            }
            return builder;
        }

        private PbOptional<PbFlagSet<AnaAdminServiceState>> serviceState = PbOptional.empty();

        private Builder() {

        }

        /**
         * Shares the source's optional; the builder's setters only replace this field, so the
         * source is never changed.
         */
        private Builder(final AnaAdminSshdStateResponseData source) {
            PbArguments.checkNotNull(source, "source");
            this.serviceState = source.serviceState;
        }

        public PbOptional<PbFlagSet<AnaAdminServiceState>> getServiceState() {
            return this.serviceState;
        }

        public Builder setServiceState(final PbOptional<PbFlagSet<AnaAdminServiceState>> serviceState) {
            PbArguments.checkNotNull(serviceState, "serviceState");
            this.serviceState = serviceState;
            return this;
        }

        public Builder setServiceState(final PbFlagSet<AnaAdminServiceState> serviceState) {
            return setServiceState(PbOptional.of(serviceState));
        }

        /**
         * The separate first parameter means at least one flag must be given; all the flags are
         * combined into one set.
         */
        public Builder setServiceState(final AnaAdminServiceState serviceStateFlags0, final AnaAdminServiceState... serviceStateFlags) {
            return setServiceState(PbFlagSet.of(serviceStateFlags0, serviceStateFlags));
        }

        public AnaAdminSshdStateResponseData build() {
            return new AnaAdminSshdStateResponseData(this);
        }

        /**
         * Each of these Builder methods builds a new snapshot, so results follow the builder's
         * current flags, and a builder's hash changes after each setter.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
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
            // Builders are equal when the values built from them are equal, even when they are
            // separate builder objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
