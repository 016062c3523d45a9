/*
 * Holds one immutable set of options for telephony over a SIP registrar: four optional record
 * names and one mandatory path type. Values are assembled in the nested Builder, frozen by
 * build(), and converted to and from a PbStore, where each field sits under the address given by
 * its Values constant. store() writes the type always and each name only when present.
 * Builder.restore parses each address separately and keeps the builder defaults (empty names, type
 * USER) wherever parsing yields nothing. The builder's equals, hashCode and toString build a fresh
 * snapshot and delegate to it.
 */
package de.galberex.anfe.config.telephony_via_sip_using_registrar_services;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telsipreg.TelsipregPathType;

public final class TelephonyViaSipRegistrarOptions {

    /**
     * Built from a fresh builder, so all four names are empty and the type is USER; restore starts
     * from the same defaults.
     */
    private static final TelephonyViaSipRegistrarOptions DEFAULT_INSTANCE = new TelephonyViaSipRegistrarOptions(Builder.newInstance());

    public static TelephonyViaSipRegistrarOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, which rejects a null store, and then freezes the result.
     */
    public static TelephonyViaSipRegistrarOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<CsObjectRecordName> xzwoTelsipregStackName;

    private final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelsipregStackPath0Name;

    private final TelsipregPathType type;

    private final PbOptional<CsObjectRecordName> sipRegistrarName;

    private final PbOptional<CsObjectRecordName> fallbackTelephonyStackName;

    /**
     * Lazily cached result of hashCode. Zero means "not yet computed", so a field combination
     * whose real hash is 0 is recomputed on every call.
     */
    private int hash;

    /**
     * Copies the builder's references as they are. Builder setters replace their fields rather
     * than mutate them, so later builder calls do not change this instance. The builder's null
     * checks keep every field non-null, which hashCode and equals rely on.
     */
    private TelephonyViaSipRegistrarOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.xzwoTelsipregStackName = builder.xzwoTelsipregStackName;
        this.xzwoTelStackBelowTelsipregStackPath0Name = builder.xzwoTelStackBelowTelsipregStackPath0Name;
        this.type = builder.type;
        this.sipRegistrarName = builder.sipRegistrarName;
        this.fallbackTelephonyStackName = builder.fallbackTelephonyStackName;
    }

    public PbOptional<CsObjectRecordName> getXzwoTelsipregStackName() {
        return this.xzwoTelsipregStackName;
    }

    public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelsipregStackPath0Name() {
        return this.xzwoTelStackBelowTelsipregStackPath0Name;
    }

    public TelsipregPathType getType() {
        return this.type;
    }

    public PbOptional<CsObjectRecordName> getSipRegistrarName() {
        return this.sipRegistrarName;
    }

    public PbOptional<CsObjectRecordName> getFallbackTelephonyStackName() {
        return this.fallbackTelephonyStackName;
    }

    /**
     * Empty optionals are left out rather than stored, so an absent key on restore maps back to an
     * empty optional. The type is always written because it has no empty state.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.xzwoTelsipregStackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TELSIPREG_STACK_NAME.getAddress(), this.xzwoTelsipregStackName.get());
        }

        if (this.xzwoTelStackBelowTelsipregStackPath0Name.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TEL_STACK_BELOW_TELSIPREG_STACK_PATH_0_NAME.getAddress(), this.xzwoTelStackBelowTelsipregStackPath0Name.get());
        }

        storeBuilder.setValue(Values.TYPE.getAddress(), this.type);

        if (this.sipRegistrarName.isPresent()) {
            storeBuilder.setValue(Values.SIP_REGISTRAR_NAME.getAddress(), this.sipRegistrarName.get());
        }

        if (this.fallbackTelephonyStackName.isPresent()) {
            storeBuilder.setValue(Values.FALLBACK_TELEPHONY_STACK_NAME.getAddress(), this.fallbackTelephonyStackName.get());
        }

        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's values. Changing it never alters this
     * instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier recipe: start at 1, then apply result = 31 * result +
        // fieldHash for each field in declaration order. For example, field hashes 0, 0, 5, 0, 0
        // give 31, 961, 29796, 923676, 28633956. Larger values wrap around silently in int
        // arithmetic.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoTelsipregStackName.hashCode();
            result = prime * result + this.xzwoTelStackBelowTelsipregStackPath0Name.hashCode();
            result = prime * result + this.type.hashCode();
            result = prime * result + this.sipRegistrarName.hashCode();
            result = prime * result + this.fallbackTelephonyStackName.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyViaSipRegistrarOptions)) {
            return false;
        }

        final TelephonyViaSipRegistrarOptions other = (TelephonyViaSipRegistrarOptions) obj;

        // Rejects early when both hashes are already cached and differ. This is sound because
        // equal instances always compute equal hashes from the same five fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        // The fields are compared in the same order as hashCode combines them. Every field must
        // match for the instances to be equal.
        if (!this.xzwoTelsipregStackName.equals(other.xzwoTelsipregStackName)) {
            return false;
        }

        if (!this.xzwoTelStackBelowTelsipregStackPath0Name.equals(other.xzwoTelStackBelowTelsipregStackPath0Name)) {
            return false;
        }

        if (!this.type.equals(other.type)) {
            return false;
        }

        if (!this.sipRegistrarName.equals(other.sipRegistrarName)) {
            return false;
        }

        if (!this.fallbackTelephonyStackName.equals(other.fallbackTelephonyStackName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so empty names do not appear in the text at all.
        return this.store().toString();
    }

    /**
     * Maps each field to its store address. The strings are the persisted keys, so changing one
     * means stores written under the old key are no longer read back into that field.
     */
    public enum Values implements PbStoreField {
        XZWO_TELSIPREG_STACK_NAME("xzwoTelsipregStackName"),
        XZWO_TEL_STACK_BELOW_TELSIPREG_STACK_PATH_0_NAME("xzwoTelStackBelowTelsipregStackPath0Name"),
        TYPE("type"),
        SIP_REGISTRAR_NAME("sipRegistrarName"),
        FALLBACK_TELEPHONY_STACK_NAME("fallbackTelephonyStackName");

        private final PbStoreAddress address;

        /**
         * Builds the address once per constant when the enum is initialised, so store and restore
         * share the same instances.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelephonyViaSipRegistrarOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overrides only the fields whose stored text parses. For
         * example, a store that holds only a registrar name restores with the type USER and the
         * other three names empty.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<CsObjectRecordName> xzwoTelsipregStackName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TELSIPREG_STACK_NAME.getAddress()));
            if (xzwoTelsipregStackName.isPresent()) {
                builder.setXzwoTelsipregStackName(xzwoTelsipregStackName);
            }

            final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelsipregStackPath0Name = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TEL_STACK_BELOW_TELSIPREG_STACK_PATH_0_NAME.getAddress()));
            if (xzwoTelStackBelowTelsipregStackPath0Name.isPresent()) {
                builder.setXzwoTelStackBelowTelsipregStackPath0Name(xzwoTelStackBelowTelsipregStackPath0Name);
            }

            // Unlike the name fields, the setter here takes the bare value, so the parsed optional
            // is unwrapped after the presence check.
            final PbOptional<TelsipregPathType> type = TelsipregPathType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }

            final PbOptional<CsObjectRecordName> sipRegistrarName = CsObjectRecordName.fromString(store.getValue(Values.SIP_REGISTRAR_NAME.getAddress()));
            if (sipRegistrarName.isPresent()) {
                builder.setSipRegistrarName(sipRegistrarName);
            }

            final PbOptional<CsObjectRecordName> fallbackTelephonyStackName = CsObjectRecordName.fromString(store.getValue(Values.FALLBACK_TELEPHONY_STACK_NAME.getAddress()));
            if (fallbackTelephonyStackName.isPresent()) {
                builder.setFallbackTelephonyStackName(fallbackTelephonyStackName);
            }

            return builder;
        }

        private PbOptional<CsObjectRecordName> xzwoTelsipregStackName;

        private PbOptional<CsObjectRecordName> xzwoTelStackBelowTelsipregStackPath0Name;

        private TelsipregPathType type;

        private PbOptional<CsObjectRecordName> sipRegistrarName;

        private PbOptional<CsObjectRecordName> fallbackTelephonyStackName;

        /**
         * The defaults shared by newInstance, getDefaultInstance and restore: no names, and path
         * type USER.
         */
        private Builder() {
            super();
            this.xzwoTelsipregStackName = PbOptional.empty();
            this.xzwoTelStackBelowTelsipregStackPath0Name = PbOptional.empty();
            this.type = TelsipregPathType.USER;
            this.sipRegistrarName = PbOptional.empty();
            this.fallbackTelephonyStackName = PbOptional.empty();
        }

        /**
         * Takes the source's field references directly. Because they are immutable optionals and
         * an enum, no deep copy is needed.
         */
        private Builder(final TelephonyViaSipRegistrarOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");

            this.xzwoTelsipregStackName = source.xzwoTelsipregStackName;
            this.xzwoTelStackBelowTelsipregStackPath0Name = source.xzwoTelStackBelowTelsipregStackPath0Name;
            this.type = source.type;
            this.sipRegistrarName = source.sipRegistrarName;
            this.fallbackTelephonyStackName = source.fallbackTelephonyStackName;
        }

        public PbOptional<CsObjectRecordName> getXzwoTelsipregStackName() {
            return this.xzwoTelsipregStackName;
        }

        /**
         * The four optional-typed setters are where the convenience overloads end up, and they are
         * the only place a null check is made. Passing PbOptional.empty() clears the field.
         */
        public Builder setXzwoTelsipregStackName(final PbOptional<CsObjectRecordName> xzwoTelsipregStackName) {
            PbArguments.checkNotNull(xzwoTelsipregStackName, "xzwoTelsipregStackName");

            this.xzwoTelsipregStackName = xzwoTelsipregStackName;
            return this;
        }

        /**
         * Wraps the record name in a present optional and routes it through the checked setter.
         */
        public Builder setXzwoTelsipregStackName(final CsObjectRecordName xzwoTelsipregStackName) {
            return this.setXzwoTelsipregStackName(PbOptional.of(xzwoTelsipregStackName));
        }

        /**
         * Converts the text with CsObjectRecordName.newInstance, then follows the chain record
         * name → optional → checked setter.
         */
        public Builder setXzwoTelsipregStackName(final String xzwoTelsipregStackName) {
            return this.setXzwoTelsipregStackName(CsObjectRecordName.newInstance(xzwoTelsipregStackName));
        }

        public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelsipregStackPath0Name() {
            return this.xzwoTelStackBelowTelsipregStackPath0Name;
        }

        /**
         * Same pattern as the first name: rejects null, and an empty optional clears the field.
         */
        public Builder setXzwoTelStackBelowTelsipregStackPath0Name(final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelsipregStackPath0Name) {
            PbArguments.checkNotNull(xzwoTelStackBelowTelsipregStackPath0Name, "xzwoTelStackBelowTelsipregStackPath0Name");

            this.xzwoTelStackBelowTelsipregStackPath0Name = xzwoTelStackBelowTelsipregStackPath0Name;
            return this;
        }

        public Builder setXzwoTelStackBelowTelsipregStackPath0Name(final CsObjectRecordName xzwoTelStackBelowTelsipregStackPath0Name) {
            return this.setXzwoTelStackBelowTelsipregStackPath0Name(PbOptional.of(xzwoTelStackBelowTelsipregStackPath0Name));
        }

        public Builder setXzwoTelStackBelowTelsipregStackPath0Name(final String xzwoTelStackBelowTelsipregStackPath0Name) {
            return this.setXzwoTelStackBelowTelsipregStackPath0Name(CsObjectRecordName.newInstance(xzwoTelStackBelowTelsipregStackPath0Name));
        }

        public TelsipregPathType getType() {
            return this.type;
        }

        /**
         * The type is mandatory, so there is no optional overload. Null is rejected and the
         * previous value stays.
         */
        public Builder setType(final TelsipregPathType type) {
            PbArguments.checkNotNull(type, "type");

            this.type = type;
            return this;
        }

        public PbOptional<CsObjectRecordName> getSipRegistrarName() {
            return this.sipRegistrarName;
        }

        /**
         * Rejects null, and accepts an empty optional to unset the registrar name.
         */
        public Builder setSipRegistrarName(final PbOptional<CsObjectRecordName> sipRegistrarName) {
            PbArguments.checkNotNull(sipRegistrarName, "sipRegistrarName");

            this.sipRegistrarName = sipRegistrarName;
            return this;
        }

        public Builder setSipRegistrarName(final CsObjectRecordName sipRegistrarName) {
            return this.setSipRegistrarName(PbOptional.of(sipRegistrarName));
        }

        public Builder setSipRegistrarName(final String sipRegistrarName) {
            return this.setSipRegistrarName(CsObjectRecordName.newInstance(sipRegistrarName));
        }

        public PbOptional<CsObjectRecordName> getFallbackTelephonyStackName() {
            return this.fallbackTelephonyStackName;
        }

        /**
         * Rejects null, and accepts an empty optional to unset the fallback stack name.
         */
        public Builder setFallbackTelephonyStackName(final PbOptional<CsObjectRecordName> fallbackTelephonyStackName) {
            PbArguments.checkNotNull(fallbackTelephonyStackName, "fallbackTelephonyStackName");

            this.fallbackTelephonyStackName = fallbackTelephonyStackName;
            return this;
        }

        public Builder setFallbackTelephonyStackName(final CsObjectRecordName fallbackTelephonyStackName) {
            return this.setFallbackTelephonyStackName(PbOptional.of(fallbackTelephonyStackName));
        }

        public Builder setFallbackTelephonyStackName(final String fallbackTelephonyStackName) {
            return this.setFallbackTelephonyStackName(CsObjectRecordName.newInstance(fallbackTelephonyStackName));
        }

        /**
         * Creates a new immutable instance on every call. The builder stays usable, so repeated
         * builds with changes in between give independent snapshots.
         */
        public TelephonyViaSipRegistrarOptions build() {
            return new TelephonyViaSipRegistrarOptions(this);
        }

        /**
         * Goes through build(), so the output matches what the built instance would store.
         */
        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a snapshot on each call, so the value changes whenever a setter changes a field.
         * A builder used as a hash key while still being modified will therefore not be found
         * again.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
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

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the builder's current values in the same stored form that the built instance
            // would print.
            return this.build().toString();
        }

    }

}
