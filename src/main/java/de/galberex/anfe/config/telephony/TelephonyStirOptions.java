/*
 * Holds the STIR settings for a telephony configuration: three optional record names plus a store
 * of options this class does not recognise, kept together as one immutable value. Instances are
 * only made by Builder, which gets its values from defaults, from a copy of an instance, from a
 * PbStore (restore) or from a TelstiOptions (fromXzwo). store() and restore() convert between this
 * value and a PbStore. toXzwo() and toXzwoBuilder() convert back to TelstiOptions. Unknown options
 * pass through every conversion, so settings this class ignores still come out the other side.
 */
package de.galberex.anfe.config.telephony;

import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.telsti.TelstiOptions;

public class TelephonyStirOptions {

    /**
     * Built from a fresh Builder, so all three names are empty and the unknown options are the
     * empty store.
     */
    private static final TelephonyStirOptions DEFAULT_INSTANCE = new TelephonyStirOptions(
            Builder.newInstance());

    private final PbOptional<CsObjectRecordName> xzwoTelstiStackName;
    private final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelstiStackName;
    private final PbOptional<CsObjectRecordName> domainName;

    /**
     * Entries of the restored store that are not covered by Values, kept so that store() can write
     * them back out.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached result of hashCode(); 0 means not yet computed.
     */
    private int hash;

    public static TelephonyStirOptions getDefaultInstance() {
        return (DEFAULT_INSTANCE);
    }

    /**
     * Takes the builder's current references, so later changes to that builder do not affect this
     * instance.
     */
    private TelephonyStirOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.xzwoTelstiStackName = builder.xzwoTelstiStackName;
        this.xzwoTelStackBelowTelstiStackName = builder.xzwoTelStackBelowTelstiStackName;
        this.domainName = builder.domainName;
        this.unknownOptions = builder.unknownOptions;
    }

    public static TelephonyStirOptions restore(final PbStore store) {
        return (Builder.restore(store).build());
    }

    /**
     * Takes the TelstiOptions' domain name, tel stack name and unknown options; the telsti stack
     * name is not part of TelstiOptions and must be passed in separately.
     */
    public static TelephonyStirOptions fromXzwo(
            final TelstiOptions xzwoTelstioptions,
            final CsObjectRecordName xzwoTelstiStackName) {
        return (Builder
                .fromXzwo(xzwoTelstioptions, xzwoTelstiStackName)
                .build());
    }

    public PbOptional<CsObjectRecordName> getXzwoTelstiStackName() {
        return (this.xzwoTelstiStackName);
    }

    public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelstiStackName() {
        return (this.xzwoTelStackBelowTelstiStackName);
    }

    public PbOptional<CsObjectRecordName> getDomainName() {
        return (this.domainName);
    }

    public PbStore getUnknownOptions() {
        return (this.unknownOptions);
    }

    /**
     * Each present name is written as its string form under its Values address, and absent names
     * are left out entirely, so restore() reads them back as empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.xzwoTelstiStackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TELSTI_STACK_NAME.getAddress(),
                    this.xzwoTelstiStackName.get().toString());
        }
        if (this.xzwoTelStackBelowTelstiStackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TEL_STACK_BELOW_TELSTI_STACK_NAME.getAddress(),
                    this.xzwoTelStackBelowTelstiStackName.get().toString());
        }
        if (this.domainName.isPresent()) {
            storeBuilder.setValue(Values.DOMAIN_NAME.getAddress(),
                    this.domainName.get().toString());
        }
        // Unknown options are merged after the known values; restore() removes the known addresses
        // from the unknown options, so a restored instance normally has no overlap here.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * The domain name, the stack below (as the tel stack name) and the unknown options are handed
     * over; the telsti stack name is not set on the returned builder.
     */
    public TelstiOptions.Builder toXzwoBuilder() {
        return TelstiOptions.Builder
                .newInstance()
                .setDomainName(this.domainName)
                .setTelStackName(this.xzwoTelStackBelowTelstiStackName)
                .setUnknownOptions(this.unknownOptions);
    }

    public TelstiOptions toXzwo() {
        return this.toXzwoBuilder().build();
    }

    public Builder newBuilder() {
        return (Builder.copyOf(this));
    }

    @Override
    public int hashCode() {
        // If the computed hash is itself 0, it is indistinguishable from "not computed" and is
        // recalculated on every call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Combines the same four fields that equals() compares, which keeps equal instances at
            // equal hashes.
            result = prime * result + this.xzwoTelstiStackName.hashCode();
            result = prime * result + this.xzwoTelStackBelowTelstiStackName.hashCode();
            result = prime * result + this.domainName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TelephonyStirOptions))
            return false;
        final TelephonyStirOptions other = (TelephonyStirOptions) obj;
        // A quick reject that applies only when both hashes are already cached and differ;
        // otherwise it falls through to the field-by-field comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.xzwoTelstiStackName.equals(other.xzwoTelstiStackName)) {
            return false;
        }
        if (!this.xzwoTelStackBelowTelstiStackName.equals(other.xzwoTelStackBelowTelstiStackName)) {
            return false;
        }
        if (!this.domainName.equals(other.domainName)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored form, so absent names do not appear and unknown options do.
        return (this.store().toString());
    }

    /**
     * Store keys of the three known values; restore() deletes them from the unknown options and
     * store() writes them back, so renaming one changes the persisted format in both directions.
     */
    public enum Values implements PbStoreField {
        XZWO_TELSTI_STACK_NAME("xzwoTelstiStackName"),
        XZWO_TEL_STACK_BELOW_TELSTI_STACK_NAME("xzwoTelStackBelowTelstiStackName"),
        DOMAIN_NAME("domainName");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return (this.address);
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return (new Builder());
        }

        public static Builder copyOf(final TelephonyStirOptions source) {
            return (new Builder(source));
        }

        public static Builder fromXzwo(
                final TelstiOptions xzwoTelstioptions,
                final CsObjectRecordName xzwoTelstiStackName) {
            final Builder builder = newInstance();
            builder
                    .setDomainName(xzwoTelstioptions.getDomainName())
                    .setXzwoTelstiStackName(xzwoTelstiStackName)
                    .setXzwoTelStackBelowTelstiStackName(xzwoTelstioptions.getTelStackName())
                    .setUnknownOptions(xzwoTelstioptions.getUnknownOptions());
            return builder;
        }

        /**
         * Example: a store holding xzwoTelstiStackName="a" and foo="b" restores to a telsti stack
         * name of "a", empty other names, and unknown options containing only foo="b".
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // Works on a copy of the input, so the caller's store is left unchanged while the
            // known entries are stripped away.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : TelephonyStirOptions.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // The nested stores named by TelephonyMediaSourcesOptions.Stores are removed as well,
            // so they end up neither in a known field nor in the unknown options of this object.
            for (final PbStoreField field : TelephonyMediaSourcesOptions.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            PbOptional<CsObjectRecordName> optional;
            // A name is set only when parsing yields a value; otherwise the builder keeps its
            // empty default.
            optional = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TELSTI_STACK_NAME.getAddress()));
            if (optional.isPresent()) {
                builder.setXzwoTelstiStackName(optional);
            }
            optional = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TEL_STACK_BELOW_TELSTI_STACK_NAME.getAddress()));
            if (optional.isPresent()) {
                builder.setXzwoTelStackBelowTelstiStackName(optional);
            }
            optional = CsObjectRecordName.fromString(store.getValue(Values.DOMAIN_NAME.getAddress()));
            if (optional.isPresent()) {
                builder.setDomainName(optional);
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbOptional<CsObjectRecordName> xzwoTelstiStackName;
        private PbOptional<CsObjectRecordName> xzwoTelStackBelowTelstiStackName;
        private PbOptional<CsObjectRecordName> domainName;
        private PbStore unknownOptions;

        /**
         * Defaults match the default instance: every name is empty and there are no unknown
         * options.
         */
        private Builder() {
            this.xzwoTelstiStackName = PbOptional.empty();
            this.xzwoTelStackBelowTelstiStackName = PbOptional.empty();
            this.domainName = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies the source's field references, so building again without any setter calls gives
         * an instance equal to the source.
         */
        private Builder(final TelephonyStirOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.xzwoTelstiStackName = source.xzwoTelstiStackName;
            this.xzwoTelStackBelowTelstiStackName = source.xzwoTelStackBelowTelstiStackName;
            this.domainName = source.domainName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoTelstiStackName() {
            return (this.xzwoTelstiStackName);
        }

        /**
         * Rejects a null optional; clear a name by passing PbOptional.empty() instead.
         */
        public Builder setXzwoTelstiStackName(final PbOptional<CsObjectRecordName> xzwoTelstiStackName) {
            PbArguments.checkNotNull(xzwoTelstiStackName, "xzwoTelstiStackName");
            this.xzwoTelstiStackName = xzwoTelstiStackName;
            return (this);
        }

        public Builder setXzwoTelstiStackName(final CsObjectRecordName xzwoTelstiStackName) {
            return (this.setXzwoTelstiStackName(PbOptional.of(xzwoTelstiStackName)));
        }

        /**
         * Converts the string through CsObjectRecordName.newInstance and then sets it as a present
         * value; domainName has no such string overload.
         */
        public Builder setXzwoTelstiStackName(final String xzwoTelstiStackName) {
            return (this.setXzwoTelstiStackName(CsObjectRecordName.newInstance(xzwoTelstiStackName)));
        }

        public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelstiStackName() {
            return (this.xzwoTelStackBelowTelstiStackName);
        }

        public Builder setXzwoTelStackBelowTelstiStackName(final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelstiStackName) {
            PbArguments.checkNotNull(xzwoTelStackBelowTelstiStackName, "xzwoTelStackBelowTelstiStackName");
            this.xzwoTelStackBelowTelstiStackName = xzwoTelStackBelowTelstiStackName;
            return (this);
        }

        public Builder setXzwoTelStackBelowTelstiStackName(final CsObjectRecordName xzwoTelStackBelowTelstiStackName) {
            return (this.setXzwoTelStackBelowTelstiStackName(PbOptional.of(xzwoTelStackBelowTelstiStackName)));
        }

        public Builder setXzwoTelStackBelowTelstiStackName(final String xzwoTelStackBelowTelstiStackName) {
            return (this.setXzwoTelStackBelowTelstiStackName(CsObjectRecordName.newInstance(xzwoTelStackBelowTelstiStackName)));
        }

        public PbOptional<CsObjectRecordName> getDomainName() {
            return (this.domainName);
        }

        public Builder setDomainName(final PbOptional<CsObjectRecordName> domainName) {
            PbArguments.checkNotNull(domainName, "domainName");
            this.domainName = domainName;
            return (this);
        }

        public Builder setDomainName(final CsObjectRecordName domainName) {
            return (this.setDomainName(PbOptional.of(domainName)));
        }

        public PbStore getUnknownOptions() {
            return (this.unknownOptions);
        }

        /**
         * Replaces the unknown options as a whole rather than merging them with the ones already
         * held.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return (this);
        }

        public TelephonyStirOptions build() {
            return (new TelephonyStirOptions(this));
        }

        /**
         * Builds a snapshot first, so the result reflects the builder's values at the moment of
         * the call.
         */
        public PbStore store() {
            return (this.build().store());
        }

        /**
         * Builds a new instance on each call, so the hash follows the builder's current values and
         * changes after any setter call; a builder used as a hash key must not be modified.
         */
        @Override
        public int hashCode() {
            return (this.build().hashCode());
        }

        /**
         * Two builders are equal when the instances they would currently build are equal,
         * regardless of how each builder got its values.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            return (this.build().equals(other.build()));
        }

        @Override
        public String toString() {
            return (this.build().toString());
        }
    }

}
