package de.galberex.anynodemon.status;

import static de.galberex.pb.PbArguments.checkNotNull;

import androidx.annotation.NonNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

/** Model of network transport connection state.
 *
 */
public class SipProxyTransportConnectionState {

    /** The generated default instance of this class.
     *
     */
    private static final SipProxyTransportConnectionState DEFAULT_INSTANCE = new SipProxyTransportConnectionState(Builder.newInstance());

    /** Returns the generated default instance of this class.
     *
     */
    @NonNull
    public static SipProxyTransportConnectionState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /** Factory method to restore an instance of this class from a store.
     *
     * @param store the store for this class
     * @return an instance of this class which was restored from the given store
     */
    @NonNull
    public static SipProxyTransportConnectionState restore(@NonNull PbStore store) {
        return Builder.restore(store).build();
    }

    @NonNull
    private final PbOptional<SipsnIri> transportTargetIri;

    @NonNull
    private final Boolean transportUp;

    @NonNull
    private final String transportName;

    @NonNull
    private final SipProxyTransportConnectionLoad transportLoad;

    /**
     * Cached hash code; 0 means not yet computed. Because all fields are final, the cached value
     * stays valid once set. A real hash that happens to be 0 is simply recomputed on each call.
     */
    private int hash;

    /** Non-exposed constructor. To construct instances of this class, use the appropriate builder.
     *
     * @param builder the builder with the properties to assign to the resulting instance
     */
    private SipProxyTransportConnectionState(@NonNull Builder builder) {
        checkNotNull(builder, "builder");
        this.transportTargetIri = builder.transportTargetIri;
        this.transportUp = builder.transportUp;
        this.transportName = builder.transportName;
        this.transportLoad = builder.transportLoad;
    }

    @NonNull
    public PbOptional<SipsnIri> getTransportTargetIri() {
        return transportTargetIri;
    }

    @NonNull
    public Boolean getTransportUp() {
        return transportUp;
    }

    @NonNull
    public String getTransportName() {
        return transportName;
    }

    @NonNull
    public SipProxyTransportConnectionLoad getTransportLoad() {
        return transportLoad;
    }

    /** Exports this model as a serializable store.
     *
     * @return a serializable store with the data of this model
     */
    @NonNull
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // An absent target IRI writes no entry at all. On restore, the missing key then yields an
        // empty optional, which matches the builder default.
        if (transportTargetIri.isPresent()) {
            storeBuilder.setValue(Values.TRANSPORT_TARGET_IRI.getAddress(), (Object) transportTargetIri.get());
        }
        storeBuilder.setValueBool(Values.TRANSPORT_UP.getAddress(), transportUp);
        storeBuilder.setValue(Values.TRANSPORT_NAME.getAddress(), transportName);
        storeBuilder.setValue(Values.TRANSPORT_LOAD.getAddress(), transportLoad);
        return storeBuilder.build();
    }

    /** Returns a builder that contains the data of this object initialized as its default state.
     *
     */
    @NonNull
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-multiplier combination in field order. Reordering these lines changes
            // every hash value but not equality. For example, with hashes a, b, c, d the result is
            // ((((31 + a) * 31 + b) * 31 + c) * 31 + d).
            result = prime * result + this.transportTargetIri.hashCode();
            result = prime * result + this.transportUp.hashCode();
            result = prime * result + this.transportName.hashCode();
            result = prime * result + this.transportLoad.hashCode();
            // result contains a real hash code
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipProxyTransportConnectionState)) {
            return false;
        }
        final SipProxyTransportConnectionState other = (SipProxyTransportConnectionState) obj;
        // The cached hashes are compared only when both are non-zero. Zero means not yet computed,
        // so no conclusion can be drawn from it. Unequal cached hashes prove the objects differ
        // without comparing any fields.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.transportTargetIri.equals(other.transportTargetIri)) {
            return false;
        }
        if (!this.transportUp.equals(other.transportUp)) {
            return false;
        }
        if (!this.transportName.equals(other.transportName)) {
            return false;
        }
        if (!this.transportLoad.equals(other.transportLoad)) {
            return false;
        }
        return true;
    }

    @Override
    @NonNull
    public String toString() {
        // The text form is the store form, so its output has the same shape as what store()
        // writes.
        return store().toString();
    }

    /** Builder of {@link SipProxyTransportConnectionState}.
     *
     */
    public static final class Builder {

        /** Creates a new builder to construct resulting models containing default values.
         *
         * @return a new builder to construct new models of SipProxyTransportConnectionState
         */
        @NonNull
        public static Builder newInstance() {
            return new Builder();
        }

        /** Creates a new builder with the specified default values.
         *
         * @param source the model to use for initializing the newly created builder
         * @return a new builder with the specified default values
         */
        @NonNull
        public static Builder copyOf(@NonNull SipProxyTransportConnectionState source) {
            return new Builder(source);
        }

        /** Factory method to restore an instance of this class from a store.
         *
         * @param store the store for this class
         * @return an instance of builder for {@link SipProxyTransportConnectionState} with the store restored into it.
         */
        @NonNull
        public static Builder restore(@NonNull PbStore store) {
            checkNotNull(store, "store");
            Builder builder = newInstance();
            // A missing or unparsable value leaves the builder default, which is empty. Restoring
            // therefore never fails because of this field.
            PbOptional<SipsnIri> transportTargetIri = SipsnIri.fromString(store.getValue(Values.TRANSPORT_TARGET_IRI.getAddress()));
            if (transportTargetIri.isPresent()) {
                builder.setTransportTargetIri(transportTargetIri);
            }
            // Each field is set only when present in the store. Missing entries fall back to the
            // builder defaults: false, the empty string, and UNKNOWN.
            PbOptional<Boolean> transportUp = store.getValueBool(Values.TRANSPORT_UP.getAddress());
            if (transportUp.isPresent()) {
                builder.setTransportUp(transportUp.get());
            }
            PbOptional<String> transportName = store.getValue(Values.TRANSPORT_NAME.getAddress());
            if (transportName.isPresent()) {
                builder.setTransportName(transportName.get());
            }
            // An absent or unrecognised load string keeps the UNKNOWN default rather than failing
            // the restore.
            PbOptional<SipProxyTransportConnectionLoad> transportLoad = SipProxyTransportConnectionLoad.fromString(store.getValue(Values.TRANSPORT_LOAD.getAddress()));
            if (transportLoad.isPresent()) {
                builder.setTransportLoad(transportLoad.get());
            }
            return builder;
        }

        @NonNull
        private PbOptional<SipsnIri> transportTargetIri = PbOptional.empty();

        @NonNull
        private Boolean transportUp = false;

        @NonNull
        private String transportName = "";

        @NonNull
        private SipProxyTransportConnectionLoad transportLoad = SipProxyTransportConnectionLoad.UNKNOWN;

        /** Initializes a new builder with default values.
         *
         */
        private Builder() {
            super();
        }

        /** Initializes a new builder with the specified default values.
         *
         * @param source the model to use for initializing the newly created builder
         */
        private Builder(@NonNull SipProxyTransportConnectionState source) {
            super();
            checkNotNull(source, "source");
            this.transportTargetIri = source.transportTargetIri;
            this.transportUp = source.transportUp;
            this.transportName = source.transportName;
            this.transportLoad = source.transportLoad;
        }

        @NonNull
        public PbOptional<SipsnIri> getTransportTargetIri() {
            return transportTargetIri;
        }

        @NonNull
        public Builder setTransportTargetIri(@NonNull PbOptional<SipsnIri> transportTargetIri) {
            checkNotNull(transportTargetIri, "transportTargetIri");
            this.transportTargetIri = transportTargetIri;
            return this;
        }

        @NonNull
        public Builder setTransportTargetIri(@NonNull SipsnIri transportTargetIri) {
            // Wraps the value in a present optional. To clear the IRI, use the PbOptional overload
            // with an empty optional.
            return setTransportTargetIri(PbOptional.of(transportTargetIri));
        }

        @NonNull
        public Boolean getTransportUp() {
            return transportUp;
        }

        @NonNull
        public Builder setTransportUp(@NonNull Boolean transportUp) {
            checkNotNull(transportUp, "transportUp");
            this.transportUp = transportUp;
            return this;
        }

        @NonNull
        public String getTransportName() {
            return transportName;
        }

        @NonNull
        public Builder setTransportName(@NonNull String transportName) {
            checkNotNull(transportName, "transportName");
            this.transportName = transportName;
            return this;
        }

        @NonNull
        public SipProxyTransportConnectionLoad getTransportLoad() {
            return transportLoad;
        }

        @NonNull
        public Builder setTransportLoad(@NonNull SipProxyTransportConnectionLoad transportLoad) {
            checkNotNull(transportLoad, "transportLoad");
            this.transportLoad = transportLoad;
            return this;
        }

        /** Returns a new instance of {@link SipProxyTransportConnectionState} built from this builder.
         *
         * @return an immutable instance of {@link SipProxyTransportConnectionState} built from this builder.
         */
        @NonNull
        public SipProxyTransportConnectionState build() {
            return new SipProxyTransportConnectionState(this);
        }

        /** Exports the state of this builder as a serializable store.
         *
         * @return a serializable store with the same data as the state of this builder
         */
        @NonNull
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on every call. Builder equality and hashing therefore follow
            // the current field values, and they change whenever a setter is called.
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        @NonNull
        public String toString() {
            return build().toString();
        }

    }

    /**
     * The address strings are the keys in the serialized store. Renaming one breaks restoring
     * stores that were written with the old key.
     */
    private enum Values implements PbStoreField {
        TRANSPORT_TARGET_IRI("transportTargetIri"),
        TRANSPORT_UP("transportUp"),
        TRANSPORT_NAME("transportName"),
        TRANSPORT_LOAD("transportLoad");

        @NonNull
        private final PbStoreAddress address;

        private Values(@NonNull String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /** Returns the address of this field in the store of its containing class.
         *
         * @return attribute name of this field used in the store of its containing class
         */
        @NonNull
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
