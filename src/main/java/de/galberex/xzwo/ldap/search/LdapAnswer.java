/*
 * Represents one LDAP search answer, made of a timestamp and a table of entries keyed by
 * distinguished name, with a Builder for changes and PbStore conversion in both directions. An
 * immutable LdapAnswer is created only from a Builder, whose fields it copies, and newBuilder goes
 * back the other way. store always writes the timestamp but writes the entries sub-store only when
 * it is non-empty. Builder.restore treats both fields as optional, so a store lacking either one
 * restores with timestamp 0 or an empty table instead of failing.
 */
package de.galberex.xzwo.ldap.search;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LdapAnswer {

    /**
     * Built from a fresh Builder, so it has timestamp 0 and the empty entry table.
     */
    private static final LdapAnswer DEFAULT_INSTANCE = new LdapAnswer(Builder.newInstance());

    public static LdapAnswer getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Unlike LdapAnswerEntry.restore, this declares no restoration error, because every field has
     * a default.
     */
    public static LdapAnswer restore(
            final PbStore store)
    {
        return Builder.restore(store)
                      .build();
    }

    private final long timestamp;

    private final LdapAnswerEntryTable entries;

    /**
     * Cached hash code, where 0 means not yet computed; an answer whose real hash is 0 recomputes
     * it on every call.
     */
    private int hash;

    private LdapAnswer(
            final Builder builder)
    {
        super();
        checkNotNull(builder, "builder");
        timestamp = builder.timestamp;
        entries = builder.entries;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LdapAnswerEntryTable getEntries() {
        return entries;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueLong(Values.TIMESTAMP.getAddress(), timestamp);
        // Empty entry tables are not written; restore leaves the builder's empty default in place,
        // so the round trip still compares equal.
        if (!entries.isEmpty()) {
            storeBuilder.setStore(Stores.ENTRIES.getAddress(), entries.store());
        }
        return storeBuilder.build();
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
            result = (prime * result) + PbLongs.hashCode(timestamp);
            result = (prime * result) + entries.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(
            final Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LdapAnswer)) {
            return false;
        }

        final LdapAnswer other = (LdapAnswer) obj;
        // Different cached hashes prove inequality; when either hash is still uncomputed, the
        // fields are compared instead.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (timestamp != other.timestamp) {
            return false;
        }

        if (!entries.equals(other.entries)) {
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

        public static Builder copyOf(
                final LdapAnswer source)
        {
            return new Builder(source);
        }

        public static Builder restore(
                final PbStore store)
        {
            checkNotNull(store, "store");
            final Builder builder = newInstance();

            // A missing timestamp keeps the builder's default of 0.
            PbOptional<Long> timestamp = store.getValueLong(Values.TIMESTAMP.getAddress());
            if (timestamp.isPresent()) {
                builder.setTimestamp(timestamp.get());
            }

            PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
            if (entriesStore.isPresent()) {
                // Entries that cannot be restored are dropped inside LdapAnswerEntryTable.restore,
                // so the answer can hold fewer entries than the store contained.
                builder.setEntries(LdapAnswerEntryTable.restore(entriesStore.get()));
            }

            return builder;
        }

        private long timestamp;

        private LdapAnswerEntryTable entries;

        private Builder() {
            super();
            // Entries start as the shared empty table so that build never sees null; setEntries
            // keeps this rule by rejecting null.
            entries = LdapAnswerEntryTable.getEmptyInstance();
        }

        private Builder(
                final LdapAnswer source)
        {
            super();
            checkNotNull(source, "source");
            // Shares the source's entry table reference; a later setEntries on the builder
            // replaces it without touching the source.
            timestamp = source.timestamp;
            entries = source.entries;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Builder setTimestamp(
                final long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public LdapAnswerEntryTable getEntries() {
            return entries;
        }

        public Builder setEntries(
                final LdapAnswerEntryTable entries)
        {
            checkNotNull(entries, "entries");
            this.entries = entries;
            return this;
        }

        public LdapAnswer build() {
            return new LdapAnswer(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new LdapAnswer on each call, so the result follows the builder's current
            // fields and changes after any setter; a builder used as a hash key must not be
            // modified afterwards.
            return build().hashCode();
        }

        @Override
        public boolean equals(
                final Object obj)
        {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when the answers they would build are equal, for example both
            // with timestamp 0 and no entries.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values
            implements
            PbStoreField
    {

        TIMESTAMP(
                "timestamp");

        private final PbStoreAddress address;

        private Values(
                final String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores
            implements
            PbStoreField
    {

        ENTRIES(
                "entries");

        private final PbStoreAddress address;

        private Stores(
                final String address)
        {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
