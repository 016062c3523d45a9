/*
 * Holds one immutable dial string rewrite segment made of seven optional fields: a prefix string,
 * five unsigned counts (capture, leading and trailing delete, leading and trailing keep) and a
 * suffix string. Instances are made only through the nested Builder, either from setters or from a
 * PbStore via restore. store writes each present field under the address given by the private
 * Values enum, and restore reads the same addresses back. Equality, hashing and the text form all
 * depend on the same seven fields, and the hash is computed once and then cached.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTelRewriteSegment {

    /**
     * Returns one shared instance with every field empty, built once at class load from a fresh
     * builder.
     */
    public static AnfeIpcxTelRewriteSegment getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads only the seven addresses in Values. Any field whose address is missing stays empty, so
     * store followed by restore gives back an equal segment.
     */
    public static AnfeIpcxTelRewriteSegment restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's current optionals by reference. Later setter calls only replace the
     * builder's own fields and do not reach this instance.
     */
    public AnfeIpcxTelRewriteSegment(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.prefix = builder.prefix;
        this.capture = builder.capture;
        this.delLeading = builder.delLeading;
        this.delTrailing = builder.delTrailing;
        this.keepLeading = builder.keepLeading;
        this.keepTrailing = builder.keepTrailing;
        this.suffix = builder.suffix;
    }

    public PbOptional<String> getPrefix() {
        return prefix;
    }

    public PbOptional<PbIntUnsigned> getCapture() {
        return capture;
    }

    public PbOptional<PbIntUnsigned> getDelLeading() {
        return delLeading;
    }

    public PbOptional<PbIntUnsigned> getDelTrailing() {
        return delTrailing;
    }

    public PbOptional<PbIntUnsigned> getKeepLeading() {
        return keepLeading;
    }

    public PbOptional<PbIntUnsigned> getKeepTrailing() {
        return keepTrailing;
    }

    public PbOptional<String> getSuffix() {
        return suffix;
    }

    /**
     * Writes one entry per present field under its Values address. Empty fields write nothing, so
     * the default instance yields an empty store. The five counts are written as plain ints
     * through intValue.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (prefix.isPresent()) {
            storeBuilder.setValue(Values.PREFIX.getAddress(), prefix.get());
        }
        if (capture.isPresent()) {
            storeBuilder.setValueInt(Values.CAPTURE.getAddress(), capture.get().intValue());
        }
        if (delLeading.isPresent()) {
            storeBuilder.setValueInt(Values.DEL_LEADING.getAddress(), delLeading.get().intValue());
        }
        if (delTrailing.isPresent()) {
            storeBuilder.setValueInt(Values.DEL_TRAILING.getAddress(), delTrailing.get().intValue());
        }
        if (keepLeading.isPresent()) {
            storeBuilder.setValueInt(Values.KEEP_LEADING.getAddress(), keepLeading.get().intValue());
        }
        if (keepTrailing.isPresent()) {
            storeBuilder.setValueInt(Values.KEEP_TRAILING.getAddress(), keepTrailing.get().intValue());
        }
        if (suffix.isPresent()) {
            storeBuilder.setValue(Values.SUFFIX.getAddress(), suffix.get());
        }

        return storeBuilder.build();
    }

    /**
     * The builder starts with this instance's values, so changing one field and building gives a
     * modified copy while this segment stays as it is.
     */
    public AnfeIpcxTelRewriteSegment.Builder newBuilder() {
        return AnfeIpcxTelRewriteSegment.Builder.copyOf(AnfeIpcxTelRewriteSegment.this);
    }

    // _________________________________________________________________________

    @Override
    public int hashCode() {
        // A hash of 0 means it has not been computed yet. A segment whose real hash happens to be
        // 0 is recomputed on every call and gives the same result each time.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The seven fields folded in here must stay the same set that equals compares, or
            // equal segments could hash differently.
            result = prime * result + prefix.hashCode();
            result = prime * result + capture.hashCode();
            result = prime * result + delLeading.hashCode();
            result = prime * result + delTrailing.hashCode();
            result = prime * result + keepLeading.hashCode();
            result = prime * result + keepTrailing.hashCode();
            result = prime * result + suffix.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTelRewriteSegment)) {
            return false;
        }

        final AnfeIpcxTelRewriteSegment other = (AnfeIpcxTelRewriteSegment) obj;

        // If both hashes are cached and differ, the segments cannot be equal, because equal
        // segments always produce equal hashes. An uncomputed 0 on either side skips this shortcut
        // and falls through to the field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!prefix.equals(other.prefix)) {
            return false;
        }
        if (!capture.equals(other.capture)) {
            return false;
        }
        if (!delLeading.equals(other.delLeading)) {
            return false;
        }
        if (!delTrailing.equals(other.delTrailing)) {
            return false;
        }
        if (!keepLeading.equals(other.keepLeading)) {
            return false;
        }
        if (!keepTrailing.equals(other.keepTrailing)) {
            return false;
        }
        if (!suffix.equals(other.suffix)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is that of the store, so only present fields appear in it.
        return store().toString();
    }

    // _________________________________________________________________________

    private static final AnfeIpcxTelRewriteSegment DEFAULT_INSTANCE = new AnfeIpcxTelRewriteSegment(AnfeIpcxTelRewriteSegment.Builder.newInstance());

    private final PbOptional<String> prefix;
    private final PbOptional<PbIntUnsigned> capture;
    private final PbOptional<PbIntUnsigned> delLeading;
    private final PbOptional<PbIntUnsigned> delTrailing;
    private final PbOptional<PbIntUnsigned> keepLeading;
    private final PbOptional<PbIntUnsigned> keepTrailing;
    private final PbOptional<String> suffix;

    /**
     * Lazy cache for hashCode. It is not final because it is written after construction, on the
     * first hashCode call.
     */
    private int hash;

    // _________________________________________________________________________

    public static final class Builder {
        // _____ Factories. __________

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the private copy constructor.
         */
        public static Builder copyOf(AnfeIpcxTelRewriteSegment source) {
            return new Builder(source);
        }

        /**
         * Each block reads one address. Strings come from getValue, and counts come from
         * getValueInt passed through PbIntUnsigned.fromInt. A setter runs only when the result is
         * present, so fields missing from the store keep the builder's empty default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            {
                final PbOptional<String> prefix = store.getValue(AnfeIpcxTelRewriteSegment.Values.PREFIX.getAddress());

                if (prefix.isPresent()) {
                    builder.setPrefix(prefix.get());
                }
            }

            {
                // The int read here is the one store wrote from intValue, turned back into an
                // optional unsigned count.
                final PbOptional<PbIntUnsigned> capture = PbIntUnsigned.fromInt(store.getValueInt(AnfeIpcxTelRewriteSegment.Values.CAPTURE.getAddress()));

                if (capture.isPresent()) {
                    builder.setCapture(capture.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> delLeading = PbIntUnsigned.fromInt(store.getValueInt(AnfeIpcxTelRewriteSegment.Values.DEL_LEADING.getAddress()));

                if (delLeading.isPresent()) {
                    builder.setDelLeading(delLeading.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> delTrailing = PbIntUnsigned.fromInt(store.getValueInt(AnfeIpcxTelRewriteSegment.Values.DEL_TRAILING.getAddress()));

                if (delTrailing.isPresent()) {
                    builder.setDelTrailing(delTrailing.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> keepLeading = PbIntUnsigned.fromInt(store.getValueInt(AnfeIpcxTelRewriteSegment.Values.KEEP_LEADING.getAddress()));

                if (keepLeading.isPresent()) {
                    builder.setKeepLeading(keepLeading.get());
                }
            }

            {
                final PbOptional<PbIntUnsigned> keepTrailing = PbIntUnsigned.fromInt(store.getValueInt(AnfeIpcxTelRewriteSegment.Values.KEEP_TRAILING.getAddress()));

                if (keepTrailing.isPresent()) {
                    builder.setKeepTrailing(keepTrailing.get());
                }
            }

            {
                final PbOptional<String> suffix = store.getValue(AnfeIpcxTelRewriteSegment.Values.SUFFIX.getAddress());

                if (suffix.isPresent()) {
                    builder.setSuffix(suffix.get());
                }
            }

            return builder;
        }

        // _____ Horizontal. __________

        private Builder() {
            // Intentionally empty.
        }

        /**
         * Assigns the source's optional references directly. The builder's fields start identical
         * to the segment's, so building without changes yields an equal segment.
         */
        private Builder(AnfeIpcxTelRewriteSegment source) {
            PbArguments.checkNotNull(source, "source");

            this.prefix = source.prefix;
            this.capture = source.capture;
            this.delLeading = source.delLeading;
            this.delTrailing = source.delTrailing;
            this.keepLeading = source.keepLeading;
            this.keepTrailing = source.keepTrailing;
            this.suffix = source.suffix;
        }

        public PbOptional<String> getPrefix() {
            return prefix;
        }

        /**
         * A null optional is rejected. Pass PbOptional.empty() to clear the field instead.
         */
        public Builder setPrefix(PbOptional<String> prefix) {
            PbArguments.checkNotNull(prefix, "prefix");
            this.prefix = prefix;

            return Builder.this;
        }

        /**
         * Wraps a plain value as a present optional and goes through the checked overload. The
         * other plain-value setters below follow the same pattern.
         */
        public Builder setPrefix(String prefix) {
            return setPrefix(PbOptional.of(prefix));
        }

        public PbOptional<PbIntUnsigned> getCapture() {
            return capture;
        }

        /**
         * Same contract as setPrefix: a null optional is rejected, and an empty optional clears
         * the count.
         */
        public Builder setCapture(PbOptional<PbIntUnsigned> capture) {
            PbArguments.checkNotNull(capture, "capture");
            this.capture = capture;

            return Builder.this;
        }

        public Builder setCapture(PbIntUnsigned capture) {
            return setCapture(PbOptional.of(capture));
        }

        public PbOptional<PbIntUnsigned> getDelLeading() {
            return delLeading;
        }

        public Builder setDelLeading(PbOptional<PbIntUnsigned> delLeading) {
            PbArguments.checkNotNull(delLeading, "delLeading");
            this.delLeading = delLeading;

            return Builder.this;
        }

        public Builder setDelLeading(PbIntUnsigned delLeading) {
            return setDelLeading(PbOptional.of(delLeading));
        }

        public PbOptional<PbIntUnsigned> getDelTrailing() {
            return delTrailing;
        }

        public Builder setDelTrailing(PbOptional<PbIntUnsigned> delTrailing) {
            PbArguments.checkNotNull(delTrailing, "delTrailing");
            this.delTrailing = delTrailing;

            return Builder.this;
        }

        public Builder setDelTrailing(PbIntUnsigned delTrailing) {
            return setDelTrailing(PbOptional.of(delTrailing));
        }

        public PbOptional<PbIntUnsigned> getKeepLeading() {
            return keepLeading;
        }

        public Builder setKeepLeading(PbOptional<PbIntUnsigned> keepLeading) {
            PbArguments.checkNotNull(keepLeading, "keepLeading");
            this.keepLeading = keepLeading;

            return Builder.this;
        }

        public Builder setKeepLeading(PbIntUnsigned keepLeading) {
            return setKeepLeading(PbOptional.of(keepLeading));
        }

        public PbOptional<PbIntUnsigned> getKeepTrailing() {
            return keepTrailing;
        }

        public Builder setKeepTrailing(PbOptional<PbIntUnsigned> keepTrailing) {
            PbArguments.checkNotNull(keepTrailing, "keepTrailing");
            this.keepTrailing = keepTrailing;

            return Builder.this;
        }

        public Builder setKeepTrailing(PbIntUnsigned keepTrailing) {
            return setKeepTrailing(PbOptional.of(keepTrailing));
        }

        public PbOptional<String> getSuffix() {
            return suffix;
        }

        public Builder setSuffix(PbOptional<String> suffix) {
            PbArguments.checkNotNull(suffix, "suffix");
            this.suffix = suffix;

            return Builder.this;
        }

        public Builder setSuffix(String suffix) {
            return setSuffix(PbOptional.of(suffix));
        }

        /**
         * Each call creates a new segment, so a builder can be built, changed and built again
         * without affecting earlier results.
         */
        public AnfeIpcxTelRewriteSegment build() {
            return new AnfeIpcxTelRewriteSegment(Builder.this);
        }

        /**
         * Builds a segment first, so the result matches build().store() for the current field
         * values.
         */
        public PbStore store() {
            return build().store();
        }

        // _____ Utility. __________

        @Override
        public int hashCode() {
            // Builder hashing and equality delegate to freshly built segments, so two builders
            // holding the same field values are equal. Because each call builds anew, the
            // segment's hash cache gives no benefit here.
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

            // Compares the built snapshots, so the comparison reflects both builders' field values
            // at the moment of the call.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        // _____ Fields. __________

        private PbOptional<String> prefix = PbOptional.empty();
        /**
         * All fields start empty, which is what newInstance and the default instance rely on.
         */
        private PbOptional<PbIntUnsigned> capture = PbOptional.empty();
        private PbOptional<PbIntUnsigned> delLeading = PbOptional.empty();
        private PbOptional<PbIntUnsigned> delTrailing = PbOptional.empty();
        private PbOptional<PbIntUnsigned> keepLeading = PbOptional.empty();
        private PbOptional<PbIntUnsigned> keepTrailing = PbOptional.empty();
        private PbOptional<String> suffix = PbOptional.empty();
    }

    /**
     * Store keys for the seven fields, shared by store and restore. Renaming a string changes
     * which entry is written and read, so stores written under the old key are no longer read back
     * into that field.
     */
    private enum Values implements PbStoreField {

        // _____ Values. __________

        PREFIX("prefix"),
        CAPTURE("capture"),
        DEL_LEADING("delLeading"),
        DEL_TRAILING("delTrailing"),
        KEEP_LEADING("keepLeading"),
        KEEP_TRAILING("keepTrailing"),
        SUFFIX("suffix"),

        ;

        // _____ Utility. __________

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Converts the key string into a store address once, when the constant is created.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        // _____ Fields. __________

        private final PbStoreAddress address;
    }
}
