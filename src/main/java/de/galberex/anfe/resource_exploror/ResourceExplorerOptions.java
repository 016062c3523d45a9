/*
 * Holds immutable options for exploring resources: a root ResName, a maximum depth and a maximum
 * file size. Instances are created and changed only through the nested Builder. A Builder starts
 * from a root, from an existing instance via copyOf, or from a PbStore via restore. store writes
 * the three values under the keys in Values, and restore reads them back. Depth and size default
 * to the largest positive values when not set or not restorable. Hash codes are cached lazily in
 * each instance.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

public class ResourceExplorerOptions {

    private enum Values implements PbStoreField {
        ROOT("root"),
        MAX_DEPTH("maxDepth"),
        MAX_FILE_SIZE("maxFileSize")
        ;

        private final PbStoreAddress address;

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
     * Fields are copied from the builder at build time, so later builder changes do not affect an
     * already built instance.
     */
    private final ResName root;
    private final PbIntPositive maxDepth;
    private final PbLongPositive maxFileSize;
    /**
     * Cached hash code, where 0 means not yet computed. An instance whose hash really is 0
     * recomputes it on each call.
     */
    private int hash;

    public static ResourceExplorerOptions restore(final PbStore store) throws PbRestorationException {

        return Builder.restore(store).build();

    }

    private ResourceExplorerOptions(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        root = builder.root;
        maxDepth = builder.maxDepth;
        maxFileSize = builder.maxFileSize;

    }

    public ResName getRoot() {
        return root;
    }

    public PbIntPositive getMaxDepth() {
        return maxDepth;
    }

    public PbLongPositive getMaxFileSize() {
        return maxFileSize;
    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The root is stored as its encoded string, and restore parses it back with
        // ResName.fromString.
        storeBuilder.setValue(Values.ROOT.getAddress(), root.encode());
        storeBuilder.setValueInt(Values.MAX_DEPTH.getAddress(), maxDepth.intValue());
        storeBuilder.setValueLong(Values.MAX_FILE_SIZE.getAddress(), maxFileSize.longValue());

        return storeBuilder.build();

    }

    /**
     * Returns a builder preloaded with this instance's values, so changing one option keeps the
     * other two.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);

    }

    @Override
    public int hashCode() {

        int result = hash;

        if (result == 0) {

            final int prime = 31;
            result = 1;

            result = prime * result + root.hashCode();
            result = prime * result + maxDepth.hashCode();
            result = prime * result + maxFileSize.hashCode();

            hash = result;

        }

        return result;

    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) return true;

        if (!(obj instanceof ResourceExplorerOptions)) return false;

        final ResourceExplorerOptions other = (ResourceExplorerOptions) obj;

        // When both hashes are cached and differ, the objects are unequal and the field
        // comparisons are skipped. If either hash is still 0, the full comparison runs.
        if (hash != 0 && other.hash != 0 && this.hash != other.hash) return false;

        if (!root.equals(other.root)) return false;
        if (!maxDepth.equals(other.maxDepth)) return false;
        if (!maxFileSize.equals(other.maxFileSize)) return false;

        return true;

    }

    @Override
    public String toString() {

        return store().toString();

    }

    public static final class Builder {

        public static Builder newInstance(final ResName root) {

            return new Builder(root);

        }

        public static Builder copyOf(final ResourceExplorerOptions source) {

            return new Builder(source);

        }

        public static Builder restore(final PbStore store) throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            // The root is the only required value. A missing or unparsable root fails the whole
            // restore with a missing-address exception.
            final PbOptional<ResName> root = ResName.fromString(store.getValue(Values.ROOT.getAddress()));

            if (!root.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Values.ROOT.getAddress());

            }

            final Builder builder = Builder.newInstance(root.get());

            // When the stored depth is absent or fromInt yields nothing, the builder keeps its
            // default MAX_VALUE. The same holds for the file size below.
            final PbOptional<PbIntPositive> maxDepth = PbIntPositive.fromInt(store.getValueInt(Values.MAX_DEPTH.getAddress()));

            if (maxDepth.isPresent()) {

                builder.setMaxDepth(maxDepth.get());

            }

            final PbOptional<PbLongPositive> maxFileSize = PbLongPositive.fromLong(store.getValueLong(Values.MAX_FILE_SIZE.getAddress()));

            if (maxFileSize.isPresent()) {

                builder.setMaxFileSize(maxFileSize.get());

            }

            return builder;

        }

        private ResName root;
        /**
         * Defaults used when neither the caller nor the store gives a value. They are the largest
         * values of the positive types, so an unset limit is as large as those types allow.
         */
        private PbIntPositive maxDepth = PbIntPositive.MAX_VALUE;
        private PbLongPositive maxFileSize = PbLongPositive.MAX_VALUE;

        private Builder(final ResName root) {

            PbArguments.checkNotNull(root, "root");

            this.root = root;

        }

        /**
         * Copies the source's field references, so the builder starts out equal to the source.
         */
        private Builder(final ResourceExplorerOptions source) {

            PbArguments.checkNotNull(source, "source");

            this.root = source.root;
            this.maxDepth = source.maxDepth;
            this.maxFileSize = source.maxFileSize;

        }

        public ResName getRoot() {
            return root;
        }

        public Builder setRoot(final ResName root) {

            PbArguments.checkNotNull(root, "root");

            this.root = root;

            return this;

        }

        public PbIntPositive getMaxDepth() {
            return maxDepth;
        }

        public Builder setMaxDepth(final PbIntPositive maxDepth) {

            PbArguments.checkNotNull(maxDepth, "maxDepth");

            this.maxDepth = maxDepth;

            return this;

        }

        public PbLongPositive getMaxFileSize() {
            return maxFileSize;
        }

        public Builder setMaxFileSize(final PbLongPositive maxFileSize) {

            PbArguments.checkNotNull(maxFileSize, "maxFileSize");

            this.maxFileSize = maxFileSize;

            return this;

        }

        public ResourceExplorerOptions build() {

            return new ResourceExplorerOptions(this);

        }

        public PbStore store() {

            return build().store();

        }

        /**
         * Builds a fresh instance on each call, so the hash is recomputed every time rather than
         * cached. equals and toString likewise compare and print newly built instances.
         */
        @Override
        public int hashCode() {

            return build().hashCode();

        }

        @Override
        public boolean equals(final Object obj) {

            if (this == obj) return true;

            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;

            return build().equals(other.build());

        }

        @Override
        public String toString() {

            return build().toString();

        }

    }

}
