/*
 * Wraps an AnmMonitorEventMessageTable as a response payload. Serialization is delegated entirely
 * to the table: store returns the table's Store, and restore passes the whole incoming Store to
 * the table's restore. The builder starts from the shared empty table, and DEFAULT_INSTANCE is
 * built from that default. Equality and hashing depend only on the wrapped table, with the hash
 * cached after the first call.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventMessageTable;

/**
 * Response wrapper around an AnmMonitorEventMessageTable. Its Store is exactly the table's Store,
 * with no extra keys.
 */
public final class AnynodeMonitorGetEventMessagesResponseData {
    /**
     * Holds the empty table. It is built from the builder defaults while the class initializes.
     */
    private static final AnynodeMonitorGetEventMessagesResponseData DEFAULT_INSTANCE =
            new AnynodeMonitorGetEventMessagesResponseData(Builder.newInstance());

    /**
     * Returns the same shared instance on every call. Callers should compare with equals, because
     * restore and build create new objects that can equal it without being identical.
     */
    public static AnynodeMonitorGetEventMessagesResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Declares no PbRestorationException; how bad input is handled is left entirely to
     * AnmMonitorEventMessageTable.restore.
     */
    public static AnynodeMonitorGetEventMessagesResponseData restore(final PbStore store) {
        // restore on the builder never throws a checked exception, so any failure on bad data
        // comes from the table's restore.
        return Builder.restore(store).build();
    }

    private final AnmMonitorEventMessageTable messages;

    private int hash;

    private AnynodeMonitorGetEventMessagesResponseData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Shares the builder's table reference; no copy is made.
        this.messages = builder.messages;
    }

    public AnmMonitorEventMessageTable getMessages() {
        return messages;
    }

    /**
     * The table's Store is returned as-is, so restore() must hand the whole Store to the table in
     * turn.
     */
    public PbStore store() {
        return messages.store();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            // The result is 31 plus the table's hash; for example, a table hash of 5 caches 36.
            result = (prime * result) + messages.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnynodeMonitorGetEventMessagesResponseData)) {
            return false;
        }

        final AnynodeMonitorGetEventMessagesResponseData other =
                (AnynodeMonitorGetEventMessagesResponseData) obj;

        // Cached hashes that differ settle inequality without the table comparison. If either hash
        // is still uncached, the tables are compared directly.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        } else if (!messages.equals(other.messages)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeMonitorGetEventMessagesResponseData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // setMessages replaces the empty default and applies its null check to whatever the
            // table's restore returns.
            final Builder builder = newInstance();

            builder.setMessages(AnmMonitorEventMessageTable.restore(store));

            return builder;
        }

        /**
         * Defaults to the shared empty table, so messages is never null.
         */
        private AnmMonitorEventMessageTable messages = AnmMonitorEventMessageTable.getEmptyInstance();

        /**
         * The empty table comes from the field initializer, so a fresh builder already builds the
         * default content.
         */
        private Builder() { }

        private Builder(final AnynodeMonitorGetEventMessagesResponseData source) {
            PbArguments.checkNotNull(source, "source");

            // The source is immutable, so sharing its table keeps a copied builder equal to the
            // source until setMessages is called.
            this.messages = source.messages;
        }

        public AnmMonitorEventMessageTable getMessages() {
            return messages;
        }

        public Builder setMessages(final AnmMonitorEventMessageTable messages) {
            PbArguments.checkNotNull(messages, "messages");

            this.messages = messages;

            return this;
        }

        public AnynodeMonitorGetEventMessagesResponseData build() {
            return new AnynodeMonitorGetEventMessagesResponseData(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A throwaway instance is built on each call, so a builder's hash is recomputed every
            // time and follows its current table.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when they hold equal tables, even if they are separate
            // objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Declares the address "result", but neither store() nor restore() in this class reads or
     * writes it.
     */
    private enum Stores implements PbStoreField {
        RESULT("result");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
