/*
 * Carries three exclusion flags for an event message query to and from a PbStore. Callers create
 * an instance with newInstance or restore, and store writes it back under the addresses held in
 * the Values enum. toString prints that store form. Instances never change after construction; the
 * only mutable field is the lazily filled hash cache, which hashCode sets and equals reads.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Filter flags for an event message query. Each true value excludes that severity. There is no
 * builder, because all three flags are required.
 */
public final class AnynodeMonitorGetEventMessagesRequestData {
    public static AnynodeMonitorGetEventMessagesRequestData newInstance(
            final boolean excludeInformation,
            final boolean excludeWarning,
            final boolean excludeError) {
        // No argument checks are needed here, since primitives cannot be null and every
        // combination is accepted, including all three set to true.
        return new AnynodeMonitorGetEventMessagesRequestData(
                excludeInformation,
                excludeWarning,
                excludeError);
    }

    /**
     * All three flags must be present; the first one missing raises PbRestorationException naming
     * its address. There are no defaults, unlike the export data classes.
     */
    public static AnynodeMonitorGetEventMessagesRequestData restore(final PbStore store) throws PbRestorationException {
        // The store is checked before any lookup, so a null store is reported as such rather than
        // failing inside getValueBool.
        PbArguments.checkNotNull(store, "store");

        // The flags are checked in the order information, warning, error. A store that lacks both
        // excludeWarning and excludeError therefore reports only excludeWarning.
        final PbOptional<Boolean> excludeInformation = store.getValueBool(Values.EXCLUDE_INFORMATION.getAddress());

        if (!excludeInformation.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.EXCLUDE_INFORMATION.getAddress());
        }

        final PbOptional<Boolean> excludeWarning = store.getValueBool(Values.EXCLUDE_WARNING.getAddress());

        if (!excludeWarning.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.EXCLUDE_WARNING.getAddress());
        }

        final PbOptional<Boolean> excludeError = store.getValueBool(Values.EXCLUDE_ERROR.getAddress());

        if (!excludeError.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.EXCLUDE_ERROR.getAddress());
        }

        // Each get() is reached only after its isPresent check, and the Boolean values unbox into
        // the primitive constructor parameters.
        return new AnynodeMonitorGetEventMessagesRequestData(
                excludeInformation.get(),
                excludeWarning.get(),
                excludeError.get());
    }

    private final boolean excludeInformation;
    private final boolean excludeWarning;
    private final boolean excludeError;

    /**
     * Stays 0 until hashCode runs. A real hash of 0 is simply recomputed each time, which gives
     * the same result because the flags are final.
     */
    private int hash;

    private AnynodeMonitorGetEventMessagesRequestData(
            final boolean excludeInformation,
            final boolean excludeWarning,
            final boolean excludeError) {
        this.excludeInformation = excludeInformation;
        this.excludeWarning = excludeWarning;
        this.excludeError = excludeError;
    }

    public boolean isExcludeInformation() {
        return excludeInformation;
    }

    public boolean isExcludeWarning() {
        return excludeWarning;
    }

    public boolean isExcludeError() {
        return excludeError;
    }

    /**
     * Writes all three flags every time, so any output of store() restores without error.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.EXCLUDE_INFORMATION.getAddress(), excludeInformation);
        storeBuilder.setValueBool(Values.EXCLUDE_WARNING.getAddress(), excludeWarning);
        storeBuilder.setValueBool(Values.EXCLUDE_ERROR.getAddress(), excludeError);

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;

        // With flag hashes a, b and c, the result works out to 29791 + 961*a + 31*b + c.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Booleans.hashCode gives a stable int per flag. Combining them with 31 makes the flag
            // order matter, so swapping warning and error changes the hash.
            result = (prime * result) + Booleans.hashCode(excludeInformation);
            result = (prime * result) + Booleans.hashCode(excludeWarning);
            result = (prime * result) + Booleans.hashCode(excludeError);

            // An int write is atomic, so threads that race here each store the same value and
            // readers see either 0 or the final hash.
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnynodeMonitorGetEventMessagesRequestData)) {
            return false;
        }

        final AnynodeMonitorGetEventMessagesRequestData other = (AnynodeMonitorGetEventMessagesRequestData) obj;

        // Differing cached hashes prove inequality. If either hash is still 0, the flags are
        // compared directly.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        } else if (excludeInformation != other.excludeInformation) {
            return false;
        } else if (excludeWarning != other.excludeWarning) {
            return false;
        } else if (excludeError != other.excludeError) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // A new Store is built on every call, so frequent logging pays for a full store() each
        // time.
        return store().toString();
    }

    /**
     * The address strings are the keys on the wire. Renaming one makes previously written stores
     * fail restore with a missing-address error.
     */
    private enum Values implements PbStoreField {
        EXCLUDE_INFORMATION("excludeInformation"),
        EXCLUDE_WARNING("excludeWarning"),
        EXCLUDE_ERROR("excludeError");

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
