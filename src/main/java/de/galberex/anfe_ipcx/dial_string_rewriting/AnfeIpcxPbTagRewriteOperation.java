package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.tag.PbTag;

/**
 * <h1>Structure of an Anfe IPCentrex PbTag rewrite operation</h1>
 * 
 * <li>An optional <i>operation type</i></li>
 * <li>A <i>PbTag</i> as an argument</li>
 * 
 */
public class AnfeIpcxPbTagRewriteOperation {

    /**
     * Built from an empty Builder, so the type is absent and the tag is null; calling store(),
     * hashCode() or equals() on it throws on the null tag.
     */
    private static final AnfeIpcxPbTagRewriteOperation DEFAULT_INSTANCE = new AnfeIpcxPbTagRewriteOperation(AnfeIpcxPbTagRewriteOperation.Builder.newInstance());

    /**
     * @return the default (and empty) instance of this class.
     */
    public static AnfeIpcxPbTagRewriteOperation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Tries to restore an AnfeIpcxPbTagRewriteOperation from a PbStore.
     * 
     * @param pbStore to restore from.
     * @return the restored AnfeIpcxPbTagRewriteOperation.
     * @throws PbRestorationException if the PbStore is not compatible with this
     *             class.
     */
    public static AnfeIpcxPbTagRewriteOperation restore(PbStore pbStore) throws PbRestorationException {
        // Throws PbRestorationException when the tag cannot be restored; an absent or unparsable
        // type is not an error.
        return AnfeIpcxPbTagRewriteOperation.Builder.restore(pbStore).build();
    }

    /**
     * Never null: the builder starts it as empty and setType rejects null, so absence is expressed
     * as an empty PbOptional.
     */
    private final PbOptional<AnfeIpcxPbTagRewriteOperationType> type;

    /**
     * Null only when built from a Builder whose setTag was never called; restore always sets it or
     * throws.
     */
    private final PbTag tag;

    /**
     * Cached hash code; 0 until computed.
     */
    private int hash;

    /**
     * Constructs an AnfeIpcxPbTagRewriteOperation.
     * 
     * @param builder to build from.
     */
    public AnfeIpcxPbTagRewriteOperation(Builder builder) {
        // Only null is rejected here; a builder with no tag still yields an instance with a null
        // tag.
        PbArguments.checkNotNull(builder, "builder");
        this.type = builder.type;
        this.tag = builder.tag;
    }

    /**
     * @return the type of tag rewrite operation.
     */
    public PbOptional<AnfeIpcxPbTagRewriteOperationType> getType() {
        return type;
    }

    /**
     * @return the PbTag to be rewritten in the PbTagSet.
     */
    public PbTag getTag() {
        return tag;
    }

    /**
     * @return a PbStore containing this component's data.
     */
    public PbStore store() {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        if (type.isPresent()) {
            // The type address is written only when present, so restore reads an absent type back
            // as absent rather than as a value.
            builder.setValue(Values.TYPE.getAddress(), type.get().toString());
        }

        // The tag is always written, so a null tag fails here; this matches restore, which
        // requires the tag address.
        builder.setValue(Values.TAG.getAddress(), tag.toString());

        return builder.build();
    }

    /**
     * @return a new Builder initialized with all data currently inside this
     *         component (which is, however, immutable).
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the field once into a local so a concurrent write by another thread cannot be seen
        // halfway; every thread computes the same value, so the race is harmless.
        int hashCode = hash;

        // 0 doubles as "not yet computed", so an instance whose real hash is 0 recomputes it on
        // every call, which is still correct.
        if (hashCode == 0) {
            final int prime = 31;
            hashCode = 1;

            // Standard 31-based combination, e.g. with type hash 2 and tag hash 5: 31 * (31 * 1 +
            // 2) + 5 = 1028.
            hashCode = prime * hashCode + type.hashCode();
            hashCode = prime * hashCode + tag.hashCode();

            hash = hashCode;
        }

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxPbTagRewriteOperation)) {
            return false;
        }
        final AnfeIpcxPbTagRewriteOperation other = (AnfeIpcxPbTagRewriteOperation) obj;

        // Shortcut used only when both hashes are already cached; differing hashes prove
        // inequality, but equal hashes still need the field checks below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!type.equals(other.type)) {
            return false;
        }
        if (!tag.equals(other.tag)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is the PbStore form, so it fails the same way store() does when the tag is
        // null.
        return store().toString();
    }

    /**
     * Constructs and manipulates a mutable version of an AnfeIpcxPbTagRewriteOperation.
     */
    public static final class Builder {

        /**
         * @return a new empty Builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param source to copy data from.
         * @return a new Builder initialized with data contained in the source
         *         component.
         */
        public static Builder copyOf(AnfeIpcxPbTagRewriteOperation source) {
            return new Builder(source);
        }

        /**
         * Tries to restore an AnfeIpcxPbTagRewriteOperation and initialize a Builder with its content.
         * 
         * @param store to restore the AnfeIpcxPbTagRewriteOperation from.
         * @return a new Builder initialized with the restored AnfeIpcxPbTagRewriteOperation.
         * @throws PbRestorationException if the store is not compatible with this
         *             class.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // The type is optional: an absent or unknown string leaves the builder type empty
            // instead of failing.
            final PbOptional<AnfeIpcxPbTagRewriteOperationType> type = AnfeIpcxPbTagRewriteOperationType.fromString(store.getValue(Values.TYPE.getAddress()));

            if (type.isPresent()) {
                builder.setType(type.get());
            }

            // A missing tag address and a value PbTag cannot parse are both reported as a missing
            // address.
            final PbOptional<PbTag> tag = PbTag.fromString(store.getValue(Values.TAG.getAddress()));

            if (tag.isPresent()) {
                builder.setTag(tag.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.TAG.getAddress());
            }

            return builder;
        }

        private PbOptional<AnfeIpcxPbTagRewriteOperationType> type;

        private PbTag tag;

        /**
         * Constructs an empty Builder.
         */
        private Builder() {
            // Only the type gets a default; the tag stays null until setTag is called.
            type = PbOptional.empty();
        }

        /**
         * Constructs a Builder initialized from the source component.
         * 
         * @param source to copy data from.
         */
        private Builder(AnfeIpcxPbTagRewriteOperation source) {
            PbArguments.checkNotNull(source, "source");

            // Both fields are shared with the source, not copied; PbOptional and PbTag are treated
            // as values here.
            type = source.type;
            tag = source.tag;
        }

        /**
         * @return the type of tag rewrite operation.
         */
        public PbOptional<AnfeIpcxPbTagRewriteOperationType> getType() {
            return type;
        }

        /**
         * Sets the type of tag rewrite operation.
         * 
         * @param type that represents the operation.
         * @return this builder.
         */
        public Builder setType(PbOptional<AnfeIpcxPbTagRewriteOperationType> type) {
            // Rejects null but accepts PbOptional.empty(), which is how a type set earlier is
            // cleared again.
            PbArguments.checkNotNull(type, "type");

            this.type = type;

            return this;
        }

        /**
         * Sets the type of tag rewrite operation.
         * 
         * @param type that represents the operation.
         * @return this builder.
         */
        public Builder setType(AnfeIpcxPbTagRewriteOperationType type) {
            // Goes through the PbOptional overload so both setters share its null check.
            return setType(PbOptional.of(type));
        }

        /**
         * @return the PbTag to be rewritten in the PbTagSet.
         */
        public PbTag getTag() {
            return tag;
        }

        /**
         * @param tag to be rewritten in the PbTagSet.
         * @return this builder.
         */
        public Builder setTag(PbTag tag) {
            PbArguments.checkNotNull(tag, "tag");

            this.tag = tag;

            return this;
        }

        /**
         * Constructs an AnfeIpcxPbTagRewriteOperation from this Builder's data.
         * 
         * @return a new AnfeIpcxPbTagRewriteOperation based on this builder's data.
         */
        public AnfeIpcxPbTagRewriteOperation build() {
            return new AnfeIpcxPbTagRewriteOperation(this);
        }

        /**
         * @return a PbStore based on this builder's data.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on every call, so the hash follows the builder's current
            // state and changes when a setter runs.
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

            // Builders compare by the operation they would build at that moment, not by identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * All valid field addresses of this component.
     */
    private static enum Values implements PbStoreField {

        /**
         * These strings are the keys in the persisted PbStore; renaming one makes stores written
         * earlier unreadable for that field.
         */
        TYPE("type"),
        TAG("tag");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
