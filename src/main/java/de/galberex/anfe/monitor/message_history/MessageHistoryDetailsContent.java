/*
 * Holds a message history result in the details format as a MessageHistoryMessageDetailsList,
 * split into an immutable value class and a mutable Builder. Instances come only from the Builder:
 * restore reads the list from a PbStore, copyOf starts from an existing instance, and build fixes
 * the format to DETAILS. store() writes the format key and merges the list's own entries into the
 * same level. contentAsJson renders the list through the REST mapping.
 */
package de.galberex.anfe.monitor.message_history;

import de.galberex.anfe.rest.message_history.MessageHistoryMessageDetailsListRest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;

public class MessageHistoryDetailsContent extends MessageHistoryContent {

    /**
     * Shared instance built from a fresh Builder, so it holds the empty details list.
     */
    private static final MessageHistoryDetailsContent DEFAULT_INSTANCE = new MessageHistoryDetailsContent(Builder.newInstance());

    public static MessageHistoryDetailsContent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads the list from the whole store rather than from a sub-address, matching the flat merge
     * done in store().
     */
    public static MessageHistoryDetailsContent restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private MessageHistoryDetailsContent(final Builder builder) {
        super(AnmMonitorMessageHistoryResultFormat.DETAILS);

        PbArguments.checkNotNull(builder, "builder");

        this.content = builder.content;
    }

    private final MessageHistoryMessageDetailsList content;

    public MessageHistoryMessageDetailsList getContent() {
        return this.content;
    }

    public JsonArray contentAsJson() {
        return MessageHistoryMessageDetailsListRest.toJson(this.content);
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = super.storeBuilder();

        // Merges the list's entries at the same level as the FORMAT key instead of nesting them
        // under an address, which is why restore hands the top-level store to the list.
        storeBuilder.merge(this.content.store(), true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash; 0 means not yet computed, so a hash that is really 0 is recomputed on
     * every call.
     */
    private int hash;

    @Override
    public int hashCode() {

        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With format hash f and content hash c the result is 31 * (31 * 1 + f) + c, that is
            // 961 + 31f + c in int arithmetic that may wrap.
            result = prime * result + this.format.hashCode();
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
        if (!(obj instanceof MessageHistoryDetailsContent)) {
            return false;
        }
        final MessageHistoryDetailsContent other = (MessageHistoryDetailsContent)obj;
        // Two cached hashes that differ prove the objects unequal without comparing content; a
        // zero on either side means not cached, so the full comparison runs.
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

    /**
     * Mutable counterpart used to assemble an instance; each build() call creates a new immutable
     * object around the current content reference.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MessageHistoryDetailsContent source) {
            return new Builder(source);
        }

        /**
         * No presence check happens here; the whole store goes to
         * MessageHistoryMessageDetailsList.restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            builder.setContent(MessageHistoryMessageDetailsList.restore(store));

            return builder;
        }

        /**
         * Starts from the empty details list, which is what the default instance holds.
         */
        private Builder() {
            this.content = MessageHistoryMessageDetailsList.getEmptyInstance();
        }

        private Builder(MessageHistoryDetailsContent source) {
            PbArguments.checkNotNull(source, "source");

            this.content = source.content;
        }

        private MessageHistoryMessageDetailsList content;

        public MessageHistoryMessageDetailsList getContent() {
            return this.content;
        }

        public Builder setContent(MessageHistoryMessageDetailsList content) {
            PbArguments.checkNotNull(this.content, "this.content");
            this.content = content;
            return this;
        }

        public MessageHistoryDetailsContent build() {
            return new MessageHistoryDetailsContent(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Hashing and equality go through a freshly built instance, so builders with equal content
         * hash and compare alike; each call allocates a new object.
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
            if (!(obj instanceof MessageHistoryDetailsContent.Builder)) {
                return false;
            }
            final MessageHistoryDetailsContent.Builder other = (MessageHistoryDetailsContent.Builder)obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

}
