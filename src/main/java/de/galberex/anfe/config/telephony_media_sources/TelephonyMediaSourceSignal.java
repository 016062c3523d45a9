/*
 * Holds an immutable description of where a telephony signal's audio comes from, made of three
 * optional parts: a provider record name, an MsAudioDefaults preset and a built-in file name.
 * Instances come only from the nested Builder, which starts empty, as a copy, from a PbStore or
 * from a TelmsSignal, and build() copies its fields into a new value. store() and Builder.restore
 * write and read the three parts under the addresses in Values. toXzwo and Builder.fromXzwo
 * convert to and from TelmsSignal, which has no file field, so a built-in file travels inside the
 * provider name as prefix, escaped name and an optional loop marker.
 */
package de.galberex.anfe.config.telephony_media_sources;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ms.audio.MsAudioDefaults;
import de.galberex.xzwo.telms.TelmsSignal;

public final class TelephonyMediaSourceSignal {

    /**
     * Built from an empty Builder, so all three parts are absent and store() on it yields an empty
     * store.
     */
    private static final TelephonyMediaSourceSignal DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new TelephonyMediaSourceSignal(Builder.newInstance());
    }

    public static TelephonyMediaSourceSignal getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyMediaSourceSignal restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static TelephonyMediaSourceSignal fromXwzo(final TelmsSignal xzwoOptions) {
        return Builder.fromXzwo(xzwoOptions).build();
    }

    public static String escapeFilename(final String filename) {
        // The first pattern is a regex, so the backslash makes it match a literal dot; for example
        // "ring tone.wav" becomes "ring__4ec8tone__1c3fwav".
        return filename.replaceAll("\\.", TelephonyMediaSourceSignal.DOT_REPLACEMENT).replaceAll(" ",
                TelephonyMediaSourceSignal.SPACE_REPLACEMENT);
    }

    public static String deescapeFilename(final String filename) {
        // Reverses escapeFilename; in the replacement string the backslash escapes the dot, so a
        // plain "." is inserted, turning "ring__4ec8tone__1c3fwav" back into "ring tone.wav".
        return filename.replaceAll(TelephonyMediaSourceSignal.DOT_REPLACEMENT, "\\.")
                .replaceAll(TelephonyMediaSourceSignal.SPACE_REPLACEMENT, " ");
    }

    /**
     * Creates instances of class {@link TelephonyMediaSourceSignal}.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelephonyMediaSourceSignal source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Each part is set only when reading and parsing gives a value; otherwise the builder
            // keeps the empty default from newInstance.
            final PbOptional<CsObjectRecordName> providerName = CsObjectRecordName
                    .fromString(store.getValue(Values.PROVIDER_NAME.getAddress()));
            if (providerName.isPresent()) {
                builder.setProviderName(providerName);
            }
            final PbOptional<MsAudioDefaults> msAudioDefaults = MsAudioDefaults
                    .fromString(store.getValue(Values.MS_AUDIO_DEFAULTS.getAddress()));
            if (msAudioDefaults.isPresent()) {
                builder.setMsAudioDefaults(msAudioDefaults);

            }
            // The file name is stored unescaped by store(), so it is taken as it stands with no
            // deescaping.
            final PbOptional<String> builtinFileName = store.getValue(Values.BUILTIN_FILE_NAME.getAddress());
            if (builtinFileName.isPresent()) {
                builder.setBuiltinFileName(builtinFileName);
            }
            return builder;
        }

        public static Builder fromXzwo(final TelmsSignal xzwoOptions) {
            final Builder builder = newInstance();
            // Copied as is, so an empty preset in the TelmsSignal stays empty here.
            builder.setMsAudioDefaults(xzwoOptions.getMsAudioDefaults());
            if (xzwoOptions.getProviderName().isPresent()) {

                // A provider name with this prefix is a built-in file encoded by toXzwo; any other
                // name is copied over as a real provider record name.
                if (xzwoOptions.getProviderName().get().toString()
                        .startsWith(TelephonyMediaSourceSignal.BUILTIN_FILE_MS_PROVIDIER_PREFIX)) {
                    String escapedFilename = xzwoOptions.getProviderName().get().toString()
                            .replace(TelephonyMediaSourceSignal.BUILTIN_FILE_MS_PROVIDIER_PREFIX, "");
                    // the loop marker is only ever appended at the end
                    if (escapedFilename.endsWith(TelephonyMediaSourceSignal.LOOP_SUFFIX)) {
                        // For example an escaped name ending in "loop_" loses those five
                        // characters; the builder has no loop field, so the loop flag from toXzwo
                        // is not kept.
                        escapedFilename = escapedFilename.substring(0,
                                escapedFilename.length() - TelephonyMediaSourceSignal.LOOP_SUFFIX.length());
                    }
                    // Undoes the escaping from toXzwo so the builder holds the readable file name.
                    final String descapendFilename = TelephonyMediaSourceSignal.deescapeFilename(escapedFilename);
                    builder.setBuiltinFileName(descapendFilename);
                } else {
                    builder.setProviderName(xzwoOptions.getProviderName());
                }
            }
            return builder;
        }

        private PbOptional<CsObjectRecordName> providerName;
        private PbOptional<MsAudioDefaults> msAudioDefaults;
        private PbOptional<String> builtinFileName;

        private Builder() {
            this.providerName = PbOptional.empty();
            this.msAudioDefaults = PbOptional.empty();
            this.builtinFileName = PbOptional.empty();
        }

        /**
         * Copies the three field references from an existing value, so later setters change only
         * this builder.
         */
        private Builder(final TelephonyMediaSourceSignal source) {
            PbArguments.checkNotNull(source, "source");
            this.providerName = source.providerName;
            this.msAudioDefaults = source.msAudioDefaults;
            this.builtinFileName = source.builtinFileName;
        }

        public PbOptional<CsObjectRecordName> getProviderName() {
            return this.providerName;
        }

        /**
         * Rejects a null optional; pass PbOptional.empty() to clear the provider name.
         */
        public Builder setProviderName(final PbOptional<CsObjectRecordName> providerName) {
            PbArguments.checkNotNull(providerName, "providerName");
            this.providerName = providerName;
            return this;
        }

        public Builder setProviderName(final CsObjectRecordName providerName) {
            return this.setProviderName(PbOptional.of(providerName));
        }

        /**
         * Convenience form that wraps the text with CsObjectRecordName.newInstance before storing
         * it.
         */
        public Builder setProviderName(final String providerName) {
            return this.setProviderName(CsObjectRecordName.newInstance(providerName));
        }

        public PbOptional<MsAudioDefaults> getMsAudioDefaults() {
            return this.msAudioDefaults;
        }

        /**
         * Rejects a null optional; PbOptional.empty() clears the preset.
         */
        public Builder setMsAudioDefaults(final PbOptional<MsAudioDefaults> msAudioDefaults) {
            PbArguments.checkNotNull(msAudioDefaults, "msAudioDefaults");
            this.msAudioDefaults = msAudioDefaults;
            return this;
        }

        public Builder setMsAudioDefaults(final MsAudioDefaults msAudioDefaults) {
            return this.setMsAudioDefaults(PbOptional.of(msAudioDefaults));
        }

        public PbOptional<String> getBuiltinFileName() {
            return this.builtinFileName;
        }

        /**
         * Rejects a null optional; the name is kept unescaped, and escaping happens only in
         * toXzwo.
         */
        public Builder setBuiltinFileName(final PbOptional<String> builtinFileName) {
            PbArguments.checkNotNull(builtinFileName, "builtinFileName");
            this.builtinFileName = builtinFileName;
            return this;
        }

        public Builder setBuiltinFileName(final String builtinFileName) {
            return this.setBuiltinFileName(PbOptional.of(builtinFileName));
        }

        public TelephonyMediaSourceSignal build() {
            return new TelephonyMediaSourceSignal(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh value on each call, so two builders holding equal fields share a hash
            // code and compare equal.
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
            return this.build().toString();
        }
    }

    /**
     * Store addresses for the three parts; store() writes under them and restore reads from them.
     */
    private static enum Values implements PbStoreField {
        PROVIDER_NAME("providerName"),

        MS_AUDIO_DEFAULTS("msAudioDefaults"),

        BUILTIN_FILE_NAME("builtinFileName"),
        ;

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

    private static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    private static final String DOT_REPLACEMENT = "__1c3f";
    private static final String SPACE_REPLACEMENT = "__4ec8";
    /**
     * Appended last by toXzwo when loop is true and cut off again by fromXzwo.
     */
    public static final String LOOP_SUFFIX = "loop_";
    public final static String BUILTIN_FILE_ID_PREFIX = "a667d9ba-8593-432b-b74c-c500505acccd_";
    public final static String BUILTIN_FILE_MS_PROVIDIER_PREFIX = "423c10a5-a85f-4755-a3a2-dd53b964366b_";

    private final PbOptional<CsObjectRecordName> providerName;
    private final PbOptional<MsAudioDefaults> msAudioDefaults;
    private final PbOptional<String> builtinFileName;
    /**
     * Lazily cached hash code; 0 means not yet computed, so a hash that really is 0 is recomputed
     * on each call.
     */
    private int hash;

    private TelephonyMediaSourceSignal(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.providerName = builder.providerName;
        this.msAudioDefaults = builder.msAudioDefaults;
        this.builtinFileName = builder.builtinFileName;
    }

    public PbOptional<CsObjectRecordName> getProviderName() {
        return this.providerName;
    }

    public PbOptional<MsAudioDefaults> getMsAudioDefaults() {
        return this.msAudioDefaults;
    }

    public PbOptional<String> getBuiltinFileName() {
        return this.builtinFileName;
    }

    /**
     * Absent parts are left out rather than written as empty, so restore sees them as absent
     * again.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.providerName.isPresent()) {
            storeBuilder.setValue(Values.PROVIDER_NAME.getAddress(), this.providerName.get());
        }
        if (this.msAudioDefaults.isPresent()) {
            storeBuilder.setValue(Values.MS_AUDIO_DEFAULTS.getAddress(), this.msAudioDefaults.get());
        }
        if (this.builtinFileName.isPresent()) {
            storeBuilder.setValue(Values.BUILTIN_FILE_NAME.getAddress(), this.builtinFileName.get());
        }
        return storeBuilder.build();
    }

    public TelmsSignal toXzwo(final boolean loop) {
        final TelmsSignal.Builder builder = TelmsSignal.Builder.newInstance();
        // Starts from the plain provider name; a built-in file below may overwrite it.
        builder.setMsAudioDefaults(this.msAudioDefaults).setProviderName(this.providerName);

        if (this.builtinFileName.isPresent()) {

            // For example file "a b.wav" with loop true gives the provider name
            // BUILTIN_FILE_MS_PROVIDIER_PREFIX + "a__4ec8b__1c3fwav" + "loop_".
            final String escapedFilename = TelephonyMediaSourceSignal.escapeFilename(this.builtinFileName.get());
            // If the escaped name is not a valid store address, the file is not carried over and
            // the provider name set above remains.
            if (PbStoreAddress.isOk(escapedFilename)) {
                final String identifier = TelephonyMediaSourceSignal.BUILTIN_FILE_MS_PROVIDIER_PREFIX + escapedFilename
                        + (loop ? TelephonyMediaSourceSignal.LOOP_SUFFIX : "");
                builder.setProviderName(CsObjectRecordName.newInstance(identifier));
            }

        }
        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Fills the cache only on the first call that computes a nonzero value; the fields are
        // final, so the cached value stays correct.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.providerName.hashCode();

            result = (prime * result) + this.msAudioDefaults.hashCode();

            result = (prime * result) + this.builtinFileName.hashCode();

            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyMediaSourceSignal)) {
            return false;
        }
        final TelephonyMediaSourceSignal other = (TelephonyMediaSourceSignal) obj;

        // Cached hashes are compared only when both are already computed, as a quick way to rule
        // out a match before comparing fields.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.providerName.equals(other.providerName)) {
            return false;
        }
        if (!this.msAudioDefaults.equals(other.msAudioDefaults)) {
            return false;
        }
        if (!this.builtinFileName.equals(other.builtinFileName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the value in the same form as its store, listing only the parts that are present.
        return this.store().toString();
    }
}
