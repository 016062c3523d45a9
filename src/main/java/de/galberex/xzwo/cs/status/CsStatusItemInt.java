package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * CsStatusItemInt is an immutable implementation of {@link CsStatusItem} which
 * holds a signed 64bit integer value.
 */
public final class CsStatusItemInt extends CsStatusItem {

    /**
     * Shared instance for value 0, so newInstance(0) always returns this same object.
     */
    private static final CsStatusItemInt DEFAULT_INSTANCE = new CsStatusItemInt(0);

    /**
     * @return The default instance.
     */
    public static CsStatusItemInt getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * @param value The value of the CsStatusItemInt.
     * @return A new or cached instance of the CsStatusItemInt for the given
     * parameters.
     */
    public static CsStatusItemInt newInstance(long value) {
        // Zero maps to the shared default instance, so callers must compare with equals, not
        // identity.
        if (value == 0) {
            return DEFAULT_INSTANCE;
        } else {
            return new CsStatusItemInt(value);
        }
    }

    /**
     * @param store The PbStore with the data to restore the CsStatusItemInt from.
     * @return The restored CsStatusItemInt.
     * @throws PbRestorationException If the CsStatusItem could not be restored.
     */
    public static CsStatusItemInt restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // The type tag is checked first, so a store of another item type fails before its value is
        // read.
        restoreType(store, CsStatusItemType.INT);

        PbOptional<Long> value = store.getValueLong(Values.VALUE.getAddress());
        // A store with the right type but no value is rejected, not read as 0.
        if (!value.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
        }

        return newInstance(value.get());
    }

    private enum Values implements PbStoreField {

        VALUE("value");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    private final long value;

    private CsStatusItemInt(long value) {
        this.value = value;
    }

    @Override
    public CsStatusItemType getType() {
        return CsStatusItemType.INT;
    }

    /**
     * @return The value.
     */
    public long getValue() {
        return value;
    }

    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeType(storeBuilder, CsStatusItemType.INT);

        storeBuilder.setValueLong(Values.VALUE.getAddress(), value);

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The type hash is mixed in, so an int item and an item of another type holding a similar
        // value hash differently.
        result = prime * result + CsStatusItemType.INT.hashCode();
        result = prime * result + PbLongs.hashCode(value);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CsStatusItemInt)) {
            return false;
        }

        CsStatusItemInt other = (CsStatusItemInt) obj;

        // Only the value is compared; the instanceof check already fixes the type to INT.
        if (value != other.value) {
            return false;
        }

        return true;
    }

}
