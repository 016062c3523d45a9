/*
 * Holds one immutable set of telelin options: three optional record names, a mode, a direction,
 * and any store entries that no known key claims. Instances come only from the nested Builder. The
 * Builder can start empty, copy an instance, take a TelelinOptions plus a separately given stack
 * name, or restore a PbStore, and build() hands its current fields to the private constructor.
 * store() writes the fields under the Values keys, and restore reads them back. Restore keeps
 * leftover entries as unknown options, apart from the stripped sub-stores, so store merges them in
 * again. The only mutable state is the lazily cached hash.
 */
package de.galberex.anfe.config.telephony_elin;

import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telelin.TelelinDirection;
import de.galberex.xzwo.telelin.TelelinMode;
import de.galberex.xzwo.telelin.TelelinOptions;

public class TelephonyElinOptions {

    /**
     * Built from an empty builder, so all three names are empty, mode and direction hold the
     * TelelinOptions defaults, and there are no unknown options. Nothing in it changes after
     * construction, so one shared instance serves every caller.
     */
    private static final TelephonyElinOptions DEFAULT_INSTANCE = new TelephonyElinOptions(Builder.newInstance());

    public static TelephonyElinOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The stack name is passed in separately because nothing in the builder reads it from the
     * TelelinOptions argument; toXzwo does not carry it either.
     */
    public static TelephonyElinOptions fromXzwo(final TelelinOptions options, final CsObjectRecordName xzwoTelelinStackName) {
        return Builder.fromXzwo(options, xzwoTelelinStackName)
                .build();
    }

    /**
     * Any key that is missing or does not parse falls back to the builder default, so restoring an
     * empty store gives an object equal to the default instance.
     */
    public static TelephonyElinOptions restore(final PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * Kept only by this class: store and restore carry it, but toXzwoBuilder leaves it out.
     */
    private final PbOptional<CsObjectRecordName> xzwoTelelinStackName;
    private final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelelinStackName;
    private final PbOptional<CsObjectRecordName> domainName;
    private final TelelinMode mode;
    private final TelelinDirection direction;

    private final PbStore unknownOptions;

    /**
     * 0 means not yet computed. Every input to the hash is final, so threads that race here all
     * write the same value.
     */
    private int hash;

    /**
     * The builder's references are copied as they are. The builder setters replace a field rather
     * than change it, so setting a builder after build() does not reach instances already built.
     */
    private TelephonyElinOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        xzwoTelelinStackName = builder.xzwoTelelinStackName;
        xzwoTelStackBelowTelelinStackName = builder.xzwoTelStackBelowTelelinStackName;
        domainName = builder.domainName;
        mode = builder.mode;
        direction = builder.direction;

        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoTelelinStackName() {
        return xzwoTelelinStackName;
    }

    public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelelinStackName() {
        return xzwoTelStackBelowTelelinStackName;
    }

    public PbOptional<CsObjectRecordName> getDomainName() {
        return domainName;
    }

    public TelelinMode getMode() {
        return mode;
    }

    public TelelinDirection getDirection() {
        return direction;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Mode and direction are always written, because they hold concrete values and not Defaultable
     * ones. The three names are written only when present.
     */
    public PbStore store() {
        // Each call fills a fresh store builder, so every call returns a new PbStore and the
        // instance itself is never changed.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An empty name writes no key at all, so restore leaves that name empty rather than
        // reading a placeholder.
        if (xzwoTelelinStackName.isPresent()) {
            storeBuilder.setValue(
                    Values.XZWO_TELMS_STACK_NAME.getAddress(),
                    xzwoTelelinStackName.get()
            );
        }

        if (xzwoTelStackBelowTelelinStackName.isPresent()) {
            storeBuilder.setValue(
                    Values.XZWO_TEL_STACK_BELOW_TELMS_STACK_NAME.getAddress(),
                    xzwoTelStackBelowTelelinStackName.get()
            );
        }

        if (domainName.isPresent()) {
            storeBuilder.setValue(
                    Values.DOMAIN_NAME.getAddress(),
                    domainName.get()
            );
        }

        // Restore reads this back through TelelinMode.fromString, so the stored form must be one
        // that fromString accepts, or the mode silently returns to its default.
        storeBuilder.setValue(
                Values.MODE.getAddress(),
                mode
        );

        storeBuilder.setValue(
                Values.DIRECTION.getAddress(),
                direction
        );

        // Unknown options are merged last with overwrite set, so a stored key of the same name
        // replaces a known value written above.
        storeBuilder.merge(
                unknownOptions,
                true
        );

        // Example: the default instance stores only the mode and direction entries, since all
        // three names are empty and there are no unknown options.
        return storeBuilder.build();
    }

    /**
     * Direction, mode, domain name, the tel stack name below and unknown options are passed on.
     * The telelin stack name is not set, so it is lost when converting to the TelelinOptions form.
     */
    public TelelinOptions.Builder toXzwoBuilder() {
        // The builder is returned unbuilt, so a caller can still change fields before building;
        // toXzwo is the shortcut that builds it directly.
        return TelelinOptions.Builder.newInstance()
                .setDirection(direction)
                .setMode(mode)
                .setDomainName(domainName)
                .setTelStackName(xzwoTelStackBelowTelelinStackName)
                .setUnknownOptions(unknownOptions);

    }

    /**
     * Each call builds a new TelelinOptions from a fresh builder.
     */
    public TelelinOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * The copy starts from this instance's current values; changing it never affects this
     * instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // The hash is cached lazily. A computed 0 is recomputed on every call, which stays correct
        // because every field is final.
        if (result == 0) {
            final int prime = 31;
            result = 1;

            // The order of the terms is fixed, so equal objects always produce the same hash and
            // swapping two fields changes the result.
            result = prime * result + xzwoTelelinStackName.hashCode();
            result = prime * result + xzwoTelStackBelowTelelinStackName.hashCode();
            result = prime * result + domainName.hashCode();

            result = prime * result + mode.hashCode();
            result = prime * result + direction.hashCode();

            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelephonyElinOptions)) {
            return false;
        }

        final TelephonyElinOptions other = (TelephonyElinOptions) obj;

        // Cached hashes that differ prove the objects unequal. A value of 0 means not yet
        // computed, so it cannot be used as proof.
        if (hash != 0
                && other.hash != 0
                && hash != other.hash) {
            return false;
        }

        // The fields are compared in the same set as the hash uses, which keeps equals and
        // hashCode consistent.
        if (!xzwoTelelinStackName.equals(other.xzwoTelelinStackName)) {
            return false;
        }

        if (!xzwoTelStackBelowTelelinStackName.equals(other.xzwoTelStackBelowTelelinStackName)) {
            return false;
        }

        if (!domainName.equals(other.domainName)) {
            return false;
        }

        if (!mode.equals(other.mode)) {
            return false;
        }

        if (!direction.equals(other.direction)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Example: the default instance prints just its mode and direction entries, because store
        // omits empty names.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelephonyElinOptions source) {
            return new Builder(source);
        }

        public static Builder fromXzwo(final TelelinOptions options, final CsObjectRecordName xzwoTelelinStackName) {
            // The builder starts from the defaults, and every field is then overwritten, so
            // nothing from the default survives except where the source value resolves to it.
            final Builder builder = newInstance();

            // Missing direction and mode are resolved to the TelelinOptions defaults here, because
            // this class keeps them as plain values. Converting back therefore makes them
            // explicit.
            builder.setDirection(options.getDirection().orDefault(TelelinOptions.getDirectionDefault()))
                    .setDomainName(options.getDomainName())
                    .setMode(options.getMode().orDefault(TelelinOptions.getModeDefault()))
                    .setXzwoTelelinStackName(xzwoTelelinStackName)
                    .setXzwoTelStackBelowTelelinStackName(options.getTelStackName())
                    .setUnknownOptions(options.getUnknownOptions());

            return builder;
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Values that do not parse leave these builder defaults in place: empty names, and the
            // TelelinOptions mode and direction.
            final Builder builder = newInstance();

            // A full copy of the input is taken and then pruned. The input store is only read,
            // never changed.
            final PbStore.Builder unknownOptions = store.newBuilder();

            // Known keys are stripped from the copy so that only unrecognised entries stay in the
            // unknown options and are not written twice on store.
            for (final PbStoreField field : Values.values()) {
                // Removing the known keys means the unknown options never hold them after restore.
                // A collision on store's overwriting merge can then only come from
                // setUnknownOptions.
                unknownOptions.delValue(field.getAddress());
            }

            // Sub-stores named by TelephonyMediaSourcesOptions.Stores are excluded from the
            // unknown options here.
            for (final PbStoreField field : TelephonyMediaSourcesOptions.Stores.values()) {
                unknownOptions.delStore(field.getAddress());
            }

            {
                // Each value is applied only when it parses, so a missing or unparseable entry
                // leaves the builder default in place.
                final PbOptional<CsObjectRecordName> xzwoTelelinStackName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TELMS_STACK_NAME.getAddress()));
                if (xzwoTelelinStackName.isPresent()) {
                    // The whole parsed Optional is passed on, which selects the Optional overload
                    // rather than the one that wraps a plain name.
                    builder.setXzwoTelelinStackName(xzwoTelelinStackName);
                }
            }

            {
                final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelelinStackName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TEL_STACK_BELOW_TELMS_STACK_NAME.getAddress()));
                if (xzwoTelStackBelowTelelinStackName.isPresent()) {
                    builder.setXzwoTelStackBelowTelelinStackName(xzwoTelStackBelowTelelinStackName);
                }
            }

            {
                final PbOptional<CsObjectRecordName> domainName = CsObjectRecordName.fromString(store.getValue(Values.DOMAIN_NAME.getAddress()));
                if (domainName.isPresent()) {
                    builder.setDomainName(domainName);
                }
            }

            {
                // An unrecognised mode string is ignored, and the TelelinOptions default stays in
                // effect.
                final PbOptional<TelelinMode> mode = TelelinMode.fromString(store.getValue(Values.MODE.getAddress()));
                if (mode.isPresent()) {
                    // Only a parsed value is set, because setMode rejects null and cannot take an
                    // empty Optional.
                    builder.setMode(mode.get());
                }
            }

            {
                final PbOptional<TelelinDirection> direction = TelelinDirection.fromString(store.getValue(Values.DIRECTION.getAddress()));
                if (direction.isPresent()) {
                    // Same as mode: an unknown or missing direction string keeps the
                    // TelelinOptions default.
                    builder.setDirection(direction.get());
                }
            }

            // Set last, after all pruning, so the store saved here holds only the entries no known
            // field claimed.
            builder.setUnknownOptions(unknownOptions.build());

            return builder;
        }

        /**
         * Builder fields are plain mutable references; each setter replaces one of them and
         * returns the builder for chaining.
         */
        private PbOptional<CsObjectRecordName> xzwoTelelinStackName;
        private PbOptional<CsObjectRecordName> xzwoTelStackBelowTelelinStackName;
        private PbOptional<CsObjectRecordName> domainName;
        private TelelinMode mode;
        private TelelinDirection direction;

        private PbStore unknownOptions;

        private Builder() {
            xzwoTelelinStackName = PbOptional.empty();
            xzwoTelStackBelowTelelinStackName = PbOptional.empty();
            domainName = PbOptional.empty();
            // Mode and direction start at the TelelinOptions defaults, so a built instance never
            // has them null.
            mode = TelelinOptions.getModeDefault();
            direction = TelelinOptions.getDirectionDefault();

            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * References are shared with the source. This is harmless because the builder only
         * reassigns its fields and never changes the objects they point to.
         */
        private Builder(final TelephonyElinOptions source) {
            PbArguments.checkNotNull(source, "source");

            xzwoTelelinStackName = source.xzwoTelelinStackName;
            xzwoTelStackBelowTelelinStackName = source.xzwoTelStackBelowTelelinStackName;
            domainName = source.domainName;
            mode = source.mode;
            direction = source.direction;

            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoTelelinStackName() {
            return xzwoTelelinStackName;
        }

        /**
         * Null is rejected. Passing an empty PbOptional is the way to clear the name.
         */
        public Builder setXzwoTelelinStackName(final PbOptional<CsObjectRecordName> xzwoTelelinStackName) {
            PbArguments.checkNotNull(xzwoTelelinStackName, "xzwoTelelinStackName");

            this.xzwoTelelinStackName = xzwoTelelinStackName;

            return this;
        }

        /**
         * Wraps the name as present. Clearing goes through the Optional overload.
         */
        public Builder setXzwoTelelinStackName(final CsObjectRecordName xzwoTelelinStackName) {
            return setXzwoTelelinStackName(PbOptional.of(xzwoTelelinStackName));
        }

        /**
         * The string is wrapped through CsObjectRecordName.newInstance, so any validation of the
         * name happens there.
         */
        public Builder setXzwoTelelinStackName(final String xzwoTelelinStackName) {
            return setXzwoTelelinStackName(CsObjectRecordName.newInstance(xzwoTelelinStackName));
        }

        public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelelinStackName() {
            return xzwoTelStackBelowTelelinStackName;
        }

        public Builder setXzwoTelStackBelowTelelinStackName(final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelelinStackName) {
            PbArguments.checkNotNull(xzwoTelStackBelowTelelinStackName, "xzwoTelStackBelowTelelinStackName");

            this.xzwoTelStackBelowTelelinStackName = xzwoTelStackBelowTelelinStackName;

            return this;
        }

        public Builder setXzwoTelStackBelowTelelinStackName(final CsObjectRecordName xzwoTelStackBelowTelelinStackName) {
            return setXzwoTelStackBelowTelelinStackName(PbOptional.of(xzwoTelStackBelowTelelinStackName));
        }

        /**
         * The string passes through CsObjectRecordName.newInstance, as in the telelin stack name
         * setter, so any check on the name happens there.
         */
        public Builder setXzwoTelStackBelowTelelinStackName(final String xzwoTelStackBelowTelelinStackName) {
            return setXzwoTelStackBelowTelelinStackName(CsObjectRecordName.newInstance(xzwoTelStackBelowTelelinStackName));
        }

        public PbOptional<CsObjectRecordName> getDomainName() {
            return domainName;
        }

        public Builder setDomainName(final PbOptional<CsObjectRecordName> domainName) {
            PbArguments.checkNotNull(domainName, "domainName");

            this.domainName = domainName;

            return this;
        }

        /**
         * Wraps the name as present. An empty Optional on the other overload clears it.
         */
        public Builder setDomainName(final CsObjectRecordName domainName) {
            return setDomainName(PbOptional.of(domainName));
        }

        public TelelinMode getMode() {
            return mode;
        }

        /**
         * Mode can only be replaced, never cleared, because null is rejected and the field is not
         * optional.
         */
        public Builder setMode(final TelelinMode mode) {
            PbArguments.checkNotNull(mode, "mode");

            this.mode = mode;

            return this;
        }

        public TelelinDirection getDirection() {
            return direction;
        }

        /**
         * Like mode, direction is always set, so a built instance always has a direction to store.
         */
        public Builder setDirection(final TelelinDirection direction) {
            PbArguments.checkNotNull(direction, "direction");

            this.direction = direction;

            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the whole unknown store rather than merging into it. Entries whose keys match
         * Values will overwrite the known fields when stored.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Can be called repeatedly; each call returns a new instance built from the builder's
         * current fields.
         */
        public TelephonyElinOptions build() {
            return new TelephonyElinOptions(this);
        }

        public PbStore store() {
            // Builds a snapshot first, so the result matches what store would give on the built
            // instance.
            return build().store();
        }

        /**
         * The builder is compared through a built snapshot, so equal builders are the ones that
         * would produce equal options.
         */
        @Override
        public int hashCode() {
            // Each call builds a new instance, so the hash follows the builder's current fields. A
            // builder changed after being placed in a hash-based collection will hash differently
            // there.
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

            // Two builders with the same field values are equal even when they are different
            // objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * The enum is public so other stores can refer to these keys. The constant names differ from
     * the stored strings, and the stored strings are what is persisted.
     */
    public static enum Values implements PbStoreField {

        /**
         * The strings here are the persisted keys. Changing one means restore no longer finds
         * values written under the old key.
         */
        XZWO_TELMS_STACK_NAME("xzwoTelelinStackName"),
        XZWO_TEL_STACK_BELOW_TELMS_STACK_NAME("xzwoTelStackBelowTelelinStackName"),
        DOMAIN_NAME("domainName"),
        MODE("mode"),
        DIRECTION("direction");

        private final PbStoreAddress address;

        /**
         * The address is created once per constant and reused by every store and restore call.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
