/*
 * Immutable sound-file options keyed by a required resource name, with optional filename, format,
 * sub-format, sample rate and channel count, and a byte order that can stay at its default. The
 * nested Builder collects values and build copies them into a new instance, while newBuilder goes
 * back from an instance to an editable Builder. store writes the set fields into a PbStore under
 * the addresses held by Values, and restore reads them back through Builder.restore. Equality and
 * hashing cover all seven fields, and the hash is computed once and cached.
 */
package de.galberex.anfe.soundfile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.sndfile.SndfileEndian;
import de.galberex.xzwo.sndfile.SndfileFormat;
import de.galberex.xzwo.sndfile.SndfileOptions;
import de.galberex.xzwo.sndfile.SndfileSubFormat;

public class SoundfileOptions {

    /**
     * Delegates to the sound-file library, so the value written for a default endian by
     * store(true) is whatever that library reports.
     */
    public static SndfileEndian getEndianDefault() {
        return SndfileOptions.getEndianDefault();
    }

    /**
     * Throws PbRestorationException when the store has no resource name, because a Builder cannot
     * exist without one.
     */
    public static SoundfileOptions restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Never null: both Builder constructors and setResName reject null before assigning it.
     */
    private final ResName resName;
    private final PbOptional<String> filename;
    private final PbOptional<SndfileFormat> format;
    private final PbOptional<SndfileSubFormat> subFormat;
    /**
     * Unlike the PbOptional fields, this one tells "left at default" apart from an explicit value,
     * which lets store decide whether to write it.
     */
    private final PbDefaultable<SndfileEndian> endian;
    private final PbOptional<Integer> samplerate;
    private final PbOptional<Integer> channels;

    /**
     * The fields are copied from the builder one by one, so later setter calls on that builder do
     * not change an instance already built.
     */
    private SoundfileOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.resName = builder.resName;
        this.filename = builder.filename;
        this.format = builder.format;
        this.subFormat = builder.subFormat;
        this.endian = builder.endian;
        this.samplerate = builder.samplerate;
        this.channels = builder.channels;
    }

    public ResName getResName() {
        return this.resName;
    }

    public PbOptional<String> getFilename() {
        return this.filename;
    }

    public PbOptional<SndfileFormat> getFormat() {
        return this.format;
    }

    public PbOptional<SndfileSubFormat> getSubFormat() {
        return this.subFormat;
    }

    public PbDefaultable<SndfileEndian> getEndian() {
        return this.endian;
    }

    public PbOptional<Integer> getSamplerate() {
        return this.samplerate;
    }

    public PbOptional<Integer> getChannels() {
        return this.channels;
    }

    /**
     * With includeDefaults false, the output holds the resource name plus only the fields that
     * were set, so a default endian is omitted. With true, the endian key is written as the
     * library default.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Always.
        storeBuilder.setValue(Values.RES_NAME.getAddress(), this.resName.encode());

        // Maybe.
        if (this.filename.isPresent()) {
            storeBuilder.setValue(Values.FILENAME.getAddress(), this.filename.get());
        }
        if (this.format.isPresent()) {
            storeBuilder.setValue(Values.FORMAT.getAddress(), this.format.get());
        }
        if (this.subFormat.isPresent()) {
            storeBuilder.setValue(Values.SUB_FORMAT.getAddress(), this.subFormat.get());
        }
        // Written when endian was set explicitly, or when defaults are requested. In the second
        // case orDefault supplies getEndianDefault(), so a stored value is always present.
        if (!this.endian.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.ENDIAN.getAddress(), this.endian.orDefault(getEndianDefault()));
        }
        if (this.samplerate.isPresent()) {
            storeBuilder.setValue(Values.SAMPLERATE.getAddress(), this.samplerate.get());
        }
        if (this.channels.isPresent()) {
            storeBuilder.setValue(Values.CHANNELS.getAddress(), this.channels.get());
        }

        return storeBuilder.build();
    }

    /**
     * The returned Builder starts from this instance's values, so it can be changed without
     * touching this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Zero means "not computed yet". A state whose real hash is zero is recomputed on every call,
     * which gives the same result.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.resName.hashCode();
            result = prime * result + this.filename.hashCode();
            result = prime * result + this.format.hashCode();
            result = prime * result + this.subFormat.hashCode();
            result = prime * result + this.endian.hashCode();
            result = prime * result + this.samplerate.hashCode();
            result = prime * result + this.channels.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SoundfileOptions)) {
            return false;
        }
        final SoundfileOptions other = (SoundfileOptions) obj;
        // Equal objects have equal hashes, so two cached hashes that differ prove inequality
        // before any field is compared. A zero hash means not computed, so it is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.resName.equals(other.resName)) {
            return false;
        }
        if (!this.filename.equals(other.filename)) {
            return false;
        }
        if (!this.format.equals(other.format)) {
            return false;
        }
        if (!this.subFormat.equals(other.subFormat)) {
            return false;
        }
        if (!this.endian.equals(other.endian)) {
            return false;
        }
        if (!this.samplerate.equals(other.samplerate)) {
            return false;
        }
        if (!this.channels.equals(other.channels)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so a default endian does not appear in the text.
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance(final ResName resName) {
            return new Builder(resName);
        }

        /**
         * Shares the source's field values. Setters only replace references, so editing the
         * Builder leaves the source unchanged.
         */
        public static Builder copyOf(final SoundfileOptions source) {
            return new Builder(source);
        }

        /**
         * Each optional key is applied only when it parses to a value. Missing or unparsed keys
         * leave the builder at empty, or at default for endian.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Always.
            final PbOptional<ResName> resName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));
            if (!resName.isPresent()) {
                throw PbRestorationException.newInstance("ResName is missing.");
            }

            final Builder builder = newInstance(resName.get());

            // Maybe.
            final PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());
            if (filename.isPresent()) {
                builder.setFilename(filename);
            }
            final PbOptional<SndfileFormat> format = SndfileFormat
                .fromString(store.getValue(Values.FORMAT.getAddress()));
            if (format.isPresent()) {
                builder.setFormat(format);
            }
            final PbOptional<SndfileSubFormat> subFormat = SndfileSubFormat
                .fromString(store.getValue(Values.SUB_FORMAT.getAddress()));
            if (subFormat.isPresent()) {
                builder.setSubFormat(subFormat);
            }
            // An endian value found in the store is set as explicit. So a store written with
            // includeDefaults true restores to an explicit endian, not to the default state, and
            // the two restored objects are not equal.
            final PbOptional<SndfileEndian> endian = SndfileEndian
                .fromString(store.getValue(Values.ENDIAN.getAddress()));
            if (endian.isPresent()) {
                builder.setEndian(endian.get());
            }
            // getValueInt gives the typed integer; the enum-valued fields are parsed from strings
            // instead.
            final PbOptional<Integer> samplerate = store.getValueInt(Values.SAMPLERATE.getAddress());
            if (samplerate.isPresent()) {
                builder.setSamplerate(samplerate);
            }
            final PbOptional<Integer> channels = store.getValueInt(Values.CHANNELS.getAddress());
            if (channels.isPresent()) {
                builder.setChannels(channels);
            }

            return builder;
        }

        private ResName resName;
        /**
         * Empty and default initial values mean a Builder made from just a resource name builds
         * options with nothing else set.
         */
        private PbOptional<String> filename = PbOptional.empty();
        private PbOptional<SndfileFormat> format = PbOptional.empty();
        private PbOptional<SndfileSubFormat> subFormat = PbOptional.empty();
        private PbDefaultable<SndfileEndian> endian = PbDefaultable.getDefault();
        private PbOptional<Integer> samplerate = PbOptional.empty();
        private PbOptional<Integer> channels = PbOptional.empty();

        private Builder(final ResName resName) {
            super();
            PbArguments.checkNotNull(resName, "resName");

            this.resName = resName;
        }

        private Builder(final SoundfileOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");

            this.resName = source.resName;
            this.filename = source.filename;
            this.format = source.format;
            this.subFormat = source.subFormat;
            this.endian = source.endian;
            this.samplerate = source.samplerate;
            this.channels = source.channels;
        }

        public ResName getResName() {
            return this.resName;
        }

        public Builder setResName(final ResName resName) {
            PbArguments.checkNotNull(resName, "resName");

            this.resName = resName;
            return this;
        }

        public PbOptional<String> getFilename() {
            return this.filename;
        }

        public Builder setFilename(final PbOptional<String> filename) {
            PbArguments.checkNotNull(filename, "filename");

            this.filename = filename;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of. To clear a field, pass
         * PbOptional.empty() to the other overload.
         */
        public Builder setFilename(final String filename) {
            return setFilename(PbOptional.of(filename));
        }

        public PbOptional<SndfileFormat> getFormat() {
            return this.format;
        }

        public Builder setFormat(final PbOptional<SndfileFormat> format) {
            PbArguments.checkNotNull(format, "format");

            this.format = format;
            return this;
        }

        public Builder setFormat(final SndfileFormat format) {
            return setFormat(PbOptional.of(format));
        }

        public PbOptional<SndfileSubFormat> getSubFormat() {
            return this.subFormat;
        }

        public Builder setSubFormat(final PbOptional<SndfileSubFormat> subFormat) {
            PbArguments.checkNotNull(subFormat, "subFormat");

            this.subFormat = subFormat;
            return this;
        }

        public Builder setSubFormat(final SndfileSubFormat subFormat) {
            return setSubFormat(PbOptional.of(subFormat));
        }

        public PbDefaultable<SndfileEndian> getEndian() {
            return this.endian;
        }

        public Builder setEndian(final PbDefaultable<SndfileEndian> endian) {
            PbArguments.checkNotNull(endian, "endian");

            this.endian = endian;
            return this;
        }

        /**
         * Wraps the value as an explicit endian, so it is stored even with includeDefaults false,
         * even if it matches the library default.
         */
        public Builder setEndian(final SndfileEndian endian) {
            return setEndian(PbDefaultable.of(endian));
        }

        public PbOptional<Integer> getSamplerate() {
            return this.samplerate;
        }

        public Builder setSamplerate(final PbOptional<Integer> samplerate) {
            PbArguments.checkNotNull(samplerate, "samplerate");

            this.samplerate = samplerate;
            return this;
        }

        public Builder setSamplerate(final Integer samplerate) {
            return setSamplerate(PbOptional.of(samplerate));
        }

        public PbOptional<Integer> getChannels() {
            return this.channels;
        }

        public Builder setChannels(final PbOptional<Integer> channels) {
            PbArguments.checkNotNull(channels, "channels");

            this.channels = channels;
            return this;
        }

        public Builder setChannels(final Integer channels) {
            return setChannels(PbOptional.of(channels));
        }

        /**
         * Each call creates a new instance, so instances built before and after later setter calls
         * are independent.
         */
        public SoundfileOptions build() {
            return new SoundfileOptions(this);
        }

        /**
         * Builds a snapshot first, so the output reflects the builder's values at the moment of
         * the call.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance per call, so the hash is never cached here and follows the
            // builder's current values. A Builder used as a hash key changes its hash when its
            // values change.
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

            // Two builders are equal when the options they would build are equal, whatever their
            // history.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * These strings are the keys in the stored data. Both store and restore use them, so renaming
     * one stops restore from finding values written under the old key.
     */
    private enum Values implements PbStoreField {
        RES_NAME("resName"),
        FILENAME("filename"),
        SAMPLERATE("samplerate"),
        CHANNELS("channels"),
        FORMAT("format"),
        SUB_FORMAT("subFormat"),
        ENDIAN("endian");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address object is created once per constant, when the enum is initialised.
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
}
