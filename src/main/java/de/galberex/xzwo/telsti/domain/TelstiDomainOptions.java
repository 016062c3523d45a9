/*
 * Holds one domain's options as an immutable value: an optional record name, six settings that may
 * be left at their defaults, and a store of entries that no known key matched. Builder.restore
 * reads a PbStore, and build() turns the builder's fields into an instance. store(includeDefaults)
 * writes the fields back out and appends the unmatched entries, so a read then a write keeps keys
 * this class does not understand. The builder's equals, hashCode and toString first build a
 * snapshot and then defer to the instance, so both types compare by the same eight fields.
 */
package de.galberex.xzwo.telsti.domain;

import com.google.common.collect.ImmutableSet;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.tag.PbTag;
import de.galberex.pb.tag.PbTagSet;

public final class TelstiDomainOptions {

    /**
     * Each constant is the store key for one option. restore loops over every constant to strip
     * the known keys from its copy of the input, so a new option needs a constant here, or its key
     * will also be kept among the unknown options.
     */
    private static enum Values implements PbStoreField {
        STI_STIR_NAME("stiStirName"),
        TAG_SET_STI_FULL("tagSetStiFull"),
        TAG_SET_STI_PARTIAL("tagSetStiPartial"),
        TAG_SET_STI_GATEWAY("tagSetStiGateway"),
        SIGN_SOURCE("signSource"),
        SIGN_DEST("signDest"),
        OUTGOING_REQUIRE_IDENTITY("outgoingRequireIdentity");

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

    /**
     * Each default tag set holds exactly one tag. store falls back on these through orDefault only
     * when a field is still in its default state and defaults were requested.
     */
    private static final PbTagSet TAG_SET_STI_FULL
            = PbTagSet.copyOf(ImmutableSet.<PbTag>of(PbTag.newInstance("stiFull")));
    private static final PbTagSet TAG_SET_STI_PARTIAL
            = PbTagSet.copyOf(ImmutableSet.<PbTag>of(PbTag.newInstance("stiPartial")));
    private static final PbTagSet TAG_SET_STI_GATEWAY
            = PbTagSet.copyOf(ImmutableSet.<PbTag>of(PbTag.newInstance("stiGateway")));

    /**
     * The shared instance comes from an empty builder. Every defaultable is in its default state,
     * so its getters report isDefault rather than holding the default values.
     */
    public static TelstiDomainOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Unknown keys in the store are not dropped; they come back through getUnknownOptions.
     */
    public static TelstiDomainOptions restore(final PbStore store) {
        return TelstiDomainOptions.Builder.restore(store).build();
    }

    /**
     * The get...Default methods are the values store(true) writes for unset fields. Changing one
     * alters that output, but not the output of store(false), which leaves unset fields out.
     */
    public static PbTagSet getTagSetStiFullDefault() {
        return TAG_SET_STI_FULL;
    }

    public static PbTagSet getTagSetStiPartialDefault() {
        return TAG_SET_STI_PARTIAL;
    }

    public static PbTagSet getTagSetStiGatewayDefault() {
        return TAG_SET_STI_GATEWAY;
    }

    public static TelstiDomainSignSource getSignSourceDefault() {
        return TelstiDomainSignSource.SOURCE_TEL;
    }

    public static TelstiDomainSignDest getSignDestDefault() {
        return TelstiDomainSignDest.DEST_TEL;
    }

    public static boolean getOutgoingRequireIdentityDefault() {
        return false;
    }

    /**
     * This field is a PbOptional, not a PbDefaultable, because it has no default. store writes it
     * only when it is present, whatever includeDefaults says.
     */
    private final PbOptional<CsObjectRecordName> stiStirName;
    private final PbDefaultable<PbTagSet> tagSetStiFull;
    private final PbDefaultable<PbTagSet> tagSetStiPartial;
    private final PbDefaultable<PbTagSet> tagSetStiGateway;
    private final PbDefaultable<TelstiDomainSignSource> signSource;
    private final PbDefaultable<TelstiDomainSignDest> signDest;
    private final PbDefaultable<Boolean> outgoingRequireIdentity;
    /**
     * Holds the entries of a restored store whose keys match no Values constant. store merges them
     * back out.
     */
    private final PbStore unknownOptions;
    /**
     * Lazily computed hash, where 0 means not computed yet. If the real hash happens to be 0, it
     * is recomputed on every call; the result does not change, because all its inputs are final
     * fields.
     */
    private int hash;

    /**
     * Copies the builder's field references. Builder setters replace fields rather than change
     * them, so later use of the same builder does not affect this instance.
     */
    private TelstiDomainOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.stiStirName = builder.stiStirName;
        this.tagSetStiFull = builder.tagSetStiFull;
        this.tagSetStiPartial = builder.tagSetStiPartial;
        this.tagSetStiGateway = builder.tagSetStiGateway;
        this.signSource = builder.signSource;
        this.signDest = builder.signDest;
        this.outgoingRequireIdentity = builder.outgoingRequireIdentity;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getStiStirName() {
        return this.stiStirName;
    }

    public PbDefaultable<PbTagSet> getTagSetStiFull() {
        return this.tagSetStiFull;
    }

    public PbDefaultable<PbTagSet> getTagSetStiPartial() {
        return this.tagSetStiPartial;
    }

    public PbDefaultable<PbTagSet> getTagSetStiGateway() {
        return this.tagSetStiGateway;
    }

    public PbDefaultable<TelstiDomainSignSource> getSignSource() {
        return this.signSource;
    }

    public PbDefaultable<TelstiDomainSignDest> getSignDest() {
        return this.signDest;
    }

    public PbDefaultable<Boolean> getOutgoingRequireIdentity() {
        return this.outgoingRequireIdentity;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * A field is written when it is not in its default state, or always when includeDefaults is
     * true. Example: with tagSetStiFull never set, store(false) leaves its key out, while
     * store(true) writes the encoded one-tag "stiFull" set. Tag sets are stored through encode,
     * enums through toString (for example "TELSTI_DOMAIN_SIGN_SOURCE_TEL"), and the boolean
     * through setValueBool. These forms must stay in step with what Builder.restore parses.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.stiStirName.isPresent()) {
            storeBuilder.setValue(Values.STI_STIR_NAME.getAddress(), this.stiStirName.get().toString());
        }
        if (!this.tagSetStiFull.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TAG_SET_STI_FULL.getAddress(), this.tagSetStiFull.orDefault(TelstiDomainOptions.getTagSetStiFullDefault()).encode());
        }
        if (!this.tagSetStiPartial.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TAG_SET_STI_PARTIAL.getAddress(), this.tagSetStiPartial.orDefault(TelstiDomainOptions.getTagSetStiPartialDefault()).encode());
        }
        if (!this.tagSetStiGateway.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TAG_SET_STI_GATEWAY.getAddress(), this.tagSetStiGateway.orDefault(TelstiDomainOptions.getTagSetStiGatewayDefault()).encode());
        }
        if (!this.signSource.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SIGN_SOURCE.getAddress(), this.signSource.orDefault(TelstiDomainOptions.getSignSourceDefault()).toString());
        }
        if (!this.signDest.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SIGN_DEST.getAddress(), this.signDest.orDefault(TelstiDomainOptions.getSignDestDefault()).toString());
        }
        if (!this.outgoingRequireIdentity.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.OUTGOING_REQUIRE_IDENTITY.getAddress(), this.outgoingRequireIdentity.orDefault(TelstiDomainOptions.getOutgoingRequireIdentityDefault()));
        }
        // Merged last, so that entries restore set aside go back out next to the known fields.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The builder starts from this instance's fields. Changing the builder leaves this instance as
     * it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines all eight fields with the usual multiply-by-31 scheme, then caches the result in
     * hash.
     */
    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.stiStirName.hashCode();
            result = prime * result + this.tagSetStiFull.hashCode();
            result = prime * result + this.tagSetStiPartial.hashCode();
            result = prime * result + this.tagSetStiGateway.hashCode();
            result = prime * result + this.signSource.hashCode();
            result = prime * result + this.signDest.hashCode();
            result = prime * result + this.outgoingRequireIdentity.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelstiDomainOptions)) {
            return false;
        }
        final TelstiDomainOptions other = (TelstiDomainOptions) obj;
        // This shortcut only reads the caches and never computes them. When both hashes are cached
        // and differ, the objects cannot be equal, so the field checks are skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.stiStirName.equals(other.stiStirName)) {
            return false;
        }
        if (!this.tagSetStiFull.equals(other.tagSetStiFull)) {
            return false;
        }
        if (!this.tagSetStiPartial.equals(other.tagSetStiPartial)) {
            return false;
        }
        if (!this.tagSetStiGateway.equals(other.tagSetStiGateway)) {
            return false;
        }
        if (!this.signSource.equals(other.signSource)) {
            return false;
        }
        if (!this.signDest.equals(other.signDest)) {
            return false;
        }
        if (!this.outgoingRequireIdentity.equals(other.outgoingRequireIdentity)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text shows only the explicitly set fields plus the unknown
        // options.
        return this.store(false).toString();
    }

    /**
     * A mutable builder whose setters replace one field each and return this for chaining. Fields
     * that are never set stay empty or in their default state.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelstiDomainOptions source) {
            return new Builder(source);
        }

        /**
         * newBuilder gives a copy of the input, and every known key is deleted from that copy,
         * leaving only unrecognized entries. The input store itself is only read.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // A key that is missing leaves the builder field at its starting value. The same
            // applies when the parse yields nothing.
            final PbOptional<CsObjectRecordName> stiStirName = CsObjectRecordName.fromString(store.getValue(Values.STI_STIR_NAME.getAddress()));
            if (stiStirName.isPresent()) {
                builder.setStiStirName(stiStirName);
            }
            // Tag sets are decoded directly, with no extra check, so whatever PbTagSet.decode does
            // with bad text reaches the caller.
            final PbOptional<String> tagSetStiFullStr = store.getValue(Values.TAG_SET_STI_FULL.getAddress());
            if (tagSetStiFullStr.isPresent()) {
                builder.setTagSetStiFull(PbTagSet.decode(tagSetStiFullStr.get()));
            }
            final PbOptional<String> tagSetStiPartialStr = store.getValue(Values.TAG_SET_STI_PARTIAL.getAddress());
            if (tagSetStiPartialStr.isPresent()) {
                builder.setTagSetStiPartial(PbTagSet.decode(tagSetStiPartialStr.get()));
            }
            final PbOptional<String> tagSetStiGatewayStr = store.getValue(Values.TAG_SET_STI_GATEWAY.getAddress());
            if (tagSetStiGatewayStr.isPresent()) {
                builder.setTagSetStiGateway(PbTagSet.decode(tagSetStiGatewayStr.get()));
            }
            // The text is matched against the enum names that store writes with toString, so the
            // two stay compatible only while those names are unchanged.
            final PbOptional<TelstiDomainSignSource> signSource = TelstiDomainSignSource.fromString(store.getValue(Values.SIGN_SOURCE.getAddress()));
            if (signSource.isPresent()) {
                builder.setSignSource(signSource.get());
            }
            final PbOptional<TelstiDomainSignDest> signDest = TelstiDomainSignDest.fromString(store.getValue(Values.SIGN_DEST.getAddress()));
            if (signDest.isPresent()) {
                builder.setSignDest(signDest.get());
            }
            // The boolean is read with getValueBool, the counterpart of the setValueBool call in
            // store.
            final PbOptional<Boolean> outgoingRequireIdentity = store.getValueBool(Values.OUTGOING_REQUIRE_IDENTITY.getAddress());
            if (outgoingRequireIdentity.isPresent()) {
                builder.setOutgoingRequireIdentity(outgoingRequireIdentity.get());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * These starting values are the same as those of the default instance: no record name,
         * every option in its default state, and an empty unknown store.
         */
        private PbOptional<CsObjectRecordName> stiStirName = PbOptional.empty();
        private PbDefaultable<PbTagSet> tagSetStiFull = PbDefaultable.getDefault();
        private PbDefaultable<PbTagSet> tagSetStiPartial = PbDefaultable.getDefault();
        private PbDefaultable<PbTagSet> tagSetStiGateway = PbDefaultable.getDefault();
        private PbDefaultable<TelstiDomainSignSource> signSource = PbDefaultable.getDefault();
        private PbDefaultable<TelstiDomainSignDest> signDest = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> outgoingRequireIdentity = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final TelstiDomainOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.stiStirName = source.stiStirName;
            this.tagSetStiFull = source.tagSetStiFull;
            this.tagSetStiPartial = source.tagSetStiPartial;
            this.tagSetStiGateway = source.tagSetStiGateway;
            this.signSource = source.signSource;
            this.signDest = source.signDest;
            this.outgoingRequireIdentity = source.outgoingRequireIdentity;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getStiStirName() {
            return this.stiStirName;
        }

        /**
         * Passing PbOptional.empty() clears the record name. The overload below wraps a plain name
         * with PbOptional.of.
         */
        public Builder setStiStirName(final PbOptional<CsObjectRecordName> stiStirName) {
            PbArguments.checkNotNull(stiStirName, "stiStirName");
            this.stiStirName = stiStirName;
            return this;
        }

        public Builder setStiStirName(final CsObjectRecordName stiStirName) {
            return this.setStiStirName(PbOptional.of(stiStirName));
        }

        public PbDefaultable<PbTagSet> getTagSetStiFull() {
            return this.tagSetStiFull;
        }

        /**
         * Passing PbDefaultable.getDefault() puts the field back in its default state. The
         * plain-value overload wraps its argument with PbDefaultable.of, so the field then counts
         * as explicitly set. The other defaultable setters follow the same pattern.
         */
        public Builder setTagSetStiFull(final PbDefaultable<PbTagSet> tagSetStiFull) {
            PbArguments.checkNotNull(tagSetStiFull, "tagSetStiFull");
            this.tagSetStiFull = tagSetStiFull;
            return this;
        }

        public Builder setTagSetStiFull(final PbTagSet tagSetStiFull) {
            return this.setTagSetStiFull(PbDefaultable.of(tagSetStiFull));
        }

        public PbDefaultable<PbTagSet> getTagSetStiPartial() {
            return this.tagSetStiPartial;
        }

        public Builder setTagSetStiPartial(final PbDefaultable<PbTagSet> tagSetStiPartial) {
            PbArguments.checkNotNull(tagSetStiPartial, "tagSetStiPartial");
            this.tagSetStiPartial = tagSetStiPartial;
            return this;
        }

        public Builder setTagSetStiPartial(final PbTagSet tagSetStiPartial) {
            return this.setTagSetStiPartial(PbDefaultable.of(tagSetStiPartial));
        }

        public PbDefaultable<PbTagSet> getTagSetStiGateway() {
            return this.tagSetStiGateway;
        }

        public Builder setTagSetStiGateway(final PbDefaultable<PbTagSet> tagSetStiGateway) {
            PbArguments.checkNotNull(tagSetStiGateway, "tagSetStiGateway");
            this.tagSetStiGateway = tagSetStiGateway;
            return this;
        }

        public Builder setTagSetStiGateway(final PbTagSet tagSetStiGateway) {
            return this.setTagSetStiGateway(PbDefaultable.of(tagSetStiGateway));
        }

        public PbDefaultable<TelstiDomainSignSource> getSignSource() {
            return this.signSource;
        }

        public Builder setSignSource(final PbDefaultable<TelstiDomainSignSource> signSource) {
            PbArguments.checkNotNull(signSource, "signSource");
            this.signSource = signSource;
            return this;
        }

        public Builder setSignSource(final TelstiDomainSignSource signSource) {
            return this.setSignSource(PbDefaultable.of(signSource));
        }

        public PbDefaultable<TelstiDomainSignDest> getSignDest() {
            return this.signDest;
        }

        public Builder setSignDest(final PbDefaultable<TelstiDomainSignDest> signDest) {
            PbArguments.checkNotNull(signDest, "signDest");
            this.signDest = signDest;
            return this;
        }

        public Builder setSignDest(final TelstiDomainSignDest signDest) {
            return this.setSignDest(PbDefaultable.of(signDest));
        }

        public PbDefaultable<Boolean> getOutgoingRequireIdentity() {
            return this.outgoingRequireIdentity;
        }

        public Builder setOutgoingRequireIdentity(final PbDefaultable<Boolean> outgoingRequireIdentity) {
            PbArguments.checkNotNull(outgoingRequireIdentity, "outgoingRequireIdentity");
            this.outgoingRequireIdentity = outgoingRequireIdentity;
            return this;
        }

        public Builder setOutgoingRequireIdentity(final Boolean outgoingRequireIdentity) {
            return this.setOutgoingRequireIdentity(PbDefaultable.of(outgoingRequireIdentity));
        }

        /**
         * The primitive overload boxes its value with Boolean.valueOf and then goes through the
         * Boolean overload.
         */
        public Builder setOutgoingRequireIdentity(final boolean outgoingRequireIdentity) {
            return this.setOutgoingRequireIdentity(Boolean.valueOf(outgoingRequireIdentity));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * The store is kept as given, and store merges it after the known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelstiDomainOptions build() {
            return new TelstiDomainOptions(this);
        }

        /**
         * Builds a new snapshot on every call, so the output reflects the builder's current
         * fields.
         */
        public PbStore store(final boolean includeDefaults) {
            return this.build().store(includeDefaults);
        }

        /**
         * Builds a snapshot each time, so the hash follows later setter calls. A builder that
         * changes while it sits in a hash-based collection can no longer be found there.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the instances they would build right now are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    /**
     * Uses the private constructor directly with an empty builder. Its fields are the builder's
     * starting values, not the default tag sets or enums.
     */
    private static final TelstiDomainOptions DEFAULT_INSTANCE = new TelstiDomainOptions(Builder.newInstance());

}
