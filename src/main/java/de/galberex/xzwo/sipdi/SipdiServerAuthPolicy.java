/*
 * Immutable value holding an optional sipauth stack record name and an outgoing switch, with a
 * nested Builder for building it and for converting to and from a PbStore. Instances come only
 * from Builder.build(), which takes over the builder's two fields. restore reads both fields from
 * a store into a fresh builder, and store writes them back under the addresses listed in Values.
 * restoreUnknownOptions returns what is left of a store once those addresses are removed. The
 * builder answers equality, hashing and text by building an instance and asking it.
 */
package de.galberex.xzwo.sipdi;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class SipdiServerAuthPolicy {

    public static SipdiServerAuthPolicy getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipdiServerAuthPolicy restore(
        PbStore store
    ) {
        // Entries that restore does not pick up keep the builder defaults, an empty stack name and
        // outgoing false.
        return (Builder.restore(store)).build();
    }

    public static PbStore restoreUnknownOptions(
        PbStore store
    ) {
        checkNotNull(store, "store");
        // Starts from the whole store and deletes each address listed in Values, so only entries
        // this class does not read remain. For example, a store with sipauthStackName, outgoing
        // and one other key comes back with just that other key.
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (Values field: Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * Built from an empty builder, so it has no stack name and outgoing is false.
     */
    private static final SipdiServerAuthPolicy DEFAULT_INSTANCE = new SipdiServerAuthPolicy(Builder.newInstance());

    private SipdiServerAuthPolicy(
        Builder builder
    ) {
        checkNotNull(builder, "builder");
        this.sipauthStackName = builder.sipauthStackName;
        this.outgoing = builder.outgoing;
    }

    private final PbOptional<CsObjectRecordName> sipauthStackName;

    public PbOptional<CsObjectRecordName> getSipauthStackName() {
        return sipauthStackName;
    }

    private final boolean outgoing;

    public boolean isOutgoing() {
        return outgoing;
    }

    public PbStore store(
    ) {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The name is written only when present, so restoring the result leaves it empty again.
        if ((sipauthStackName).isPresent()) {
            storeBuilder.setValue(
                Values.SIPAUTH_STACK_NAME.getAddress(),
                (sipauthStackName).get()
            );
        }
        // outgoing is written even when false, so every stored form has this key.
        storeBuilder.setValueBool(Values.OUTGOING.getAddress(), outgoing);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed. A real hash of 0 is recomputed on each
     * call, which costs only time because both fields are final.
     */
    private int hash;

    @Override public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + (sipauthStackName).hashCode();
            result = prime * result + Booleans.hashCode(outgoing);
            hash = result;
        }
        return result;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipdiServerAuthPolicy)) {
            return false;
        }
        SipdiServerAuthPolicy other = (SipdiServerAuthPolicy) obj;
        // Cached hashes serve only as a quick reject, when both are computed and differ; in every
        // other case the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!sipauthStackName.equals(other.sipauthStackName)) {
            return false;
        }
        if (outgoing != other.outgoing) {
            return false;
        }
        return true;
    }

    @Override public String toString() {
        return store().toString();
    }

    private enum Values implements PbStoreField {

        SIPAUTH_STACK_NAME("sipauthStackName"),
        OUTGOING("outgoing");

        private Values(
            String address
        ) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
            SipdiServerAuthPolicy source
        ) {
            return new Builder(source);
        }

        public static Builder restore(
            PbStore store
        ) {
            checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<CsObjectRecordName> sipauthStackName =
                CsObjectRecordName.fromString(store.getValue(Values.SIPAUTH_STACK_NAME.getAddress()));
            // fromString turns the stored string into a record name; when it gives none, the
            // builder keeps its empty default.
            if (sipauthStackName.isPresent()) {
                builder.setSipauthStackName(sipauthStackName);
            }
            PbOptional<Boolean> outgoing =
                store.getValueBool(Values.OUTGOING.getAddress());
            // With no boolean under the outgoing key, outgoing stays false.
            if (outgoing.isPresent()) {
                builder.setOutgoing(outgoing.get());
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(
            SipdiServerAuthPolicy source
        ) {
            checkNotNull(source, "source");
            // Takes over both field values from source, so build() on an unchanged copy gives an
            // instance equal to source.
            this.sipauthStackName = source.sipauthStackName;
            this.outgoing = source.outgoing;
        }

        private PbOptional<CsObjectRecordName> sipauthStackName =
            PbOptional.empty();

        public PbOptional<CsObjectRecordName> getSipauthStackName() {
            return sipauthStackName;
        }

        public Builder setSipauthStackName(
            PbOptional<CsObjectRecordName> sipauthStackName
        ) {
            checkNotNull(sipauthStackName, "sipauthStackName");
            this.sipauthStackName = sipauthStackName;
            return this;
        }

        public Builder setSipauthStackName(
            CsObjectRecordName sipauthStackName
        ) {
            return setSipauthStackName(PbOptional.of(sipauthStackName));
        }

        public Builder setSipauthStackName(
            String sipauthStackName
        ) {
            // The string goes through CsObjectRecordName.newInstance and PbOptional.of, then
            // through the null-checked optional setter.
            return setSipauthStackName(CsObjectRecordName.newInstance(sipauthStackName));
        }

        /**
         * Starts at false, the Java default for boolean, and only setOutgoing changes it.
         */
        private boolean outgoing;

        public boolean isOutgoing() {
            return outgoing;
        }

        public Builder setOutgoing(
            boolean outgoing
        ) {
            this.outgoing = outgoing;
            return this;
        }

        public SipdiServerAuthPolicy build() {
            return new SipdiServerAuthPolicy(this);
        }

        public PbStore store(
        ) {

            return build().store();
        }

        @Override public int hashCode() {
            // Builds a new instance on each call. The result therefore follows the builder's
            // current fields, changes after any setter call and is never cached.
            return build().hashCode();
        }

        @Override public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal when the instances they build now are equal, whatever their
            // identity.
            return build().equals(other.build());
        }

        @Override public String toString() {
            return build().toString();
        }
    }
}
