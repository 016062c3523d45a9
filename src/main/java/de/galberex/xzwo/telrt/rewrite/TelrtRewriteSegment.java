/*
 * Holds one immutable rewrite segment: an optional prefix, a capture source that is always set,
 * five optional unsigned capture values and an optional suffix. Instances come only from the
 * nested Builder. Its private constructors start either from fixed defaults or from an existing
 * segment, and build() hands the builder to the private constructor, which copies its eight
 * fields. store() writes the segment into a PbStore under the addresses of the Values enum, and
 * Builder.restore reads those same addresses back onto a default builder. toJson uses the same
 * names as keys, and equality and the lazily cached hash cover all eight fields.
 */
package de.galberex.xzwo.telrt.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;

/**
 * Rewrite segment (immutable).
 */
public final class TelrtRewriteSegment
{

    // ================================================================================================================
    // Default instance
    // ================================================================================================================

    /**
     * Default instance.
     */
    private final static TelrtRewriteSegment DEFAULT_INSTANCE =
            Builder.newInstance().build();

    /**
     * Default instance.
     */
    public static TelrtRewriteSegment getDefaultInstance()
    {
        // Shared instance built from the Builder defaults, with every optional empty and capture
        // source DESTINATION. Sharing it works because the segment has no setters.
        return DEFAULT_INSTANCE;
    }

    // ================================================================================================================
    // Restore
    // ================================================================================================================

    /**
     * Restores an instance from the given store.
     *
     * @param store the store.
     * @return the instance.
     */
    public static TelrtRewriteSegment restore(PbStore store)
    {
        // Delegates to Builder.restore, so any field missing from the store keeps its builder
        // default instead of causing a failure.
        return Builder.restore(store).build();
    }

    // ================================================================================================================
    // Construction
    // ================================================================================================================

    private final PbOptional<String> prefix;
    /**
     * The only field without an optional wrapper. The builder defaults it to DESTINATION and its
     * setter rejects null, so store(), hashCode() and equals() use it without a presence check.
     */
    private final TelrtRewriteCaptureSource captureSource;
    /**
     * Capture values are held as PbIntUnsigned and turned into plain ints with intValue() only
     * when written to a store or to JSON.
     */
    private final PbOptional<PbIntUnsigned> capture;
    private final PbOptional<PbIntUnsigned> captureDelLeading;
    private final PbOptional<PbIntUnsigned> captureDelTrailing;
    private final PbOptional<PbIntUnsigned> captureKeepLeading;
    private final PbOptional<PbIntUnsigned> captureKeepTrailing;
    private final PbOptional<String> suffix;

    /**
     * Constructs an instance.
     *
     * @param builder the builder.
     */
    private TelrtRewriteSegment(
            final Builder builder)
    {
        // Fields are read from the builder once, here, so later setter calls on that builder do
        // not reach this segment.
        PbArguments.checkNotNull(builder, "builder");

        this.prefix = builder.prefix;
        this.captureSource = builder.captureSource;
        this.capture = builder.capture;
        this.captureDelLeading = builder.captureDelLeading;
        this.captureDelTrailing = builder.captureDelTrailing;
        this.captureKeepLeading = builder.captureKeepLeading;
        this.captureKeepTrailing = builder.captureKeepTrailing;
        this.suffix = builder.suffix;
    }

    // ================================================================================================================
    // Attributes
    // ================================================================================================================

    /**
     * Returns the prefix.
     */
    public PbOptional<String> getPrefix()
    {
        // Returns the held optional itself; to change a value, go through newBuilder() and build a
        // new segment.
        return prefix;
    }

    /**
     * Returns the capture source.
     */
    public TelrtRewriteCaptureSource getCaptureSource()
    {
        // Never null, since both the builder default and the builder setter guarantee a value.
        return captureSource;
    }

    /**
     * Returns the capture.
     */
    public PbOptional<PbIntUnsigned> getCapture()
    {
        return capture;
    }

    /**
     * Returns the capture delete leading.
     */
    public PbOptional<PbIntUnsigned> getCaptureDelLeading()
    {
        return captureDelLeading;
    }

    /**
     * Returns the capture delete trailing.
     */
    public PbOptional<PbIntUnsigned> getCaptureDelTrailing()
    {
        return captureDelTrailing;
    }

    /**
     * Returns the capture keep leading.
     */
    public PbOptional<PbIntUnsigned> getCaptureKeepLeading()
    {
        return captureKeepLeading;
    }

    /**
     * Returns the capture keep trailing.
     */
    public PbOptional<PbIntUnsigned> getCaptureKeepTrailing()
    {
        return captureKeepTrailing;
    }

    /**
     * Returns the suffix.
     */
    public PbOptional<String> getSuffix()
    {
        return suffix;
    }

    // ================================================================================================================
    // Store/JSON
    // ================================================================================================================

    /**
     * Returns an equivalent store.
     */
    public PbStore store()
    {
        // A fresh store builder is made per call and nothing is cached, so toString(), which goes
        // through here, rebuilds the store each time.
        final PbStore.Builder storeBuilder =
                PbStore.Builder.newInstance();

        // Absent optionals are skipped rather than written as empty entries, so restore finds no
        // value at that address and keeps the builder default.
        if (prefix.isPresent()) {
            storeBuilder.setValue(Values.PREFIX.getAddress(), prefix.get());
        }
        // Written unconditionally because it is always set; restore turns the stored value back
        // into the enum through TelrtRewriteCaptureSource.fromString.
        storeBuilder.setValue(Values.CAPTURE_SOURCE.getAddress(), captureSource);
        if (capture.isPresent()) {
            // Stored as a plain int via intValue(); restore converts it back with
            // PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.CAPTURE.getAddress(), capture.get().intValue());
        }
        if (captureDelLeading.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE_DEL_LEADING.getAddress(), captureDelLeading.get().intValue());
        }
        if (captureDelTrailing.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE_DEL_TRAILING.getAddress(), captureDelTrailing.get().intValue());
        }
        if (captureKeepLeading.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE_KEEP_LEADING.getAddress(), captureKeepLeading.get().intValue());
        }
        if (captureKeepTrailing.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE_KEEP_TRAILING.getAddress(), captureKeepTrailing.get().intValue());
        }
        if (suffix.isPresent()) {
            storeBuilder.setValue(Values.SUFFIX.getAddress(), suffix.get());
        }

        return storeBuilder.build();
    }

    /**
     * Returns an equivalent JSON object.
     */
    public JsonObject toJson()
    {
        // Builds a JSON object keyed by the Values names, again putting only the optionals that
        // are present.
        final JsonObject.Builder jsonBuilder =
                JsonObject.Builder.newInstance();

        if (prefix.isPresent()) {
            jsonBuilder.putString(Values.PREFIX.toString(), prefix.get());
        }
        if (capture.isPresent()) {
            jsonBuilder.putInt(Values.CAPTURE.toString(), capture.get().intValue());
        }
        if (captureDelLeading.isPresent()) {
            jsonBuilder.putInt(Values.CAPTURE_DEL_LEADING.toString(), captureDelLeading.get().intValue());
        }
        if (captureDelTrailing.isPresent()) {
            jsonBuilder.putInt(Values.CAPTURE_DEL_TRAILING.toString(), captureDelTrailing.get().intValue());
        }
        if (captureKeepLeading.isPresent()) {
            jsonBuilder.putInt(Values.CAPTURE_KEEP_LEADING.toString(), captureKeepLeading.get().intValue());
        }
        if (captureKeepTrailing.isPresent()) {
            jsonBuilder.putInt(Values.CAPTURE_KEEP_TRAILING.toString(), captureKeepTrailing.get().intValue());
        }
        if (suffix.isPresent()) {
            jsonBuilder.putString(Values.SUFFIX.toString(), suffix.get());
        }

        // The capture source has no entry here, unlike in store(), so a segment whose optionals
        // are all empty yields an empty object.
        return jsonBuilder.build();
    }

    // ================================================================================================================
    // Builder
    // ================================================================================================================

    /**
     * Returns a new equivalent builder.
     */
    public Builder newBuilder()
    {
        // Builder.copyOf starts from this segment's field values, so changing and building the
        // returned builder yields a new segment and leaves this one as it is.
        return Builder.copyOf(this);
    }

    // ================================================================================================================
    // Hashable
    // ================================================================================================================

    private int hash;

    @Override
    public int hashCode()
    {
        // The hash is computed lazily and cached in the non-final field hash, where 0 means not
        // yet computed. A segment whose real hash is 0 therefore recomputes it on every call,
        // getting the same value each time.
        int result = hash;
        if (result == 0) {
            // Folds the eight fields in declaration order with multiplier 31, starting at 1. For
            // example, a prefix hashing to 5 gives 31*1+5 = 36, and a capture source hashing to h
            // then gives 31*36+h = 1116+h. Larger sums wrap around as Java int arithmetic does.
            final int prime = 31;
            result = 1;
            result = prime * result + prefix.hashCode();
            result = prime * result + captureSource.hashCode();
            result = prime * result + capture.hashCode();
            result = prime * result + captureDelLeading.hashCode();
            result = prime * result + captureDelTrailing.hashCode();
            result = prime * result + captureKeepLeading.hashCode();
            result = prime * result + captureKeepTrailing.hashCode();
            result = prime * result + suffix.hashCode();
            // Concurrent first calls may each compute the hash, but all fields are final, so each
            // stores the same value.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        // The class is final, so no subclass can make the comparison asymmetric.
        if (!(obj instanceof TelrtRewriteSegment)) {
            return false;
        }
        final TelrtRewriteSegment other = (TelrtRewriteSegment)obj;
        // Early reject: equal segments compute equal hashes from the same fields, so two cached
        // hashes that differ prove the segments are unequal. An uncached hash of 0 skips this test
        // and falls through to the field comparisons.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // Fields are compared in the same order hashCode folds them, and the first mismatch
        // returns false.
        if (!prefix.equals(other.prefix)) {
            return false;
        }
        if (!captureSource.equals(other.captureSource)) {
            return false;
        }
        if (!capture.equals(other.capture)) {
            return false;
        }
        if (!captureDelLeading.equals(other.captureDelLeading)) {
            return false;
        }
        if (!captureDelTrailing.equals(other.captureDelTrailing)) {
            return false;
        }
        if (!captureKeepLeading.equals(other.captureKeepLeading)) {
            return false;
        }
        if (!captureKeepTrailing.equals(other.captureKeepTrailing)) {
            return false;
        }
        if (!suffix.equals(other.suffix)) {
            return false;
        }
        return true;
    }

    // ================================================================================================================
    // Stringable
    // ================================================================================================================

    @Override
    public String toString()
    {
        // The text is the store's text, built anew per call, so it shows the capture source and
        // the present optionals but not the cached hash.
        return store().toString();
    }

    // ================================================================================================================
    // Values
    // ================================================================================================================

    /**
     * {@link TelrtRewriteSegment} values.
     */
    public enum Values
        implements PbStoreField
    {

        // ============================================================================================================
        // Values
        // ============================================================================================================

        PREFIX                          ("prefix"),
        CAPTURE_SOURCE                  ("captureSource"),
        CAPTURE                         ("capture"),
        CAPTURE_DEL_LEADING             ("captureDelLeading"),
        CAPTURE_DEL_TRAILING            ("captureDelTrailing"),
        CAPTURE_KEEP_LEADING            ("captureKeepLeading"),
        CAPTURE_KEEP_TRAILING           ("captureKeepTrailing"),
        SUFFIX                          ("suffix"),

        // ============================================================================================================
        ;
        // ============================================================================================================

        private final PbStoreAddress address;

        /**
         * Each constant's string is used twice: as its PbStoreAddress for store() and restore, and
         * through toString() as the JSON key. Renaming one changes both and stops restore from
         * finding values stored under the old name.
         */
        Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            // The address is built once per constant when the enum is initialised and is reused
            // for every store access.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

        @Override
        public String toString()
        {
            // toJson uses this string as the key, so JSON keys follow the address's text form.
            return address.toString();
        }

    }

    // ================================================================================================================
    // Builder
    // ================================================================================================================

    /**
     * {@link TelrtRewriteSegment} builder (mutable).
     */
    public static final class Builder
    {

        /**
         * Creates a new default instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates an instance as a copy of the given instance.
         */
        public static Builder copyOf(final TelrtRewriteSegment source)
        {
            // A null source is rejected by the private copy constructor.
            return new Builder(source);
        }

        /**
         * Restores an instance from the given store.
         *
         * @param store the store.
         * @return the instance.
         */
        public static Builder restore(final PbStore store)
        {
            // Fails at once on a null store, before any builder is created.
            PbArguments.checkNotNull(store, "store");

            /* ========================================================================================================
             * Restore
             * ========================================================================================================*/

            final Builder builder =
                    newInstance();

            /* prefix */
            {
                // Each field is read in its own block from its Values address and set only when
                // present. Absent values leave the newInstance() defaults in place, so a store
                // holding none of these values restores to a segment equal to
                // getDefaultInstance().
                final PbOptional<String> prefix = store.getValue(Values.PREFIX.getAddress());
                if (prefix.isPresent()) {
                    builder.setPrefix(prefix);
                }
            }

            /* captureSource */
            {
                // The stored value is mapped back to the enum by
                // TelrtRewriteCaptureSource.fromString; when that yields no value, the builder
                // keeps DESTINATION.
                final PbOptional<TelrtRewriteCaptureSource> captureSource =
                        TelrtRewriteCaptureSource.fromString(store.getValue(Values.CAPTURE_SOURCE.getAddress()));
                if (captureSource.isPresent()) {
                    builder.setCaptureSource(captureSource.get());
                }
            }

            /* capture */
            {
                // The int read from the store is wrapped back into PbIntUnsigned by fromInt, and
                // only a present result replaces the empty default. The four capture blocks below
                // follow the same pattern.
                final PbOptional<PbIntUnsigned> capture =
                        PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE.getAddress()));
                if (capture.isPresent()) {
                    builder.setCapture(capture);
                }
            }

            /* captureDelLeading */
            {
                final PbOptional<PbIntUnsigned> captureDelLeading =
                        PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE_DEL_LEADING.getAddress()));
                if (captureDelLeading.isPresent()) {
                    builder.setCaptureDelLeading(captureDelLeading);
                }
            }

            /* captureDelTrailing */
            {
                final PbOptional<PbIntUnsigned> captureDelTrailing =
                        PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE_DEL_TRAILING.getAddress()));
                if (captureDelTrailing.isPresent()) {
                    builder.setCaptureDelTrailing(captureDelTrailing);
                }
            }

            /* captureKeepLeading */
            {
                final PbOptional<PbIntUnsigned> captureKeepLeading =
                        PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE_KEEP_LEADING.getAddress()));
                if (captureKeepLeading.isPresent()) {
                    builder.setCaptureKeepLeading(captureKeepLeading);
                }
            }

            /* captureKeepTrailing */
            {
                final PbOptional<PbIntUnsigned> captureKeepTrailing =
                        PbIntUnsigned.fromInt(store.getValueInt(Values.CAPTURE_KEEP_TRAILING.getAddress()));
                if (captureKeepTrailing.isPresent()) {
                    builder.setCaptureKeepTrailing(captureKeepTrailing);
                }
            }

            /* suffix */
            {
                final PbOptional<String> suffix = store.getValue(Values.SUFFIX.getAddress());
                if (suffix.isPresent()) {
                    builder.setSuffix(suffix);
                }
            }

            // Returned unbuilt so callers can adjust fields before calling build().
            return builder;
        }

        // ================================================================================================================
        // Construction
        // ================================================================================================================

        private PbOptional<String> prefix;
        /**
         * Mutable counterparts of the segment's fields; the segment constructor copies whatever
         * they hold when build() runs.
         */
        private TelrtRewriteCaptureSource captureSource;
        private PbOptional<PbIntUnsigned> capture;
        private PbOptional<PbIntUnsigned> captureDelLeading;
        private PbOptional<PbIntUnsigned> captureDelTrailing;
        private PbOptional<PbIntUnsigned> captureKeepLeading;
        private PbOptional<PbIntUnsigned> captureKeepTrailing;
        private PbOptional<String> suffix;

        /**
         * Constructs an instance.
         */
        private Builder()
        {
            // Defaults are every optional empty and the capture source DESTINATION. This state
            // backs getDefaultInstance() and is the starting point of restore().
            this.prefix = PbOptional.empty();
            this.captureSource = TelrtRewriteCaptureSource.DESTINATION;
            this.capture = PbOptional.empty();
            this.captureDelLeading = PbOptional.empty();
            this.captureDelTrailing = PbOptional.empty();
            this.captureKeepLeading = PbOptional.empty();
            this.captureKeepTrailing = PbOptional.empty();
            this.suffix = PbOptional.empty();
        }

        /**
         * Constructs an instance as a copy of the given instance.
         */
        private Builder(final TelrtRewriteSegment source)
        {
            PbArguments.checkNotNull(source, "source");

            // Copies references only. Setters later assign a new reference to the builder field
            // and leave the source segment's field unchanged.
            this.prefix = source.prefix;
            this.captureSource = source.captureSource;
            this.capture = source.capture;
            this.captureDelLeading = source.captureDelLeading;
            this.captureDelTrailing = source.captureDelTrailing;
            this.captureKeepLeading = source.captureKeepLeading;
            this.captureKeepTrailing = source.captureKeepTrailing;
            this.suffix = source.suffix;
        }

        // ================================================================================================================
        // Attributes
        // ================================================================================================================

        /**
         * Returns the prefix.
         */
        public PbOptional<String> getPrefix()
        {
            // Reflects the latest setter call, or otherwise the default or copied value.
            return prefix;
        }

        /**
         * Sets the prefix.
         */
        public Builder setPrefix(final PbOptional<String> prefix)
        {
            // Null is rejected; to clear the prefix, pass an empty optional instead.
            PbArguments.checkNotNull(prefix, "prefix");

            this.prefix = prefix;
            // Returns this builder so setter calls can be chained.
            return this;
        }

        /**
         * Sets the prefix.
         */
        public Builder selPrefix(final String prefix)
        {
            // Wraps the plain string with PbOptional.of and passes it through setPrefix, so it
            // shares that method's null check on the optional.
            return setPrefix(PbOptional.of(prefix));
        }

        /**
         * Returns the capture source.
         */
        public TelrtRewriteCaptureSource getCaptureSource()
        {
            return captureSource;
        }

        /**
         * Sets the capture source.
         */
        public Builder setCaptureSource(final TelrtRewriteCaptureSource captureSource)
        {
            // Null is rejected, which keeps the segment's capture source always set.
            PbArguments.checkNotNull(captureSource, "captureSource");

            this.captureSource = captureSource;
            return this;
        }

        /**
         * Returns the capture.
         */
        public PbOptional<PbIntUnsigned> getCapture()
        {
            return capture;
        }

        /**
         * Sets the capture.
         */
        public Builder setCapture(final PbOptional<PbIntUnsigned> capture)
        {
            PbArguments.checkNotNull(capture, "capture");

            // The int and PbIntUnsigned overloads both funnel into this method, so the null check
            // on the optional lives only here; pass an empty optional to clear the capture.
            this.capture = capture;
            return this;
        }

        /**
         * Sets the capture from a {@link PbIntUnsigned}.
         */
        public Builder setCapture(final PbIntUnsigned capture)
        {
            return setCapture(PbOptional.of(capture));
        }

        /**
         * Sets the capture from a value.
         *
         * @see PbIntUnsigned
         */
        public Builder setCapture(final int capture)
        {
            // The int is converted by PbIntUnsigned.valueOf before being wrapped. Each capture
            // setter below uses the same chain of int to PbIntUnsigned to optional.
            return setCapture(PbIntUnsigned.valueOf(capture));
        }

        /**
         * Returns the capture delete leading.
         */
        public PbOptional<PbIntUnsigned> getCaptureDelLeading()
        {
            return captureDelLeading;
        }

        /**
         * Sets the capture delete leading.
         */
        public Builder setCaptureDelLeading(final PbOptional<PbIntUnsigned> captureDelLeading)
        {
            PbArguments.checkNotNull(captureDelLeading, "captureDelLeading");

            this.captureDelLeading = captureDelLeading;
            return this;
        }

        /**
         * Sets the capture delete leading from a {@link PbIntUnsigned}.
         */
        public Builder setCaptureDelLeading(final PbIntUnsigned captureDelLeading)
        {
            return setCaptureDelLeading(PbOptional.of(captureDelLeading));
        }

        /**
         * Sets the capture delete leading from a value.
         *
         * @see PbIntUnsigned
         */
        public Builder setCaptureDelLeading(final int captureDelLeading)
        {
            return setCaptureDelLeading(PbIntUnsigned.valueOf(captureDelLeading));
        }

        /**
         * Returns the capture delete trailing.
         */
        public PbOptional<PbIntUnsigned> getCaptureDelTrailing()
        {
            return captureDelTrailing;
        }

        /**
         * Sets the capture delete trailing.
         */
        public Builder setCaptureDelTrailing(final PbOptional<PbIntUnsigned> captureDelTrailing)
        {
            PbArguments.checkNotNull(captureDelTrailing, "captureDelTrailing");

            this.captureDelTrailing = captureDelTrailing;
            return this;
        }

        /**
         * Sets the capture delete trailing from a {@link PbIntUnsigned}.
         */
        public Builder setCaptureDelTrailing(final PbIntUnsigned captureDelTrailing)
        {
            return setCaptureDelTrailing(PbOptional.of(captureDelTrailing));
        }

        /**
         * Sets the capture delete trailing from a value.
         *
         * @see PbIntUnsigned
         */
        public Builder setCaptureDelTrailing(final int captureDelTrailing)
        {
            return setCaptureDelTrailing(PbIntUnsigned.valueOf(captureDelTrailing));
        }

        /**
         * Returns the capture keep leading.
         */
        public PbOptional<PbIntUnsigned> getCaptureKeepLeading()
        {
            return captureKeepLeading;
        }

        /**
         * Sets the capture keep leading.
         */
        public Builder setCaptureKeepLeading(final PbOptional<PbIntUnsigned> captureKeepLeading)
        {
            PbArguments.checkNotNull(captureKeepLeading, "captureKeepLeading");

            this.captureKeepLeading = captureKeepLeading;
            return this;
        }

        /**
         * Sets the capture keep leading from a {@link PbIntUnsigned}.
         */
        public Builder setCaptureKeepLeading(final PbIntUnsigned captureKeepLeading)
        {
            return setCaptureKeepLeading(PbOptional.of(captureKeepLeading));
        }

        /**
         * Sets the capture keep leading from a value.
         *
         * @see PbIntUnsigned
         */
        public Builder setCaptureKeepLeading(final int captureKeepLeading)
        {
            return setCaptureKeepLeading(PbIntUnsigned.valueOf(captureKeepLeading));
        }

        /**
         * Returns the capture keep trailing.
         */
        public PbOptional<PbIntUnsigned> getCaptureKeepTrailing()
        {
            return captureKeepTrailing;
        }

        /**
         * Sets the capture keep trailing.
         */
        public Builder setCaptureKeepTrailing(final PbOptional<PbIntUnsigned> captureKeepTrailing)
        {
            PbArguments.checkNotNull(captureKeepTrailing, "captureKeepTrailing");

            this.captureKeepTrailing = captureKeepTrailing;
            return this;
        }

        /**
         * Sets the capture keep trailing from a {@link PbIntUnsigned}.
         */
        public Builder setCaptureKeepTrailing(final PbIntUnsigned captureKeepTrailing)
        {
            return setCaptureKeepTrailing(PbOptional.of(captureKeepTrailing));
        }

        /**
         * Sets the capture keep trailing from a value.
         *
         * @see PbIntUnsigned
         */
        public Builder setCaptureKeepTrailing(final int captureKeepTrailing)
        {
            return setCaptureKeepTrailing(PbIntUnsigned.valueOf(captureKeepTrailing));
        }

        /**
         * Returns the suffix.
         */
        public PbOptional<String> getSuffix()
        {
            return suffix;
        }

        /**
         * Sets the suffix.
         */
        public Builder setSuffix(final PbOptional<String> suffix)
        {
            PbArguments.checkNotNull(suffix, "suffix");

            // Null is rejected; an empty optional clears the suffix.
            this.suffix = suffix;
            return this;
        }

        /**
         * Sets the suffix.
         */
        public Builder selSuffix(final String suffix)
        {
            return setSuffix(PbOptional.of(suffix));
        }

        // ================================================================================================================
        // Buildable
        // ================================================================================================================

        /**
         * Builds and returns the {@link TelrtRewriteSegment}.
         */
        public TelrtRewriteSegment build()
        {
            // Each call makes a new segment from the builder's current fields, so the builder can
            // keep being changed and built again.
            return new TelrtRewriteSegment(this);
        }

        // ================================================================================================================
        // Stringable
        // ================================================================================================================

        @Override
        public String toString()
        {
            // Builds a throwaway segment just to print it, so the text matches the store form of
            // what build() would return at that moment.
            return build().toString();
        }

    }

    // ================================================================================================================

}
