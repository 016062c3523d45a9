/*
 * Describes one transport connection through three optional fields: a target IRI string, an
 * up/down flag and an id string. These are held in an immutable value that is built through the
 * nested Builder and converted to and from a PbStore. Builder.restore reads each key named in
 * Values and sets a field only when a value is present, and build() passes the builder to the
 * constructor, which copies the fields. store() writes only the present fields, using a plain
 * value for the strings and a boolean value for the flag. Equality, hashing and toString depend
 * only on these field values, and the Builder delegates them to a freshly built instance.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxNodeDetailStatusTransportConnection implements PbToStoreConvertible {

    /**
     * All three fields are empty, so this instance stores as a store with no keys.
     */
    private static final AnfeIpcxNodeDetailStatusTransportConnection DEFAULT_INSTANCE = new AnfeIpcxNodeDetailStatusTransportConnection(Builder.newInstance());

    /**
     * Returns the default instance of this class.
     *
         * @return default instance
     */
    public static AnfeIpcxNodeDetailStatusTransportConnection getDefaultInstance() {
        return AnfeIpcxNodeDetailStatusTransportConnection.DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from store array.
     *
         * @param store store array
      * @return restored instance
     */
    public static AnfeIpcxNodeDetailStatusTransportConnection restore(final PbStore store) {
        return AnfeIpcxNodeDetailStatusTransportConnection.Builder.restore(store).build();
    }

    /**
     * Empty means the IRI was not set or not found while restoring, and store() then omits its
     * key.
     */
    private final PbOptional<String> transportTargetIri;

    /**
     * A wrapped Boolean, so "not known" (empty) stays distinct from false.
     */
    private final PbOptional<Boolean> transportUp;

    private final PbOptional<String> transportId;

    /**
     * Lazily cached hash code, where 0 means not yet computed; only hashCode writes it.
     */
    private int hash;

    /**
     * Constructs an instance of this class based on given builder.
     *
         * @param builder builder
     */
    public AnfeIpcxNodeDetailStatusTransportConnection(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The instance captures the builder's current references; builder setters reassign their
        // own fields, so a built instance is not changed afterwards.
        this.transportTargetIri = builder.transportTargetIri;
        this.transportUp = builder.transportUp;
        this.transportId = builder.transportId;
    }

    public PbOptional<String> getTransportTargetIri() {
        return this.transportTargetIri;
    }

    public PbOptional<Boolean> getTransportUp() {
        return this.transportUp;
    }

    public PbOptional<String> getTransportId() {
        return this.transportId;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Absent fields are skipped rather than written as defaults, so a later restore yields
        // empty optionals for them again.
        if (this.transportTargetIri.isPresent()) {
            storeBuilder.setValue(Values.TRANSPORT_TARGET_IRI.getAddress(), this.transportTargetIri.get());
        }
        if (this.transportUp.isPresent()) {
            // The flag is unboxed to a primitive and stored as a boolean value, and restore reads
            // it back with getValueBool.
            storeBuilder.setValueBool(Values.TRANSPORT_UP.getAddress(), this.transportUp.get().booleanValue());
        }
        if (this.transportId.isPresent()) {
            storeBuilder.setValue(Values.TRANSPORT_ID.getAddress(), this.transportId.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // When the computed hash is itself 0, it is recomputed on each call with the same result,
        // so only the cost is affected.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.transportTargetIri.hashCode();
            result = prime * result + this.transportUp.hashCode();
            result = prime * result + this.transportId.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxNodeDetailStatusTransportConnection)) {
            return false;
        }
        final AnfeIpcxNodeDetailStatusTransportConnection other = (AnfeIpcxNodeDetailStatusTransportConnection) obj;
        // The shortcut applies only when both hashes are already cached; unequal hashes prove
        // inequality, and equal ones still need the field comparison below.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.transportTargetIri.equals(other.transportTargetIri)) {
            return false;
        }
        if (!this.transportUp.equals(other.transportUp)) {
            return false;
        }
        if (!this.transportId.equals(other.transportId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder for class {@link AnfeIpcxNodeDetailStatusTransportConnection}.
     */
    public static final class Builder {

        /**
         * Creates and returns a new instance of this builder.
         *
             * @return new instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates and returns an instance of this builder based on the given instance.
         *
             * @param source instance
          * @return builder
         */
        public static Builder copyOf(final AnfeIpcxNodeDetailStatusTransportConnection source) {
            return new Builder(source);
        }

        /**
         * Restores an instance from given store.
         *
             * @param store store array
          * @return instance restored from store array
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            // Each field is set only if the store holds a value at its key, so a missing key keeps
            // the empty default from newInstance instead of failing.
            PbOptional<String> transportTargetIri = store.getValue(Values.TRANSPORT_TARGET_IRI.getAddress());
            if (transportTargetIri.isPresent()) {
                builder.setTransportTargetIri(transportTargetIri.get());
            }
            // The flag is read as a boolean, which matches how store() writes it with
            // setValueBool.
            PbOptional<Boolean> transportUp = store.getValueBool(Values.TRANSPORT_UP.getAddress());
            if (transportUp.isPresent()) {
                builder.setTransportUp(transportUp.get());
            }
            PbOptional<String> transportId = store.getValue(Values.TRANSPORT_ID.getAddress());
            if (transportId.isPresent()) {
                builder.setTransportId(transportId.get());
            }
            return builder;
        }

        private PbOptional<String> transportTargetIri;

        private PbOptional<Boolean> transportUp;

        private PbOptional<String> transportId;

        private Builder() {
            // Empty fields are the starting state for both newInstance and the default instance.
            this.transportTargetIri = PbOptional.empty();
            this.transportUp = PbOptional.empty();
            this.transportId = PbOptional.empty();
        }

        private Builder(final AnfeIpcxNodeDetailStatusTransportConnection source) {
            PbArguments.checkNotNull(source, "source");

            // Shares the source's optionals, so a builder from newBuilder() begins equal to that
            // instance until a setter runs.
            this.transportTargetIri = source.transportTargetIri;
            this.transportUp = source.transportUp;
            this.transportId = source.transportId;
        }

        public PbOptional<String> getTransportTargetIri() {
            return this.transportTargetIri;
        }

        /**
         * Accepts PbOptional.empty() to clear the field, whereas a null optional is rejected by
         * checkNotNull.
         */
        public Builder setTransportTargetIri(final PbOptional<String> transportTargetIri) {
            PbArguments.checkNotNull(transportTargetIri, "transportTargetIri");

            this.transportTargetIri = transportTargetIri;
            return this;
        }

        public Builder setTransportTargetIri(final String transportTargetIri) {
            return setTransportTargetIri(PbOptional.of(transportTargetIri));
        }

        public PbOptional<Boolean> getTransportUp() {
            return this.transportUp;
        }

        public Builder setTransportUp(final PbOptional<Boolean> transportUp) {
            PbArguments.checkNotNull(transportUp, "transportUp");

            this.transportUp = transportUp;
            return this;
        }

        /**
         * Wraps the given Boolean with PbOptional.of, so calling this always marks the flag as
         * set, with no separate step to mark it.
         */
        public Builder setTransportUp(final Boolean transportUp) {
            return setTransportUp(PbOptional.of(transportUp));
        }

        public PbOptional<String> getTransportId() {
            return this.transportId;
        }

        public Builder setTransportId(final PbOptional<String> transportId) {
            PbArguments.checkNotNull(transportId, "transportId");

            this.transportId = transportId;
            return this;
        }

        public Builder setTransportId(final String transportId) {
            return setTransportId(PbOptional.of(transportId));
        }

        /**
         * Builds instance of {@link AnfeIpcxNodeDetailStatusTransportConnection}.
         *
             * @return new instance
         */
        public AnfeIpcxNodeDetailStatusTransportConnection build() {
            // Each call produces a separate instance from the builder's current fields, so the
            // builder can keep being changed and built again.
            return new AnfeIpcxNodeDetailStatusTransportConnection(this);
        }

        /**
         * Returns store of this builder.
         *
             * @param options to store options instance
         * @return store
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance so the hash agrees with an equal built value; it is not
            // cached because the builder fields can still change.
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
            // Builders compare equal when the values they would build are equal, and not by
            // identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Enumeration of attributes of this class.
     */
    private enum Values implements PbStoreField {

        /**
         * These strings are the keys that store() writes and restore() reads; renaming one means
         * existing stores no longer restore that field.
         */
        TRANSPORT_TARGET_IRI("transportTargetIri"), TRANSPORT_UP("transportUp"), TRANSPORT_ID("transportId");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
