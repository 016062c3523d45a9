/*
 * Describes one segment of a rewrite as seven optional parts: a prefix string, five unsigned
 * integer capture settings and a suffix string. Segments are immutable and are made only through
 * the nested Builder, which starts empty, copies an existing segment (newBuilder) or reads a
 * PbStore (restore). store writes only the parts that are present, under the names kept in the
 * Values enum, and restore sets only the parts it finds. The hash is computed lazily and cached;
 * equals uses cached hashes as a quick rejection before comparing all seven parts. The builder's
 * hashCode, equals and toString each build a fresh segment and delegate to it.
 */
package de.galberex.xzwo.tel.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelRewriteSegment {
    /**
     * Built from a fresh Builder, so every part is empty; isValidSegment is false for it.
     */
    private static final TelRewriteSegment DEFAULT_INSTANCE = new TelRewriteSegment(Builder.newInstance());

    public static TelRewriteSegment getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelRewriteSegment restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Absent parts are held as empty optionals, not null: the builder starts every part empty and
     * its setters pass each value through PbArguments.checkNotNull.
     */
    private final PbOptional<String> prefix;
    private final PbOptional<PbIntUnsigned> capture;
    private final PbOptional<PbIntUnsigned> captureDelLeading;
    private final PbOptional<PbIntUnsigned> captureDelTrailing;
    private final PbOptional<PbIntUnsigned> captureKeepLeading;
    private final PbOptional<PbIntUnsigned> captureKeepTrailing;
    private final PbOptional<String> suffix;

    /**
     * Cached hash, where 0 means not yet computed; a segment whose real hash is 0 simply
     * recomputes it on every call, which gives the same result.
     */
    private int hash;

    private TelRewriteSegment(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$

        this.prefix = builder.prefix;
        this.capture = builder.capture;
        this.captureDelLeading = builder.captureDelLeading;
        this.captureDelTrailing = builder.captureDelTrailing;
        this.captureKeepLeading = builder.captureKeepLeading;
        this.captureKeepTrailing = builder.captureKeepTrailing;
        this.suffix = builder.suffix;
    }

    public PbOptional<String> getPrefix() {
        return this.prefix;
    }

    public PbOptional<PbIntUnsigned> getCapture() {
        return this.capture;
    }

    public PbOptional<PbIntUnsigned> getCaptureDelLeading() {
        return this.captureDelLeading;
    }

    public PbOptional<PbIntUnsigned> getCaptureDelTrailing() {
        return this.captureDelTrailing;
    }

    public PbOptional<PbIntUnsigned> getCaptureKeepLeading() {
        return this.captureKeepLeading;
    }

    public PbOptional<PbIntUnsigned> getCaptureKeepTrailing() {
        return this.captureKeepTrailing;
    }

    public PbOptional<String> getSuffix() {
        return this.suffix;
    }

    /**
     * True when at least one part carries content. Prefix and suffix count only when present and
     * non-empty, while the capture parts count just by being present, whatever their value. For
     * example, a segment with only prefix "" is not valid, but one with only capture 0 is.
     */
    public boolean isValidSegment() {

        if (this.prefix.isPresent() && !this.prefix.get().isEmpty()) {
            return true;
        }
        if (this.capture.isPresent()) {
            return true;
        }
        if (this.captureDelLeading.isPresent()) {
            return true;
        }
        if (this.captureDelTrailing.isPresent()) {
            return true;
        }
        if (this.captureKeepLeading.isPresent()) {
            return true;
        }
        if (this.captureKeepTrailing.isPresent()) {
            return true;
        }
        if (this.suffix.isPresent() && !this.suffix.get().isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Only present parts are written, so an absent part leaves no entry and restore later leaves
     * it empty. An empty but present prefix or suffix is still written.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.prefix.isPresent()) {
            storeBuilder.setValue(Values.PREFIX.getAddress(), this.prefix.get());
        }
        if (this.capture.isPresent()) {
            // Unsigned values are stored through intValue(), and restore reads them back through
            // getValueInt and PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.CAPTURE.getAddress(), this.capture.get().intValue());
        }
        if (this.captureDelLeading.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE_DEL_LEADING.getAddress(), this.captureDelLeading.get().intValue());
        }
        if (this.captureDelTrailing.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE_DEL_TRAILING.getAddress(), this.captureDelTrailing.get().intValue());
        }
        if (this.captureKeepLeading.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE_KEEP_LEADING.getAddress(), this.captureKeepLeading.get().intValue());
        }
        if (this.captureKeepTrailing.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE_KEEP_TRAILING.getAddress(), this.captureKeepTrailing.get().intValue());
        }
        if (this.suffix.isPresent()) {
            storeBuilder.setValue(Values.SUFFIX.getAddress(), this.suffix.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cached value once into a local, so the method returns a single consistent
        // result.
        int result = this.hash;

        // The standard 31-multiplier combination over all seven parts in field order, e.g.
        // starting from 1, the first step gives 31 * 1 + prefix.hashCode().
        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + this.prefix.hashCode();
            result = prime * result + this.capture.hashCode();
            result = prime * result + this.captureDelLeading.hashCode();
            result = prime * result + this.captureDelTrailing.hashCode();
            result = prime * result + this.captureKeepLeading.hashCode();
            result = prime * result + this.captureKeepTrailing.hashCode();
            result = prime * result + this.suffix.hashCode();

            // Stored only after the full computation, so the cache never holds a partial value.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        //@formatter:off
        if (this == obj) return true;
        if (! (obj instanceof TelRewriteSegment)) return false;

        final TelRewriteSegment other = (TelRewriteSegment) obj;

        // Equal segments always have equal hashes, so two computed hashes that differ prove
        // inequality; if either hash is still 0 the check is skipped and the fields decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;

        // Compares parts through PbOptional.equals, so an empty part and a present empty string
        // count as different.
        if (!this.prefix.equals(other.prefix)) return false;
        if (!this.capture.equals(other.capture)) return false;
        if (!this.captureDelLeading.equals(other.captureDelLeading)) return false;
        if (!this.captureDelTrailing.equals(other.captureDelTrailing)) return false;
        if (!this.captureKeepLeading.equals(other.captureKeepLeading)) return false;
        if (!this.captureKeepTrailing.equals(other.captureKeepTrailing)) return false;
        if (!this.suffix.equals(other.suffix)) return false;

        return true;
        //@formatter:on
    }

    @Override
    public String toString() {
        // Renders the store form, so absent parts do not appear in the text.
        return store().toString();
    }

    /**
     * Maps each part to its name in the store; renaming a string changes the stored format, and
     * stores written with the old name would no longer restore that part.
     */
    private enum Values implements PbStoreField {
        PREFIX("prefix"), //$NON-NLS-1$

        CAPTURE("capture"), //$NON-NLS-1$
        CAPTURE_DEL_LEADING("captureDelLeading"), //$NON-NLS-1$
        CAPTURE_DEL_TRAILING("captureDelTrailing"), //$NON-NLS-1$
        CAPTURE_KEEP_LEADING("captureKeepLeading"), //$NON-NLS-1$
        CAPTURE_KEEP_TRAILING("captureKeepTrailing"), //$NON-NLS-1$

        SUFFIX("suffix"); //$NON-NLS-1$

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$

            // Each constant builds its address once, when the enum is initialised, and store and
            // restore share it.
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

        public static Builder copyOf(final TelRewriteSegment source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and sets a part only when the store yields a present value,
         * so missing entries keep the default empty part.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

            final Builder builder = newInstance();

            final PbOptional<String> prefix = store.getValue(Values.PREFIX.getAddress());

            if (prefix.isPresent()) {
                builder.setPrefix(prefix);
            }

            // The presence of the optional returned by fromInt decides whether capture is set.
            final PbOptional<PbIntUnsigned> capture =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE.getAddress()));

            if (capture.isPresent()) {
                builder.setCapture(capture);
            }

            final PbOptional<PbIntUnsigned> captureDelLeading =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE_DEL_LEADING.getAddress()));

            if (captureDelLeading.isPresent()) {
                builder.setCaptureDelLeading(captureDelLeading);
            }

            final PbOptional<PbIntUnsigned> captureDelTrailing =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE_DEL_TRAILING.getAddress()));

            if (captureDelTrailing.isPresent()) {
                builder.setCaptureDelTrailing(captureDelTrailing);
            }

            final PbOptional<PbIntUnsigned> captureKeepLeading =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE_KEEP_LEADING.getAddress()));

            if (captureKeepLeading.isPresent()) {
                builder.setCaptureKeepLeading(captureKeepLeading);
            }

            final PbOptional<PbIntUnsigned> captureKeepTrailing =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE_KEEP_TRAILING.getAddress()));

            if (captureKeepTrailing.isPresent()) {
                builder.setCaptureKeepTrailing(captureKeepTrailing);
            }

            final PbOptional<String> suffix = store.getValue(Values.SUFFIX.getAddress());

            if (suffix.isPresent()) {
                builder.setSuffix(suffix);
            }

            return builder;
        }

        /**
         * Mutable working values that build() hands to a new segment; each starts as an empty
         * optional.
         */
        private PbOptional<String> prefix;
        private PbOptional<PbIntUnsigned> capture;
        private PbOptional<PbIntUnsigned> captureDelLeading;
        private PbOptional<PbIntUnsigned> captureDelTrailing;
        private PbOptional<PbIntUnsigned> captureKeepLeading;
        private PbOptional<PbIntUnsigned> captureKeepTrailing;
        private PbOptional<String> suffix;

        private Builder() {
            super();

            this.prefix = PbOptional.empty();
            this.capture = PbOptional.empty();
            this.captureDelLeading = PbOptional.empty();
            this.captureDelTrailing = PbOptional.empty();
            this.captureKeepLeading = PbOptional.empty();
            this.captureKeepTrailing = PbOptional.empty();
            this.suffix = PbOptional.empty();
        }

        /**
         * Takes the source's seven values as they are, so an unchanged builder builds a segment
         * equal to the source.
         */
        private Builder(final TelRewriteSegment source) {
            super();
            PbArguments.checkNotNull(source, "source"); //$NON-NLS-1$

            this.prefix = source.prefix;
            this.capture = source.capture;
            this.captureDelLeading = source.captureDelLeading;
            this.captureDelTrailing = source.captureDelTrailing;
            this.captureKeepLeading = source.captureKeepLeading;
            this.captureKeepTrailing = source.captureKeepTrailing;
            this.suffix = source.suffix;
        }

        public PbOptional<String> getPrefix() {
            return this.prefix;
        }

        public Builder setPrefix(final PbOptional<String> prefix) {
            PbArguments.checkNotNull(prefix, "prefix"); //$NON-NLS-1$

            this.prefix = prefix;

            return this;
        }

        /**
         * Always marks the part present; to clear it, pass PbOptional.empty() to the PbOptional
         * overload.
         */
        public Builder setPrefix(final String prefix) {
            return setPrefix(PbOptional.of(prefix));
        }

        public PbOptional<PbIntUnsigned> getCapture() {
            return this.capture;
        }

        public Builder setCapture(final PbOptional<PbIntUnsigned> capture) {
            PbArguments.checkNotNull(capture, "capture"); //$NON-NLS-1$

            this.capture = capture;

            return this;
        }

        public Builder setCapture(final PbIntUnsigned capture) {
            return setCapture(PbOptional.of(capture));
        }

        /**
         * The int overload converts through PbIntUnsigned.valueOf and then takes the PbIntUnsigned
         * path.
         */
        public Builder setCapture(final int capture) {
            return setCapture(PbIntUnsigned.valueOf(capture));
        }

        public PbOptional<PbIntUnsigned> getCaptureDelLeading() {
            return this.captureDelLeading;
        }

        public Builder setCaptureDelLeading(final PbOptional<PbIntUnsigned> captureDelLeading) {
            PbArguments.checkNotNull(captureDelLeading, "captureDelLeading"); //$NON-NLS-1$

            this.captureDelLeading = captureDelLeading;

            return this;
        }

        public Builder setCaptureDelLeading(final PbIntUnsigned captureDelLeading) {
            return setCaptureDelLeading(PbOptional.of(captureDelLeading));
        }

        public Builder setCaptureDelLeading(final int captureDelLeading) {
            return setCaptureDelLeading(PbIntUnsigned.valueOf(captureDelLeading));
        }

        public PbOptional<PbIntUnsigned> getCaptureDelTrailing() {
            return this.captureDelTrailing;
        }

        public Builder setCaptureDelTrailing(final PbOptional<PbIntUnsigned> captureDelTrailing) {
            PbArguments.checkNotNull(captureDelTrailing, "captureDelTrailing"); //$NON-NLS-1$

            this.captureDelTrailing = captureDelTrailing;

            return this;
        }

        public Builder setCaptureDelTrailing(final PbIntUnsigned captureDelTrailing) {
            return setCaptureDelTrailing(PbOptional.of(captureDelTrailing));
        }

        public Builder setCaptureDelTrailing(final int captureDelTrailing) {
            return setCaptureDelTrailing(PbIntUnsigned.valueOf(captureDelTrailing));
        }

        public PbOptional<PbIntUnsigned> getCaptureKeepLeading() {
            return this.captureKeepLeading;
        }

        public Builder setCaptureKeepLeading(final PbOptional<PbIntUnsigned> captureKeepLeading) {
            PbArguments.checkNotNull(captureKeepLeading, "captureKeepLeading"); //$NON-NLS-1$

            this.captureKeepLeading = captureKeepLeading;

            return this;
        }

        public Builder setCaptureKeepLeading(final PbIntUnsigned captureKeepLeading) {
            return setCaptureKeepLeading(PbOptional.of(captureKeepLeading));
        }

        public Builder setCaptureKeepLeading(final int captureKeepLeading) {
            return setCaptureKeepLeading(PbIntUnsigned.valueOf(captureKeepLeading));
        }

        public PbOptional<PbIntUnsigned> getCaptureKeepTrailing() {
            return this.captureKeepTrailing;
        }

        public Builder setCaptureKeepTrailing(final PbOptional<PbIntUnsigned> captureKeepTrailing) {
            PbArguments.checkNotNull(captureKeepTrailing, "captureKeepTrailing"); //$NON-NLS-1$

            this.captureKeepTrailing = captureKeepTrailing;

            return this;
        }

        public Builder setCaptureKeepTrailing(final PbIntUnsigned captureKeepTrailing) {
            return setCaptureKeepTrailing(PbOptional.of(captureKeepTrailing));
        }

        public Builder setCaptureKeepTrailing(final int captureKeepTrailing) {
            return setCaptureKeepTrailing(PbIntUnsigned.valueOf(captureKeepTrailing));
        }

        public PbOptional<String> getSuffix() {
            return this.suffix;
        }

        public Builder setSuffix(final PbOptional<String> suffix) {
            PbArguments.checkNotNull(suffix, "suffix"); //$NON-NLS-1$

            this.suffix = suffix;

            return this;
        }

        public Builder setSuffix(final String suffix) {
            return setSuffix(PbOptional.of(suffix));
        }

        /**
         * Each call creates a new segment from the current values; later setter calls replace the
         * builder's fields only and leave earlier built segments unchanged.
         */
        public TelRewriteSegment build() {
            return new TelRewriteSegment(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a segment on every call, so the hash follows the builder's current values and
            // changes when a setter is called; a builder changed while used as a hash key would be
            // lost.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            //@formatter:off
            if (this == obj) return true;
            if (! (obj instanceof Builder)) return false;
            
            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the segments they would build are equal.
            return build().equals(other.build());
            //@formatter:on
        }

        @Override
        public String toString() {
            // Shows the store form of the segment the builder would build now.
            return build().toString();
        }
    }
}
