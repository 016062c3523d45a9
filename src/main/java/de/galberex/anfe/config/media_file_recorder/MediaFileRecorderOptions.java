/*
 * Holds the options for a media file recorder: flags, session mode and forward mode as
 * PbDefaultable values, an optional directory name, an optional media pump domain, and a PbStore
 * of keys this class does not recognise. Instances come only from the nested Builder, which starts
 * empty, copies an instance, reads a PbStore through restore, or copies a RecFileOptions through
 * fromXzwo. The private constructor takes the builder's field references as they are. store writes
 * the fields back to a PbStore under the addresses in Values and merges the unrecognised keys
 * last. toXzwoBuilder turns the options into RecFileOptions.
 */
package de.galberex.anfe.config.media_file_recorder;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.recfile.RecFileFlag;
import de.galberex.xzwo.recfile.RecFileForwardMode;
import de.galberex.xzwo.recfile.RecFileOptions;
import de.galberex.xzwo.recfile.RecFileSessionMode;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;

public class MediaFileRecorderOptions {

    /**
     * Names the "recordings" component under the storage root. Within this class it is used only
     * by toXzwoBuilder, and only when no directory name is set; store never writes it.
     */
    private static final ResName DEFAULT_DIR = ResName.newInstance(
            ResRoot.STORAGE,
            ResNameComponentList.of(
                ResNameComponent.newInstance("recordings")));

    /**
     * Made from a fresh Builder, so every defaultable is at default, both optionals are empty and
     * the unknown store is empty.
     */
    private static final MediaFileRecorderOptions DEFAULT_INSTANCE
        = new MediaFileRecorderOptions(MediaFileRecorderOptions.Builder.newInstance());

    public static MediaFileRecorderOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ResName getDirecotryResNameDefault() {
        return DEFAULT_DIR;
    }

    /**
     * This default and the two mode defaults below come from RecFileOptions, so store(true) writes
     * the same values that RecFileOptions falls back to.
     */
    public static PbFlagSet<RecFileFlag> getFlagsDefault() {
        return RecFileOptions.getFlagsDefault();
    }

    public static RecFileSessionMode getSessionModeDefault() {
        return RecFileOptions.getSessionModeDefault();
    }

    public static RecFileForwardMode getForwardModeDefault() {
        return RecFileOptions.getForwardModeDefault();
    }

    public static MediaFileRecorderOptions fromXzwo(final RecFileOptions options) {
        return Builder.fromXzwo(options).build();
    }

    /**
     * Reads known keys from the store and keeps the rest as unknown options; see Builder.restore.
     */
    public static MediaFileRecorderOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    private final PbDefaultable<PbFlagSet<RecFileFlag>> flags;

    private final PbDefaultable<RecFileSessionMode> sessionMode;

    private final PbDefaultable<RecFileForwardMode> forwardMode;

    /**
     * Empty means no directory was chosen. toXzwoBuilder substitutes DEFAULT_DIR in that case, and
     * store leaves the key out.
     */
    private final PbOptional<ResName> directoryName;

    private final PbOptional<CsObjectRecordName> mediaPumpDomain;

    /**
     * Entries whose addresses match no Values constant. Keeping them lets a restore followed by
     * store carry through keys this class does not understand.
     */
    private final PbStore unknownOptions;

    /**
     * No field checks are needed here because every Builder setter already rejects null.
     */
    private MediaFileRecorderOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.flags = builder.flags;
        this.sessionMode = builder.sessionMode;
        this.forwardMode = builder.forwardMode;
        this.directoryName = builder.directoryName;
        this.mediaPumpDomain = builder.mediaPumpDomain;
        this.unknownOptions = builder.unknownOptions;
    }


    /**
     * Each defaultable field is written only when it was set explicitly, or for every defaultable
     * when includeDefaults is true; orDefault then fills in the class default. For example, with
     * only sessionMode set, store(false) yields sessionMode plus any unknown entries. The two
     * optional fields ignore includeDefaults and are written only when present.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (!this.flags.isDefault() || includeDefaults) {
            storeBuilder.setValue(
                Values.FLAGS.getAddress(),
                this.flags.orDefault(getFlagsDefault()));
        }

        if (!this.sessionMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(
                Values.SESSION_MODE.getAddress(),
                this.sessionMode.orDefault(getSessionModeDefault()));
        }

        if (!this.forwardMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(
                Values.FORWARD_MODE.getAddress(),
                this.forwardMode.orDefault(getForwardModeDefault()));
        }

        if (this.directoryName.isPresent()) {
            storeBuilder.setValue(
                Values.DIRECTORY_RES_NAME.getAddress(),
                this.directoryName.get().encode());
        }

        if (this.mediaPumpDomain.isPresent()) {
            storeBuilder.setValue(
                Values.MEDIA_PUMP_DOMAIN.getAddress(),
                this.mediaPumpDomain.get());
        }

        // Unknown entries are merged last, after the known keys have been set.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Each Defaultable and Optional is handed over as is, so a field left at default here stays at
     * default in the RecFileOptions and that type's own defaults apply; an empty directory name
     * falls back to the default directory.
     */
    public RecFileOptions.Builder toXzwoBuilder() {
        final RecFileOptions.Builder builder = RecFileOptions.Builder.newInstance()
            .setFlags(this.flags)
            .setDirectoryName(this.directoryName.orElse(getDirecotryResNameDefault()))
            .setSessionMode(this.sessionMode)
            .setForwardMode(this.forwardMode)
            .setMediaPumpDomain(this.mediaPumpDomain)
            .setUnknownOptions(this.unknownOptions);

        return builder;
    }

    public RecFileOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Instances cannot be changed, so a modified copy is made by editing this builder and calling
     * build.
     */
    public MediaFileRecorderOptions.Builder newBuilder() {
        return Builder.copyOf(this);
    }


    public PbDefaultable<PbFlagSet<RecFileFlag>> getFlags() {
        return this.flags;
    }

    public PbDefaultable<RecFileSessionMode> getSessionMode() {
        return this.sessionMode;
    }

    public PbDefaultable<RecFileForwardMode> getForwardMode() {
        return this.forwardMode;
    }

    public PbOptional<ResName> getDirectoryName() {
        return this.directoryName;
    }

    public PbOptional<CsObjectRecordName> getMediaPumpDomain() {
        return this.mediaPumpDomain;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }


    /**
     * Lazily cached hash code, where 0 means not yet computed. A real hash that happens to be 0 is
     * recomputed on each call. All inputs are final, so every computation gives the same value.
     */
    private int hash = 0;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.sessionMode.hashCode();
            result = prime * result + this.forwardMode.hashCode();
            result = prime * result + this.directoryName.hashCode();
            result = prime * result + this.mediaPumpDomain.hashCode();
            result = prime * result + this.unknownOptions.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaFileRecorderOptions)) {
            return false;
        }
        final MediaFileRecorderOptions other = (MediaFileRecorderOptions) obj;
        // When both hashes are already cached and they differ, the objects cannot be equal, which
        // skips the field comparisons.
        if (this.hash != 0
                && other.hash != 0
                && this.hash != other.hash) {
            return false;
        }
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.sessionMode.equals(other.sessionMode)) {
            return false;
        }
        if (!this.forwardMode.equals(other.forwardMode)) {
            return false;
        }
        if (!this.directoryName.equals(other.directoryName)) {
            return false;
        }
        if (!this.mediaPumpDomain.equals(other.mediaPumpDomain)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text shows only the fields that were set and the unknown
        // entries.
        return store(false).toString();
    }


    /**
     * Mutable counterpart of the options. Every setter rejects null, and the value overloads wrap
     * their argument with PbDefaultable.of or PbOptional.of.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MediaFileRecorderOptions source) {
            return new Builder(source);
        }

        /**
         * Missing keys, and values that do not parse, leave the builder's default for that field.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a copy of the whole store and deletes every address listed in Values, so
            // the remainder becomes unknownOptions. An unparseable value under a known address is
            // therefore dropped from both the fields and the unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // The flags value goes straight to PbFlagSet.parseDefaultable, with no presence check,
            // unlike the fields below.
            PbDefaultable<PbFlagSet<RecFileFlag>> flags = PbFlagSet.parseDefaultable(
                store.getValue(Values.FLAGS.getAddress()),
                RecFileFlag.values(),
                RecFileFlag.class);
            builder.setFlags(flags);

            // fromString gives an empty PbOptional when the mode cannot be read, and then the
            // default stays in place.
            final PbOptional<RecFileSessionMode> sessionMode
                = RecFileSessionMode.fromString(store.getValue(Values.SESSION_MODE.getAddress()));
            if (sessionMode.isPresent()) {
                builder.setSessionMode(PbDefaultable.of(sessionMode.get()));
            }

            final PbOptional<RecFileForwardMode> forwardMode
                = RecFileForwardMode.fromString(store.getValue(Values.FORWARD_MODE.getAddress()));
            if (forwardMode.isPresent()) {
                builder.setForwardMode(PbDefaultable.of(forwardMode.get()));
            }

            final PbOptional<ResName> directoryName
                = ResName.fromString(store.getValue(Values.DIRECTORY_RES_NAME.getAddress()));
            if (directoryName.isPresent()) {
                builder.setDirectoryName(directoryName);
            }

            final PbOptional<CsObjectRecordName> mediaPumpDomain
                = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_PUMP_DOMAIN.getAddress()));
            if (mediaPumpDomain.isPresent()) {
                builder.setMediaPumpDomain(mediaPumpDomain);
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Copies each field of the RecFileOptions, including its unknown options, into a new
         * builder.
         */
        public static Builder fromXzwo(final RecFileOptions options) {
            PbArguments.checkNotNull(options, "options");

            final Builder builder = Builder.newInstance()
                .setDirectoryName(options.getDirectoryName())
                .setFlags(options.getFlags())
                .setForwardMode(options.getForwardMode())
                .setMediaPumpDomain(options.getMediaPumpDomain())
                .setSessionMode(options.getSessionMode())
                .setUnknownOptions(options.getUnknownOptions());
            return builder;
        }


        private PbDefaultable<PbFlagSet<RecFileFlag>> flags;

        private PbDefaultable<RecFileSessionMode> sessionMode;

        private PbDefaultable<RecFileForwardMode> forwardMode;

        private PbOptional<ResName> directoryName;

        private PbOptional<CsObjectRecordName> mediaPumpDomain;

        private PbStore unknownOptions;

        /**
         * Every defaultable starts at default, both optionals start empty and the unknown store
         * starts empty, which makes a fresh build equal to DEFAULT_INSTANCE.
         */
        private Builder() {
            super();
            this.flags = PbDefaultable.<PbFlagSet<RecFileFlag>>getDefault();
            this.sessionMode = PbDefaultable.<RecFileSessionMode>getDefault();
            this.forwardMode = PbDefaultable.<RecFileForwardMode>getDefault();
            this.directoryName = PbOptional.empty();
            this.mediaPumpDomain = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes the source's field references as they are. Later setter calls replace references
         * in the builder only, so the source stays unchanged.
         */
        private Builder(final MediaFileRecorderOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");

            this.flags = source.flags;
            this.sessionMode = source.sessionMode;
            this.forwardMode = source.forwardMode;
            this.directoryName = source.directoryName;
            this.mediaPumpDomain = source.mediaPumpDomain;
            this.unknownOptions = source.unknownOptions;
        }


        public MediaFileRecorderOptions build() {
            return new MediaFileRecorderOptions(this);
        }

        /**
         * Builds a snapshot and stores it without defaults.
         */
        public PbStore store() {
            return build().store(false);
        }


        public PbDefaultable<PbFlagSet<RecFileFlag>> getFlags() {
            return this.flags;
        }

        public Builder setFlags(final PbDefaultable<PbFlagSet<RecFileFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbDefaultable.of before passing it to the
         * checked setter.
         */
        public Builder setFlags(final PbFlagSet<RecFileFlag> flags) {
            return setFlags(PbDefaultable.of(flags));
        }

        public PbDefaultable<RecFileSessionMode> getSessionMode() {
            return this.sessionMode;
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
            return this.forwardMode;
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
            return this.directoryName;
        }

        public Builder setDirectoryName(final PbOptional<ResName> directoryName) {
            PbArguments.checkNotNull(directoryName, "directoryName");
            this.directoryName = directoryName;
            return this;
        }

        public Builder setDirectoryName(final ResName directoryName) {
            // Wraps the value with PbOptional.of, so after this call the directory name is
            // present.
            return setDirectoryName(PbOptional.of(directoryName));
        }

        public PbOptional<CsObjectRecordName> getMediaPumpDomain() {
            return this.mediaPumpDomain;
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
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * The conversion goes through a built snapshot, so an empty directory name also becomes
         * DEFAULT_DIR here.
         */
        public RecFileOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        public RecFileOptions toXzwo() {
            return build().toXzwo();
        }


        /**
         * Hash, equality and text all come from a freshly built instance. Because the builder is
         * mutable, its hash changes after any setter call.
         */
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
            // Two builders are equal exactly when the options they currently build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store keys for the known fields. Builder.restore strips every constant's address from the
     * unknown options, so a constant added here is also removed from the unknown entries.
     */
    public enum Values implements PbStoreField {
        FLAGS("flags"),
        SESSION_MODE("sessionMode"),
        FORWARD_MODE("forwardMode"),
        DIRECTORY_RES_NAME("directoryResName"),
        MEDIA_PUMP_DOMAIN("mediaPumpDomainName");


        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The given key string becomes the address used by both store and restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
