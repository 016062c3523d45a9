/*
 * Holds an immutable progress record of an identifier, an unsigned count, a last flag and a list
 * of event log entries, with a PbStore form for transfer. store() starts from the entry list's own
 * store and adds the three scalar fields at the addresses in Values. Builder.restore reverses
 * this: it reads those fields, strips them, and hands the remainder to
 * AnmMonitorEventlogEntryList.restore. Instances are built only through Builder, whose defaults
 * are count 0, last false and the empty entry list, and the hash is cached lazily as in the
 * request class.
 */
package de.galberex.anynodemon.eventlog.export;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryList;

public final class AnynodemonEventLogExportProgressData {
    public static AnynodemonEventLogExportProgressData restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store)
                .build();
    }

    private final String identifier;
    private final PbIntUnsigned count;
    private final boolean last;
    private final AnmMonitorEventlogEntryList entries;

    /**
     * Cached hash code where 0 means not yet computed; a computed value of 0 is recomputed on each
     * call.
     */
    private int hash;

    private AnynodemonEventLogExportProgressData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
        this.count = builder.count;
        this.last = builder.last;
        this.entries = builder.entries;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PbIntUnsigned getCount() {
        return count;
    }

    public boolean isLast() {
        return last;
    }

    public AnmMonitorEventlogEntryList getEntries() {
        return entries;
    }

    public PbStore store() {
        // The entry list's store is the base, so the entry data and the three scalar fields share
        // one address space; restore relies on deleting exactly these three addresses to recover
        // the entry data, so the entry list must not use them itself.
        final PbStore.Builder storeBuilder = entries.store().newBuilder();

        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        storeBuilder.setValueInt(Values.COUNT.getAddress(), count.intValue());
        storeBuilder.setValueBool(Values.LAST.getAddress(), last);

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
            result = (prime * result) + identifier.hashCode();
            result = (prime * result) + count.hashCode();
            result = (prime * result) + Booleans.hashCode(last);
            result = (prime * result) + entries.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnynodemonEventLogExportProgressData)) {
            return false;
        }

        final AnynodemonEventLogExportProgressData other = (AnynodemonEventLogExportProgressData) obj;

        // Cached hashes decide only when both are set and differ; otherwise the scalar fields are
        // checked before the entry list, whose comparison comes last.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        } else if (!identifier.equals(other.identifier)) {
            return false;
        } else if (!count.equals(other.count)) {
            return false;
        } else if (last != other.last) {
            return false;
        } else if (!entries.equals(other.entries)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance(final String identifier) {
            return new Builder(identifier);
        }

        public static Builder copyOf(final AnynodemonEventLogExportProgressData source) {
            return new Builder(source);
        }

        /**
         * The identifier is required and its absence throws a missing-address exception; count and
         * last are optional and keep their defaults of 0 and false when absent.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());

            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }

            final Builder builder = newInstance(identifier.get());

            final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));

            if (count.isPresent()) {
                builder.setCount(count.get());
            }

            final PbOptional<Boolean> last = store.getValueBool(Values.LAST.getAddress());

            if (last.isPresent()) {
                builder.setLast(last.get());
            }

            // Removes the three scalar addresses so that only the entry data reaches the entry
            // list restore, matching how store() layered them on top of it.
            final PbStore entriesStore = store.newBuilder()
                    .delValue(Values.IDENTIFIER.getAddress())
                    .delValue(Values.COUNT.getAddress())
                    .del(Values.LAST.getAddress())
                    .build();

            // Any PbRestorationException raised while restoring the entries propagates out of this
            // method, and no builder is returned.
            builder.setEntries(AnmMonitorEventlogEntryList.restore(entriesStore));

            return builder;
        }

        private String identifier;
        /**
         * Defaults used by newInstance and by restore when a value is absent: count 0, last false
         * and the shared empty entry list.
         */
        private PbIntUnsigned count = PbIntUnsigned.valueOf(0);
        private boolean last;
        private AnmMonitorEventlogEntryList entries = AnmMonitorEventlogEntryList.getEmptyInstance();

        private Builder(final String identifier) {
            setIdentifier(identifier);
        }

        /**
         * Shares the source's entry list reference rather than copying it, and skips the setters
         * because the values were already checked.
         */
        private Builder(final AnynodemonEventLogExportProgressData source) {
            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
            this.count = source.count;
            this.last = source.last;
            this.entries = source.entries;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Builder setIdentifier(final String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;

            return this;
        }

        public PbIntUnsigned getCount() {
            return count;
        }

        public Builder setCount(final PbIntUnsigned count) {
            PbArguments.checkNotNull(count, "count");

            this.count = count;

            return this;
        }

        public boolean isLast() {
            return last;
        }

        /**
         * No null check is needed here, unlike the other setters, because the flag is a primitive
         * boolean.
         */
        public Builder setLast(final boolean last) {
            this.last = last;

            return this;
        }

        public AnmMonitorEventlogEntryList getEntries() {
            return entries;
        }

        public Builder setEntries(final AnmMonitorEventlogEntryList entries) {
            PbArguments.checkNotNull(entries, "entries");

            this.entries = entries;

            return this;
        }

        public AnynodemonEventLogExportProgressData build() {
            return new AnynodemonEventLogExportProgressData(this);
        }

        public PbStore store() {
            return build()
                    .store();
        }

        /**
         * Each call builds a new instance, so builder hash and equality reflect the fields at the
         * time of the call and change when a setter runs.
         */
        @Override
        public int hashCode() {
            return build()
                    .hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build()
                    .equals(other.build());
        }

        @Override
        public String toString() {
            return build()
                    .toString();
        }
    }

    /**
     * Only the scalar fields have addresses here; the entries have none because they form the base
     * of the store.
     */
    private enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        COUNT("count"),
        LAST("last");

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
}
