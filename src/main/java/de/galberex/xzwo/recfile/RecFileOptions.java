/*
 * Holds an immutable set of recording-file settings and converts it to and from a PbStore. The
 * settings are three defaultable choices (flag set, session mode, forward mode), two optional
 * names, and a store of keys the class does not parse. Builder.restore reads each known key from a
 * store into a Builder and carries every other key over as unknown options; build() then produces
 * the immutable instance, and store() writes it back under the addresses named by the Values enum.
 * Defaultable fields are written only when set or when includeDefaults is true, so an all-default
 * instance stores nothing but its unknown options. Equality, hashing and toString all derive from
 * the six fields, and the Builder delegates its own equality and hashing to a freshly built
 * instance.
 */
package de.galberex.xzwo.recfile;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.res.ResName;

public class RecFileOptions {
    /**
     * Reported for an unset flags field; store(true) writes this WAV and AUDIO set when flags
     * holds no value of its own.
     */
    private static final PbFlagSet<RecFileFlag> FLAGS_DEFAULT = PbFlagSet.of(ImmutableSet.of(
            RecFileFlag.WAV,
            RecFileFlag.AUDIO));

    private static final RecFileSessionMode SESSION_MODE_DEFAULT = RecFileSessionMode.ALL;

    private static final RecFileForwardMode FORWARD_MODE_DEFAULT = RecFileForwardMode.SEND;

    /**
     * Built from an empty Builder: every defaultable field is unset, both names are empty and
     * there are no unknown options, so store(false) on it yields only an empty merge.
     */
    private static final RecFileOptions DEFAULT_INSTANCE = new RecFileOptions(Builder.newInstance());

    public static RecFileOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PbFlagSet<RecFileFlag> getFlagsDefault() {
        return FLAGS_DEFAULT;
    }

    public static RecFileSessionMode getSessionModeDefault() {
        return SESSION_MODE_DEFAULT;
    }

    public static RecFileForwardMode getForwardModeDefault() {
        return FORWARD_MODE_DEFAULT;
    }

    /**
     * Parses through Builder.restore; keys this class does not recognise survive in
     * getUnknownOptions, so a later store() writes them back.
     */
    public static RecFileOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbDefaultable<PbFlagSet<RecFileFlag>> flags;

    private final PbDefaultable<RecFileSessionMode> sessionMode;

    private final PbDefaultable<RecFileForwardMode> forwardMode;

    private final PbOptional<ResName> directoryName;

    private final PbOptional<CsObjectRecordName> mediaPumpDomain;

    /**
     * The input store with every address from Values and Stores removed; kept so that a restore
     * followed by store does not drop keys this class does not parse.
     */
    private final PbStore unknownOptions;

    /**
     * Copies the builder's references. Builder setters reassign their fields, so calling them
     * after build() does not change this instance.
     */
    private RecFileOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        flags = builder.flags;
        sessionMode = builder.sessionMode;
        forwardMode = builder.forwardMode;
        directoryName = builder.directoryName;
        mediaPumpDomain = builder.mediaPumpDomain;
        unknownOptions = builder.unknownOptions;
    }

    /**
     * Each defaultable field is written when it holds a value, or when includeDefaults is true, in
     * which case orDefault supplies the class default. For example, an unset session mode writes
     * nothing with false, but writes ALL under sessionMode with true. The two names are written
     * only when present, whatever includeDefaults says.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (!flags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
        }

        if (!sessionMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SESSION_MODE.getAddress(), sessionMode.orDefault(getSessionModeDefault()));
        }

        if (!forwardMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FORWARD_MODE.getAddress(), forwardMode.orDefault(getForwardModeDefault()));
        }

        if (directoryName.isPresent()) {
            // The directory name is stored as its encode() output, and restore reads it back with
            // ResName.fromString.
            storeBuilder.setValue(Values.DIRECTORY_RES_NAME.getAddress(), directoryName.get().encode());
        }

        if (mediaPumpDomain.isPresent()) {
            storeBuilder.setValue(Values.MEDIA_PUMP_DOMAIN.getAddress(), mediaPumpDomain.get());
        }

        // Unknown options are merged after the known fields. Restore strips the known addresses
        // from them, so on that path the two sets of keys do not overlap.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Seeds a Builder with this instance's six fields, so edits start from the current values.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public PbDefaultable<PbFlagSet<RecFileFlag>> getFlags() {
        return flags;
    }

    public PbDefaultable<RecFileSessionMode> getSessionMode() {
        return sessionMode;
    }

    public PbDefaultable<RecFileForwardMode> getForwardMode() {
        return forwardMode;
    }

    public PbOptional<ResName> getDirectoryName() {
        return directoryName;
    }

    public PbOptional<CsObjectRecordName> getMediaPumpDomain() {
        return mediaPumpDomain;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    // caching hash code
    private int hash;

    /**
     * Zero means "not computed", so a field set whose combined hash is exactly 0 is recomputed on
     * every call. All fields are final, so every computation gives the same result.
     */
    @Override
    public int hashCode() {
        // no need for synchronization
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starts from 1 and folds in each field as 31 * result + h, in declaration order. For
            // example, two fields hashing to 2 and 3 give (31 + 2) * 31 + 3 = 1026. Reordering
            // these lines changes every hash.
            result = prime * result + flags.hashCode();
            result = prime * result + sessionMode.hashCode();
            result = prime * result + forwardMode.hashCode();
            result = prime * result + directoryName.hashCode();
            result = prime * result + mediaPumpDomain.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result; // fine during non-atomic update
        }
        return result;
    }

    /**
     * Compares all six fields. Cached hashes serve as a shortcut only when both sides have
     * computed one, because a zero hash may simply mean "not yet computed".
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecFileOptions)) {
            return false;
        }
        final RecFileOptions other = (RecFileOptions) obj;

        // hash might be not yet computed
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!flags.equals(other.flags)) {
            return false;
        }
        if (!sessionMode.equals(other.sessionMode)) {
            return false;
        }
        if (!forwardMode.equals(other.forwardMode)) {
            return false;
        }
        if (!directoryName.equals(other.directoryName)) {
            return false;
        }
        if (!mediaPumpDomain.equals(other.mediaPumpDomain)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the values that differ from the defaults, because store(false) omits unset
        // defaultable fields and absent names.
        return store(false).toString();
    }

    /**
     * Mutable counterpart of the options. Each setter rejects null and returns this for chaining,
     * and nothing beyond null is checked before build().
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final RecFileOptions source) {
            return new Builder(source);
        }

        /**
         * Works in two passes over the same store. A copy has every known address removed to
         * become the unknown options, and each known key is then parsed from the original.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Values lists every key parsed below, so removing them from the copy leaves only the
            // keys to carry over untouched.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Flags are set unconditionally with whatever parseDefaultable returns, replacing the
            // builder's initial value. The fields below are set only when parsing yields a value.
            final PbDefaultable<PbFlagSet<RecFileFlag>> flags = PbFlagSet.parseDefaultable(
                    store.getValue(Values.FLAGS.getAddress()),
                    RecFileFlag.values(),
                    RecFileFlag.class);
            builder.setFlags(flags);

            // When fromString yields nothing, the session mode keeps its unset default instead of
            // raising an error. The forward mode below follows the same rule.
            final PbOptional<RecFileSessionMode> sessionMode = RecFileSessionMode.fromString(
                    store.getValue(Values.SESSION_MODE.getAddress()));
            if (sessionMode.isPresent()) {
                builder.setSessionMode(PbDefaultable.of(sessionMode.get()));
            }

            final PbOptional<RecFileForwardMode> forwardMode = RecFileForwardMode.fromString(
                    store.getValue(Values.FORWARD_MODE.getAddress()));
            if (forwardMode.isPresent()) {
                builder.setForwardMode(PbDefaultable.of(forwardMode.get()));
            }

            // The directory name and media pump domain stay empty when fromString yields nothing
            // for them.
            final PbOptional<ResName> directoryName = ResName.fromString(
                    store.getValue(Values.DIRECTORY_RES_NAME.getAddress()));
            if (directoryName.isPresent()) {
                builder.setDirectoryName(directoryName);
            }

            final PbOptional<CsObjectRecordName> mediaPumpDomain = CsObjectRecordName.fromString(
                    store.getValue(Values.MEDIA_PUMP_DOMAIN.getAddress()));
            if (mediaPumpDomain.isPresent()) {
                builder.setMediaPumpDomain(mediaPumpDomain);
            }

            // The pruned copy from the first pass becomes the unknown options.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbDefaultable<PbFlagSet<RecFileFlag>> flags;

        private PbDefaultable<RecFileSessionMode> sessionMode;

        private PbDefaultable<RecFileForwardMode> forwardMode;

        private PbOptional<ResName> directoryName;

        private PbOptional<CsObjectRecordName> mediaPumpDomain;

        private PbStore unknownOptions;

        /**
         * The start state: defaultable fields unset, names empty, no unknown options.
         * DEFAULT_INSTANCE is built from exactly this state.
         */
        private Builder() {
            flags = PbDefaultable.getDefault();
            sessionMode = PbDefaultable.getDefault();
            forwardMode = PbDefaultable.getDefault();
            directoryName = PbOptional.empty();
            mediaPumpDomain = PbOptional.empty();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's field references; later setter calls replace them on this builder
         * only.
         */
        private Builder(final RecFileOptions source) {
            PbArguments.checkNotNull(source, "source");
            flags = source.flags;
            sessionMode = source.sessionMode;
            forwardMode = source.forwardMode;
            directoryName = source.directoryName;
            mediaPumpDomain = source.mediaPumpDomain;
            unknownOptions = source.unknownOptions;
        }

        public RecFileOptions build() {
            return new RecFileOptions(this);
        }

        /**
         * Builds a throwaway instance and stores it without defaults.
         */
        public PbStore store() {
            return build().store(false);
        }

        public PbDefaultable<PbFlagSet<RecFileFlag>> getFlags() {
            return flags;
        }

        public Builder setFlags(final PbDefaultable<PbFlagSet<RecFileFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Wraps a plain value with PbDefaultable.of, the same wrapping restore applies to parsed
         * modes.
         */
        public Builder setFlags(final PbFlagSet<RecFileFlag> flags) {
            return setFlags(PbDefaultable.of(flags));
        }

        public PbDefaultable<RecFileSessionMode> getSessionMode() {
            return sessionMode;
        }

        public Builder setSessionMode(final PbDefaultable<RecFileSessionMode> sessionMode) {
            PbArguments.checkNotNull(sessionMode, "sessionMode");
            this.sessionMode = sessionMode;
            return this;
        }

        public Builder setSessionMode(final RecFileSessionMode sessionMode) {
            return setSessionMode(PbDefaultable.of(sessionMode));
        }

        public PbDefaultable<RecFileForwardMode> getForwardMode() {
            return forwardMode;
        }

        public Builder setForwardMode(final PbDefaultable<RecFileForwardMode> forwardMode) {
            PbArguments.checkNotNull(forwardMode, "forwardMode");
            this.forwardMode = forwardMode;
            return this;
        }

        public Builder setForwardMode(final RecFileForwardMode forwardMode) {
            return setForwardMode(PbDefaultable.of(forwardMode));
        }

        public PbOptional<ResName> getDirectoryName() {
            return directoryName;
        }

        public Builder setDirectoryName(final PbOptional<ResName> directoryName) {
            PbArguments.checkNotNull(directoryName, "directoryName");
            this.directoryName = directoryName;
            return this;
        }

        public Builder setDirectoryName(final ResName directoryName) {
            return setDirectoryName(PbOptional.of(directoryName));
        }

        public PbOptional<CsObjectRecordName> getMediaPumpDomain() {
            return mediaPumpDomain;
        }

        public Builder setMediaPumpDomain(final PbOptional<CsObjectRecordName> mediaPumpDomain) {
            PbArguments.checkNotNull(mediaPumpDomain, "mediaPumpDomain");
            this.mediaPumpDomain = mediaPumpDomain;
            return this;
        }

        public Builder setMediaPumpDomain(final CsObjectRecordName mediaPumpDomain) {
            return setMediaPumpDomain(PbOptional.of(mediaPumpDomain));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }


        /**
         * Builds a fresh instance on every call, so the result can change after any setter call.
         * Keep this in mind before using a builder as a map key.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal.
         */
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
    }

    /**
     * The store addresses of the known value keys. Restore strips exactly these from the unknown
     * options, so a new field needs its constant here, or its key is also kept as an unknown
     * option.
     */
    private static enum Values implements PbStoreField {
        FLAGS("flags"),
        SESSION_MODE("sessionMode"),
        FORWARD_MODE("forwardMode"),
        DIRECTORY_RES_NAME("directoryResName"),
        MEDIA_PUMP_DOMAIN("mediaPumpDomainName");

        private final PbStoreAddress address;

        /**
         * Each constant's string becomes a PbStoreAddress once, when the enum is initialised.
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

    /**
     * The sub-store addresses known to this class. It has no constants, so it adds nothing to
     * restore's pruning.
     */
    private static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
