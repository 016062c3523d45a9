/*
 * Holds an immutable set of MIME processing options: a flag set, a wrap line length, an RFC 2231
 * charset and maximum segment length, and nested RFC base and quoted-printable option objects.
 * Each field is wrapped in PbDefaultable, so "never set" stays distinct from an explicit value.
 * Builder collects values and build() copies its references into a new instance, while
 * newBuilder() and copyOf go the other way. store() writes fields to a PbStore under the keys in
 * Values and Stores, and Builder.restore reads them back. restoreUnknownOptions reports whatever
 * keys in a store this class and its nested option types do not recognize.
 */
package de.galberex.xzwo.mime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCharset;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.rfc.RfcBaseOptions;
import de.galberex.xzwo.rfc.RfcQuopOptions;

/**
 * Instances of this class describe options used for MIME processing.
 * All instances of this class are immutable.
 * {@code Builder}s for modification can be obtained via {@link #newBuilder()}.
 */
public final class MimeOptions {

    /**
     * Flags substituted when the flags field is in its default state: both RFC 2231 parsing and
     * generation are enabled.
     */
    private static final PbFlagSet<MimeFlag> FLAGS_DEFAULT =
        PbFlagSet.of(MimeFlag.PARSE_RFC2231_HEADERS, MimeFlag.GENERATE_RFC2231_HEADERS);

    /**
     * Wrap line length substituted for a default field; an explicit empty optional is a different
     * setting and is stored as -1.
     */
    private static final PbOptional<PbIntUnsigned> WRAP_LINE_LENGTH_DEFAULT =
        PbOptional.of(PbIntUnsigned.valueOf(76));
    /**
     * Segment length substituted for a default field; as with the wrap length, an explicit empty
     * optional is stored as -1.
     */
    private static final PbOptional<PbIntPositive> RFC_2231_MAX_SEGMENT_LENGTH_DEFAULT =
        PbOptional.of(PbIntPositive.valueOf(60));

    /**
     * Nested base options substituted for a default field; the output line length of 76 matches
     * the default wrap line length above.
     */
    private static final RfcBaseOptions RFC_BASE_OPTIONS_DEFAULT =
        RfcBaseOptions.Builder.newInstance()
            .setOutputLineLength(76)
            .build();

    /**
     * Built from a fresh Builder, so every field is in the default state rather than holding the
     * substituted values above; store() on it therefore writes nothing unless defaults are
     * requested.
     */
    private static final MimeOptions DEFAULT_INSTANCE = new MimeOptions(Builder.newInstance());

    /**
     * A single shared instance can be handed out because instances never change after
     * construction.
     */
    public static MimeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PbFlagSet<MimeFlag> getFlagsDefault() {
        return FLAGS_DEFAULT;
    }

    public static PbOptional<PbIntUnsigned> getWrapLineLengthDefault() {
        return WRAP_LINE_LENGTH_DEFAULT;
    }

    public static PbCharset getRfc2231CharsetDefault() {
        return PbCharset.UTF_8;
    }

    public static PbOptional<PbIntPositive> getRfc2231MaxSegmentLengthDefault() {
        return RFC_2231_MAX_SEGMENT_LENGTH_DEFAULT;
    }

    public static RfcBaseOptions getRfcBaseOptionsDefault() {
        return RFC_BASE_OPTIONS_DEFAULT;
    }

    public static RfcQuopOptions getRfcQuopOptionsDefault() {
        return RfcQuopOptions.getDefaultInstance();
    }

    /**
     * Shortcut for Builder.restore(store).build(); see Builder.restore for how malformed entries
     * are handled.
     */
    public static MimeOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Starts from a builder copy of the whole store and deletes every key this class knows. Nested
     * option stores are then replaced by only their own unknown leftovers. For a store holding
     * flags, an extra key x, and an rfcBaseOptions store whose keys RfcBaseOptions all recognizes,
     * the result holds only x.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");

        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        // Deletions go to the builder only; the original store is still read below, so nested
        // stores removed here can still be inspected.
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }

        // This removes the nested stores entirely. They are re-added below only if they hold
        // something unrecognized.
        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        final PbOptional<PbStore> rfcBaseOptionsStore =
            store.getStore(Stores.RFC_BASE_OPTIONS.getAddress());

        if (rfcBaseOptionsStore.isPresent()) {
            final PbStore rfcBaseOptionsUnknownOptionsStore =
                RfcBaseOptions.restoreUnknownOptions(rfcBaseOptionsStore.get());

            // An empty leftover is not re-added, so a fully recognized nested store leaves no
            // trace, not even an empty store.
            if (!rfcBaseOptionsUnknownOptionsStore.isEmpty()) {
                unknownOptionsBuilder.setStore(Stores.RFC_BASE_OPTIONS.getAddress(),
                    rfcBaseOptionsUnknownOptionsStore);
            }
        }

        final PbOptional<PbStore> rfcQuopOptionsStore =
            store.getStore(Stores.RFC_QUOP_OPTIONS.getAddress());

        // Same treatment as the base options store, delegating to RfcQuopOptions for its own known
        // keys.
        if (rfcQuopOptionsStore.isPresent()) {
            final PbStore rfcQuopOptionsUnknownOptionsStore =
                RfcQuopOptions.restoreUnknownOptions(rfcQuopOptionsStore.get());

            if (!rfcQuopOptionsUnknownOptionsStore.isEmpty()) {
                unknownOptionsBuilder.setStore(Stores.RFC_QUOP_OPTIONS.getAddress(),
                    rfcQuopOptionsUnknownOptionsStore);
            }
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * Each field is either default, with the value supplied by the matching static getter when
     * needed, or an explicit value; callers must resolve it with orDefault.
     */
    private final PbDefaultable<PbFlagSet<MimeFlag>> flags;

    private final PbDefaultable<PbOptional<PbIntUnsigned>> wrapLineLength;

    private final PbDefaultable<PbCharset> rfc2231Charset;

    private final PbDefaultable<PbOptional<PbIntPositive>> rfc2231MaxSegmentLength;

    private final PbDefaultable<RfcBaseOptions> rfcBaseOptions;

    private final PbDefaultable<RfcQuopOptions> rfcQuopOptions;

    /**
     * Lazily cached hashCode; zero means not yet computed. If the computed hash is itself zero, it
     * is recomputed on each call, with the same result, since all fields are final.
     */
    private int hash;

    /**
     * Copies the builder's references, so later setter calls on the same builder replace its
     * fields and cannot change this instance.
     */
    private MimeOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.flags = builder.flags;
        this.wrapLineLength = builder.wrapLineLength;
        this.rfc2231Charset = builder.rfc2231Charset;
        this.rfc2231MaxSegmentLength = builder.rfc2231MaxSegmentLength;
        this.rfcBaseOptions = builder.rfcBaseOptions;
        this.rfcQuopOptions = builder.rfcQuopOptions;
    }

    public PbDefaultable<PbFlagSet<MimeFlag>> getFlags() {
        return this.flags;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getWrapLineLength() {
        return this.wrapLineLength;
    }

    public PbDefaultable<PbCharset> getRfc2231Charset() {
        return this.rfc2231Charset;
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getRfc2231MaxSegmentLength() {
        return this.rfc2231MaxSegmentLength;
    }

    public PbDefaultable<RfcBaseOptions> getRfcBaseOptions() {
        return this.rfcBaseOptions;
    }

    public PbDefaultable<RfcQuopOptions> getRfcQuopOptions() {
        return this.rfcQuopOptions;
    }

    /**
     * Writes only fields that were explicitly set, unless storeOptions requests defaults, in which
     * case default fields are written with their substituted values. The result can be fed to
     * restore() to get an equal configuration back, as far as the stored values pass restore's
     * checks.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each field follows the same rule: skip it when it is still default, unless defaults are
        // included. orDefault then supplies the value to write.
        if (!this.flags.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(),
                this.flags.orDefault(getFlagsDefault()));
        }

        if (!this.wrapLineLength.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbOptional<PbIntUnsigned> wrapLineLength =
                this.wrapLineLength.orDefault(getWrapLineLengthDefault());

            // An absent optional cannot be written as a number directly, so -1 marks it;
            // Builder.restore maps -1 back to an empty optional.
            if (wrapLineLength.isPresent()) {
                storeBuilder.setValueInt(Values.WRAP_LINE_LENGTH.getAddress(),
                    wrapLineLength.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.WRAP_LINE_LENGTH.getAddress(), -1);
            }
        }

        if (!this.rfc2231Charset.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.RFC_2231_CHARSET.getAddress(),
                this.rfc2231Charset.orDefault(getRfc2231CharsetDefault()));
        }

        if (!this.rfc2231MaxSegmentLength.isDefault() || storeOptions.isIncludeDefaults()) {
            final PbOptional<PbIntPositive> rfc2231MaxSegmentLength =
                this.rfc2231MaxSegmentLength.orDefault(getRfc2231MaxSegmentLengthDefault());

            if (rfc2231MaxSegmentLength.isPresent()) {
                storeBuilder.setValueInt(Values.RFC_2231_MAX_SEGMENT_LENGTH.getAddress(),
                    rfc2231MaxSegmentLength.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.RFC_2231_MAX_SEGMENT_LENGTH.getAddress(), -1);
            }
        }

        // The same storeOptions is passed down, so an include-defaults request also applies inside
        // the nested options store.
        if (!this.rfcBaseOptions.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.RFC_BASE_OPTIONS.getAddress(),
                this.rfcBaseOptions.orDefault(getRfcBaseOptionsDefault()).store(storeOptions));
        }

        if (!this.rfcQuopOptions.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.RFC_QUOP_OPTIONS.getAddress(),
                this.rfcQuopOptions.orDefault(getRfcQuopOptionsDefault()).store(storeOptions));
        }

        return storeBuilder.build();
    }

    /**
     * The builder starts from this instance's current fields, so building it unchanged yields an
     * equal instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over all six fields in declaration order; equals
        // compares the same six fields, keeping the two consistent.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + this.flags.hashCode();
            result = prime * result + this.wrapLineLength.hashCode();
            result = prime * result + this.rfc2231Charset.hashCode();
            result = prime * result + this.rfc2231MaxSegmentLength.hashCode();
            result = prime * result + this.rfcBaseOptions.hashCode();
            result = prime * result + this.rfcQuopOptions.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MimeOptions)) {
            return false;
        }

        final MimeOptions other = (MimeOptions)obj;

        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal. An
        // uncached hash (0) skips this check, and the field comparison decides.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.flags.equals(other.flags)) {
            return false;
        }

        if (!this.wrapLineLength.equals(other.wrapLineLength)) {
            return false;
        }

        if (!this.rfc2231Charset.equals(other.rfc2231Charset)) {
            return false;
        }

        if (!this.rfc2231MaxSegmentLength.equals(other.rfc2231MaxSegmentLength)) {
            return false;
        }

        if (!this.rfcBaseOptions.equals(other.rfcBaseOptions)) {
            return false;
        }

        if (!this.rfcQuopOptions.equals(other.rfcQuopOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses the store's own string form with the store options meant for display, so toString
        // shows the same keys store() would write.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MimeOptions source) {
            return new Builder(source);
        }

        /**
         * Each field is set only when its stored entry is present and usable; missing or unusable
         * entries leave the builder's default in place. No exception is raised for bad entries.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbDefaultable<PbFlagSet<MimeFlag>> flags =
                PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()),
                    MimeFlag.values(), MimeFlag.class);

            // A default result from parsing is not passed on, so the builder keeps its own default
            // state instead of an explicit value.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            final PbOptional<Integer> wrapLineLength =
                store.getValueInt(Values.WRAP_LINE_LENGTH.getAddress());

            // -1 is the sentinel for an explicitly empty optional, as written by store(). Any
            // other number is used only if PbIntUnsigned.isOk accepts it, and is otherwise
            // ignored.
            if (wrapLineLength.isPresent()) {
                if (wrapLineLength.get() == -1) {
                    builder.setWrapLineLength(PbOptional.empty());
                } else if (PbIntUnsigned.isOk(wrapLineLength.get())) {
                    builder.setWrapLineLength(PbIntUnsigned.valueOf(wrapLineLength.get()));
                }
            }

            final PbOptional<PbCharset> rfc2231Charset =
                PbCharset.fromString(store.getValue(Values.RFC_2231_CHARSET.getAddress()));

            // An entry that PbCharset.fromString cannot resolve gives an empty optional and is
            // skipped, leaving the charset default.
            if (rfc2231Charset.isPresent()) {
                builder.setRfc2231Charset(rfc2231Charset.get());
            }

            final PbOptional<Integer> rfc2231MaxSegmentLength =
                store.getValueInt(Values.RFC_2231_MAX_SEGMENT_LENGTH.getAddress());

            // Same -1 sentinel as the wrap line length, but other values are checked against
            // PbIntPositive instead.
            if (rfc2231MaxSegmentLength.isPresent()) {
                if (rfc2231MaxSegmentLength.get() == -1) {
                    builder.setRfc2231MaxSegmentLength(PbOptional.empty());
                } else if (PbIntPositive.isOk(rfc2231MaxSegmentLength.get())) {
                    builder.setRfc2231MaxSegmentLength(
                        PbIntPositive.valueOf(rfc2231MaxSegmentLength.get()));
                }
            }

            final PbOptional<PbStore> rfcBaseOptionsStore =
                store.getStore(Stores.RFC_BASE_OPTIONS.getAddress());

            // Nested stores are restored by their own types, which apply their own rules to
            // malformed entries.
            if (rfcBaseOptionsStore.isPresent()) {
                builder.setRfcBaseOptions(RfcBaseOptions.restore(rfcBaseOptionsStore.get()));
            }

            final PbOptional<PbStore> rfcQuopOptionsStore =
                store.getStore(Stores.RFC_QUOP_OPTIONS.getAddress());

            if (rfcQuopOptionsStore.isPresent()) {
                builder.setRfcQuopOptions(RfcQuopOptions.restore(rfcQuopOptionsStore.get()));
            }

            return builder;
        }

        /**
         * Builder fields mirror the instance fields. They start in the default state and are
         * replaced wholesale by the setters, never mutated in place.
         */
        private PbDefaultable<PbFlagSet<MimeFlag>> flags;

        private PbDefaultable<PbOptional<PbIntUnsigned>> wrapLineLength;

        private PbDefaultable<PbCharset> rfc2231Charset;

        private PbDefaultable<PbOptional<PbIntPositive>> rfc2231MaxSegmentLength;

        private PbDefaultable<RfcBaseOptions> rfcBaseOptions;

        private PbDefaultable<RfcQuopOptions> rfcQuopOptions;

        private Builder() {
            this.flags = PbDefaultable.getDefault();
            this.wrapLineLength = PbDefaultable.getDefault();
            this.rfc2231Charset = PbDefaultable.getDefault();
            this.rfc2231MaxSegmentLength = PbDefaultable.getDefault();
            this.rfcBaseOptions = PbDefaultable.getDefault();
            this.rfcQuopOptions = PbDefaultable.getDefault();
        }

        /**
         * Shares the source's field references; setters replace these references rather than
         * changing them, so the source stays untouched.
         */
        private Builder(final MimeOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.flags = source.flags;
            this.wrapLineLength = source.wrapLineLength;
            this.rfc2231Charset = source.rfc2231Charset;
            this.rfc2231MaxSegmentLength = source.rfc2231MaxSegmentLength;
            this.rfcBaseOptions = source.rfcBaseOptions;
            this.rfcQuopOptions = source.rfcQuopOptions;
        }

        public PbDefaultable<PbFlagSet<MimeFlag>> getFlags() {
            return this.flags;
        }

        /**
         * Every other flags setter ends here; null is rejected, but a PbDefaultable in the default
         * state may be passed to reset the field.
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<MimeFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;
            return this;
        }

        /**
         * Wrapping with PbDefaultable.of makes the field explicit even if the set equals the
         * default flags, so store() will write it.
         */
        public Builder setFlags(final PbFlagSet<MimeFlag> flags) {
            return this.setFlags(PbDefaultable.of(flags));
        }

        /**
         * At least one flag is required by the signature; the flags are combined into one set and
         * replace, rather than add to, any earlier flags.
         */
        public Builder setFlags(final MimeFlag flag0, final MimeFlag... flags) {
            return this.setFlags(PbFlagSet.of(flag0, flags));
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getWrapLineLength() {
            return this.wrapLineLength;
        }

        public Builder setWrapLineLength(
            final PbDefaultable<PbOptional<PbIntUnsigned>> wrapLineLength) {

            PbArguments.checkNotNull(wrapLineLength, "wrapLineLength");

            this.wrapLineLength = wrapLineLength;
            return this;
        }

        public Builder setWrapLineLength(final PbOptional<PbIntUnsigned> wrapLineLength) {
            return this.setWrapLineLength(PbDefaultable.of(wrapLineLength));
        }

        public Builder setWrapLineLength(final PbIntUnsigned wrapLineLength) {
            return this.setWrapLineLength(PbOptional.of(wrapLineLength));
        }

        /**
         * Chains int, then PbIntUnsigned, then PbOptional, then PbDefaultable. Any range check on
         * the number happens in PbIntUnsigned.valueOf, before the field changes.
         */
        public Builder setWrapLineLength(final int wrapLineLength) {
            return this.setWrapLineLength(PbIntUnsigned.valueOf(wrapLineLength));
        }

        public PbDefaultable<PbCharset> getRfc2231Charset() {
            return this.rfc2231Charset;
        }

        /**
         * Passing a default-state PbDefaultable resets the charset so store() omits it.
         */
        public Builder setRfc2231Charset(final PbDefaultable<PbCharset> rfc2231Charset) {
            PbArguments.checkNotNull(rfc2231Charset, "rfc2231Charset");

            this.rfc2231Charset = rfc2231Charset;
            return this;
        }

        public Builder setRfc2231Charset(final PbCharset rfc2231Charset) {
            return this.setRfc2231Charset(PbDefaultable.of(rfc2231Charset));
        }

        public PbDefaultable<PbOptional<PbIntPositive>> getRfc2231MaxSegmentLength() {
            return this.rfc2231MaxSegmentLength;
        }

        public Builder setRfc2231MaxSegmentLength(
            final PbDefaultable<PbOptional<PbIntPositive>> rfc2231MaxSegmentLength) {

            PbArguments.checkNotNull(rfc2231MaxSegmentLength, "rfc2231MaxSegmentLength");

            this.rfc2231MaxSegmentLength = rfc2231MaxSegmentLength;
            return this;
        }

        public Builder setRfc2231MaxSegmentLength(
            final PbOptional<PbIntPositive> rfc2231MaxSegmentLength) {

            return this.setRfc2231MaxSegmentLength(PbDefaultable.of(rfc2231MaxSegmentLength));
        }

        public Builder setRfc2231MaxSegmentLength(final PbIntPositive rfc2231MaxSegmentLength) {
            return this.setRfc2231MaxSegmentLength(PbOptional.of(rfc2231MaxSegmentLength));
        }

        /**
         * As with the wrap line length, the number is validated by PbIntPositive.valueOf before
         * reaching the PbDefaultable setter.
         */
        public Builder setRfc2231MaxSegmentLength(final int rfc2231MaxSegmentLength) {
            return this.setRfc2231MaxSegmentLength(PbIntPositive.valueOf(rfc2231MaxSegmentLength));
        }

        public PbDefaultable<RfcBaseOptions> getRfcBaseOptions() {
            return this.rfcBaseOptions;
        }

        public Builder setRfcBaseOptions(final PbDefaultable<RfcBaseOptions> rfcBaseOptions) {
            PbArguments.checkNotNull(rfcBaseOptions, "rfcBaseOptions");

            this.rfcBaseOptions = rfcBaseOptions;
            return this;
        }

        public Builder setRfcBaseOptions(final RfcBaseOptions rfcBaseOptions) {
            return this.setRfcBaseOptions(PbDefaultable.of(rfcBaseOptions));
        }

        public PbDefaultable<RfcQuopOptions> getRfcQuopOptions() {
            return this.rfcQuopOptions;
        }

        public Builder setRfcQuopOptions(final PbDefaultable<RfcQuopOptions> rfcQuopOptions) {
            PbArguments.checkNotNull(rfcQuopOptions, "rfcQuopOptions");

            this.rfcQuopOptions = rfcQuopOptions;
            return this;
        }

        public Builder setRfcQuopOptions(final RfcQuopOptions rfcQuopOptions) {
            return this.setRfcQuopOptions(PbDefaultable.of(rfcQuopOptions));
        }

        /**
         * Each call creates a new instance; the builder remains usable, and later changes do not
         * affect instances already built.
         */
        public MimeOptions build() {
            return new MimeOptions(this);
        }

        /**
         * Serializes the current builder state through a temporary instance, with the same rules
         * as MimeOptions.store.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return this.build().store(storeOptions);
        }

        /**
         * Builds a temporary instance on every call, so the hash follows the builder's current
         * state and changes after setter calls.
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

            final Builder other = (Builder)obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Keys of the scalar entries. store(), Builder.restore and restoreUnknownOptions all use
     * these, so a key missing here would be reported as unknown.
     */
    private enum Values implements PbStoreField {
        FLAGS("flags"),
        WRAP_LINE_LENGTH("wrapLineLength"),
        RFC_2231_CHARSET("rfc2231Charset"),
        RFC_2231_MAX_SEGMENT_LENGTH("rfc2231MaxSegmentLength");

        private final PbStoreAddress address;

        /**
         * Each key string becomes a PbStoreAddress once, when the enum is initialized, and is
         * reused for every store and restore call.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Keys of the nested option stores. Unlike the Values keys, restoreUnknownOptions also looks
     * inside these to keep unrecognized nested entries.
     */
    private enum Stores implements PbStoreField {
        RFC_BASE_OPTIONS("rfcBaseOptions"),
        RFC_QUOP_OPTIONS("rfcQuopOptions");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
