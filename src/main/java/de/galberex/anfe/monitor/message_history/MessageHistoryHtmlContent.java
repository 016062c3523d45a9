/*
 * Holds a message history result in HTML format as a list of text lines, split into an immutable
 * value class and a mutable Builder. Content arrives either as raw bytes, decoded as UTF-8 and
 * split at CRLF breaks, or from a PbStore where the list sits under the nested "content" address.
 * store() writes the FORMAT key through the base class and the line list as a nested store, which
 * is the shape restore reads back.
 */
package de.galberex.anfe.monitor.message_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;

public class MessageHistoryHtmlContent extends MessageHistoryContent {

    /**
     * Address of the nested store holding the line list, kept apart from the base class's FORMAT
     * key at the top level.
     */
    private static enum Stores implements PbStoreField {
        CONTENT("content");

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Shared instance built from a fresh Builder, holding the empty line list.
     */
    private static final MessageHistoryHtmlContent DEFAULT_INSTANCE = new MessageHistoryHtmlContent(Builder.newInstance());

    public static MessageHistoryHtmlContent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MessageHistoryHtmlContent restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Called by MessageHistoryContent.fromBuffer for the HTML format.
     */
    public static MessageHistoryHtmlContent fromBuffer(final PbBuffer buffer) {
        return Builder.fromBuffer(buffer).build();
    }

    private MessageHistoryHtmlContent(final Builder builder) {
        super(AnmMonitorMessageHistoryResultFormat.HTML);

        PbArguments.checkNotNull(builder, "builder");

        this.content = builder.content;
    }

    private final PbStringList content;

    public PbStringList getContent() {
        return this.content;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = super.storeBuilder();

        // Nests the list under the content address; restore looks it up at that same address, so
        // the two must change together.
        storeBuilder.setStore(Stores.CONTENT.getAddress(), this.content.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash as in the details class: 0 means not yet computed, so a real hash of 0 is
     * recomputed each time.
     */
    private int hash;

    @Override
    public int hashCode() {

        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.format.hashCode();
            // With format hash f and content hash c the result is 961 + 31f + c, wrapping in int
            // arithmetic.
            result = prime * result + this.content.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessageHistoryHtmlContent)) {
            return false;
        }
        final MessageHistoryHtmlContent other = (MessageHistoryHtmlContent)obj;
        // Differing cached hashes settle inequality early; if either is still 0 the field
        // comparison decides.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.format.equals(other.format)) {
            return false;
        }
        if (!this.content.equals(other.content)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Decodes the bytes as UTF-8 and splits at each CRLF, so the bytes of "<p>\r\n</p>" give
         * the lines "<p>" and "</p>", while a bare LF stays inside a line. getByteContent later
         * joins lines with LF only.
         */
        public static Builder fromBuffer(final PbBuffer buffer) {
            PbArguments.checkNotNull(buffer, "buffer");

            final Builder builder = Builder.newInstance();
            builder.setContent(PbStringList.of(PbStrings.fromUtf8(buffer.toByteArray()).split("\r\n")));

            return builder;
        }

        public static Builder copyOf(MessageHistoryHtmlContent source) {
            return new Builder(source);
        }

        /**
         * A missing content entry is not an error: the builder keeps its empty list, so a store
         * holding only FORMAT restores to empty HTML content.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            final PbOptional<PbStore> contentStore = store.getStore(Stores.CONTENT.getAddress());
            if (contentStore.isPresent()) {
                builder.setContent(PbStringList.restore(contentStore.get()));
            }

            return builder;
        }

        /**
         * Starts with the empty list, which restore keeps when the store has no content entry.
         */
        private Builder() {
            this.content = PbStringList.getEmptyInstance();
        }

        /**
         * Takes the source's list reference, so source and builder share the same PbStringList
         * until setContent replaces it.
         */
        private Builder(MessageHistoryHtmlContent source) {
            PbArguments.checkNotNull(source, "source");

            this.content = source.content;
        }

        private PbStringList content;

        public PbStringList getContent() {
            return this.content;
        }

        public Builder setContent(PbStringList content) {
            PbArguments.checkNotNull(this.content, "this.content");
            this.content = content;
            return this;
        }

        public MessageHistoryHtmlContent build() {
            return new MessageHistoryHtmlContent(this);
        }

        /**
         * Builds a fresh instance to serialise, so the result reflects the builder's current
         * content.
         */
        public PbStore store() {
            return this.build().store();
        }

        /**
         * Delegates to a freshly built instance, so equal builders hash the same as their built
         * values.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MessageHistoryHtmlContent.Builder)) {
                return false;
            }
            final MessageHistoryHtmlContent.Builder other = (MessageHistoryHtmlContent.Builder)obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }
}
