/*
 * Holds the settings for one sound-file conversion as an immutable value. The settings are
 * optional source and destination file options plus a source quality setting that may be left at
 * its default. Instances are made only through the nested Builder: fresh, copied from an existing
 * value, or restored from a PbStore. store writes the same keys that restore reads, so the two
 * must stay in step. Equality and the lazily cached hash cover all three settings, and the Builder
 * hands its hashCode, equals and toString to a freshly built snapshot.
 */
package de.galberex.xzwo.maint.sndfile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.dsp.DspSourceQuality;
import de.galberex.xzwo.sndfile.SndfileOptions;

public class MaintSndfileConvertOptions {

    /**
     * Built from an empty builder, so it has no source, no destination and default quality. It is
     * created before QUALITY_DEFAULT is assigned during class initialisation, so the constructor
     * must not read QUALITY_DEFAULT or it would see null.
     */
    private static final MaintSndfileConvertOptions DEFAULT_INSTANCE = new MaintSndfileConvertOptions(Builder.newInstance());

    /**
     * Written for quality only when quality is left at default and the caller asks store to
     * include defaults. restore never uses it, so a missing key stays default rather than becoming
     * this value.
     */
    private static final DspSourceQuality QUALITY_DEFAULT = DspSourceQuality.HIGHEST;

    public static MaintSndfileConvertOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DspSourceQuality getQualityDefault() {
        return QUALITY_DEFAULT;
    }

    /**
     * Same as Builder.restore followed by build; keys absent from the store leave the matching
     * setting empty or default.
     */
    public static MaintSndfileConvertOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<SndfileOptions> source;

    private final PbOptional<SndfileOptions> destination;

    private final PbDefaultable<DspSourceQuality> quality;

    /**
     * Lazily computed hashCode, where 0 means not yet computed, so a hash that truly works out to
     * 0 is recomputed on every call.
     */
    private int hash;

    private MaintSndfileConvertOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.source = builder.source;
        this.destination = builder.destination;
        this.quality = builder.quality;
    }

    public PbOptional<SndfileOptions> getSource() {
        return source;
    }

    public PbOptional<SndfileOptions> getDestination() {
        return destination;
    }

    public PbDefaultable<DspSourceQuality> getQuality() {
        return quality;
    }

    /**
     * Nested options are written as sub-stores under their own keys only when present, and
     * includeDefaults is passed down to them unchanged.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (source.isPresent()) {
            storeBuilder.setStore(Stores.SOURCE.getAddress(), source.get().store(includeDefaults));
        }
        if (destination.isPresent()) {
            storeBuilder.setStore(Stores.DESTINATION.getAddress(), destination.get().store(includeDefaults));
        }
        // Quality is skipped when left at default unless defaults are requested. In that case it
        // is written as QUALITY_DEFAULT, so a store made with includeDefaults true always carries
        // a quality key.
        if (!quality.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SRC_QUALITY.getAddress(), quality.orDefault(getQualityDefault()));
        }
        return storeBuilder.build();
    }

    /**
     * Starts a Builder holding this value's current settings, so changes produce a new value and
     * this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed once and kept in hash as 31*(31*(31*1 + h(source)) + h(destination)) +
        // h(quality), using each wrapper's own hashCode.
        int hashCode = hash;
        if (hashCode == 0) {
            final int prime = 31;
            hashCode = 1;
            hashCode = prime * hashCode + source.hashCode();
            hashCode = prime * hashCode + destination.hashCode();
            hashCode = prime * hashCode + quality.hashCode();
            hash = hashCode;
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MaintSndfileConvertOptions)) {
            return false;
        }
        final MaintSndfileConvertOptions other = (MaintSndfileConvertOptions) obj;
        // Cached hashes are compared only when both have been computed; a mismatch proves
        // inequality without touching the fields, while a match still falls through to the full
        // check.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!(source.equals(other.source))) {
            return false;
        }
        if (!(destination.equals(other.destination))) {
            return false;
        }
        if (!(quality.equals(other.quality))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text shows only the options that are present and a quality
        // that is not left at default.
        return store(false).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MaintSndfileConvertOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key on its own. A missing sub-store leaves that option empty. A quality value
         * that is absent or not recognised by DspSourceQuality.fromString leaves quality at
         * default instead of failing.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            final PbOptional<PbStore> sourceStore = store.getStore(Stores.SOURCE.getAddress());
            if (sourceStore.isPresent()) {
                builder.setSource(SndfileOptions.restore(sourceStore.get()));
            }

            final PbOptional<PbStore> destinationStore = store.getStore(Stores.DESTINATION.getAddress());
            if (destinationStore.isPresent()) {
                builder.setDestination(SndfileOptions.restore(destinationStore.get()));
            }

            final PbOptional<DspSourceQuality> quality = DspSourceQuality.fromString(store.getValue(Values.SRC_QUALITY.getAddress()));
            if (quality.isPresent()) {
                builder.setQuality(quality.get());
            }

            return builder;
        }

        private PbOptional<SndfileOptions> source = PbOptional.empty();

        private PbOptional<SndfileOptions> destination = PbOptional.empty();

        private PbDefaultable<DspSourceQuality> quality = PbDefaultable.getDefault();

        private Builder() {
        }

        /**
         * Copies the three references from an existing value; a later setter replaces a reference
         * rather than changing the one shared with that value.
         */
        private Builder(MaintSndfileConvertOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.source = source.source;
            this.destination = source.destination;
            this.quality = source.quality;
        }

        public PbOptional<SndfileOptions> getSource() {
            return source;
        }

        /**
         * Rejects a null wrapper, so to clear the source pass PbOptional.empty() rather than null;
         * the same holds for setDestination.
         */
        public Builder setSource(PbOptional<SndfileOptions> source) {
            PbArguments.checkNotNull(source, "source");
            this.source = source;
            return this;
        }

        public Builder setSource(SndfileOptions source) {
            return setSource(PbOptional.of(source));
        }

        public PbOptional<SndfileOptions> getDestination() {
            return destination;
        }

        public Builder setDestination(PbOptional<SndfileOptions> destination) {
            PbArguments.checkNotNull(destination, "destination");
            this.destination = destination;
            return this;
        }

        public Builder setDestination(SndfileOptions destination) {
            return setDestination(PbOptional.of(destination));
        }

        public PbDefaultable<DspSourceQuality> getQuality() {
            return quality;
        }

        public Builder setQuality(PbDefaultable<DspSourceQuality> quality) {
            PbArguments.checkNotNull(quality, "quality");
            this.quality = quality;
            return this;
        }

        public Builder setQuality(DspSourceQuality quality) {
            return setQuality(PbDefaultable.of(quality));
        }

        public MaintSndfileConvertOptions build() {
            return new MaintSndfileConvertOptions(this);
        }

        /**
         * Builds a snapshot and stores it, so the output matches what build would produce at this
         * moment.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a new value on each call and computes its hash afresh; since the builder can
         * still change, nothing is cached here.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the values they would build now are equal, and the
            // answer can change after either builder is modified.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys of the nested option stores. Each string is the key written to and read from a PbStore,
     * so renaming one leaves restore unable to find that option in stores written with the old
     * key.
     */
    private static enum Stores implements PbStoreField {
        SOURCE("source"),
        DESTINATION("destination");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys of plain values; srcQuality holds the quality written by store and parsed by restore.
     */
    private static enum Values implements PbStoreField {
        SRC_QUALITY("srcQuality");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
