/*
 * Holds an immutable pair of a date-time and an optional unsigned active-session count, and
 * converts it to and from a PbStore keyed by the addresses in Values. restore requires a date-time
 * that DateTime.fromString can parse, and throws otherwise; the count is passed through
 * PbIntUnsigned.fromInt, whose result decides whether it is present. store writes the count only
 * when it is present, so an absent count round-trips as a missing address. hashCode is computed
 * lazily and cached, and equals uses both cached hashes as a quick mismatch test.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MonitorActiveSessionCount {
    // ===========================================================
    // Fields
    // ===========================================================
    private final DateTime dateTime;
    private final PbOptional<PbIntUnsigned> count;
    /**
     * Cached hash, where 0 means not yet computed; an object whose real hash is 0 simply
     * recomputes it on each call.
     */
    private int hash;

    // ===========================================================
    // Constructors
    // ===========================================================
    public static MonitorActiveSessionCount newInstance(final DateTime dateTime) {
        // Leaves the count absent, and store then omits it.
        return newInstance(dateTime, PbOptional.empty());
    }

    public static MonitorActiveSessionCount newInstance(final DateTime dateTime, final PbIntUnsigned count) {
        return newInstance(dateTime, PbOptional.of(count));
    }

    public static MonitorActiveSessionCount newInstance(final DateTime dateTime, final int count) {
        // Conversion of the int, including any negative value, is left to PbIntUnsigned.valueOf.
        return newInstance(dateTime, PbIntUnsigned.valueOf(count));
    }

    public static MonitorActiveSessionCount newInstance(final DateTime dateTime, final PbOptional<PbIntUnsigned> count) {
        return new MonitorActiveSessionCount(dateTime, count);
    }

    public static MonitorActiveSessionCount restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // An empty result from fromString, whatever the stored value was, is reported as a missing
        // date-time address.
        final PbOptional<DateTime> dateTime = DateTime.fromString(store.getValue(Values.DATE_TIME.getAddress()));
        if (!dateTime.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.DATE_TIME.getAddress());
        }
        final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
        return newInstance(dateTime.get(), count);
    }

    private MonitorActiveSessionCount(final DateTime dateTime, final PbOptional<PbIntUnsigned> count) {
        super();
        PbArguments.checkNotNull(dateTime, "dateTime");
        PbArguments.checkNotNull(count, "count");
        this.dateTime = dateTime;
        this.count = count;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public DateTime getDateTime() {
        return dateTime;
    }

    public PbOptional<PbIntUnsigned> getCount() {
        return count;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // restore reads this value back with DateTime.fromString, so the stored form must stay
        // parseable by it.
        storeBuilder.setValue(Values.DATE_TIME.getAddress(), dateTime);
        if (count.isPresent()) {
            storeBuilder.setValueInt(Values.COUNT.getAddress(), count.get().intValue());
        }
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        // The fields are final, so concurrent first calls compute the same value and the
        // unsynchronized write is harmless.
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + dateTime.hashCode();
            hash = prime * hash + count.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorActiveSessionCount)) {
            return false;
        }
        final MonitorActiveSessionCount other = (MonitorActiveSessionCount) obj;
        // Hashes are compared only when both are already cached; differing hashes prove
        // inequality, while equal hashes still need the field checks below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!dateTime.equals(other.dateTime)) {
            return false;
        }
        if (!count.equals(other.count)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so the text shows the same keys that store writes.
        return store().toString();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    private static enum Values implements PbStoreField {
        /**
         * These strings are the keys in the stored form, so renaming one leaves stores written
         * with the old key unreadable by restore.
         */
        DATE_TIME("dateTime"), //
        COUNT("count");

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
