/*
 * Boolean status item with exactly two instances, one for true and one for false, handed out by
 * newInstance and restore. It stores type BOOL and a boolean "value", and restore checks the type
 * and requires that value.
 */
package de.galberex.xzwo.cs.status;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsStatusItemBool extends CsStatusItem {

    /**
     * The private constructor is called only for these two constants, so every instance is one of
     * them.
     */
    private final static CsStatusItemBool FALSE_INSTANCE = new CsStatusItemBool(false);
    private final static CsStatusItemBool TRUE_INSTANCE = new CsStatusItemBool(true);

    public static CsStatusItemBool getDefaultInstance() {
        return FALSE_INSTANCE;
    }

    public static CsStatusItemBool newInstance(final boolean value) {
        return value ? TRUE_INSTANCE : FALSE_INSTANCE;
    }

    /**
     * Fails with PbRestorationException if the type is not BOOL or if the value is absent.
     */
    public static CsStatusItemBool restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        CsStatusItem.restoreType(store, CsStatusItemType.BOOL);
        final PbOptional<Boolean> value = store.getValueBool(Values.VALUE.getAddress());
        if (!value.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
        }
        return CsStatusItemBool.newInstance(value.get());
    }

    private enum Values implements PbStoreField {

        VALUE("value");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    private final boolean value;

    private CsStatusItemBool(final boolean value) {
        super();
        this.value = value;
    }

    @Override
    public CsStatusItemType getType() {
        return CsStatusItemType.BOOL;
    }

    public boolean getValue() {
        return this.value;
    }

    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        super.storeType(storeBuilder, CsStatusItemType.BOOL);
        storeBuilder.setValueBool(Values.VALUE.getAddress(), this.value);
        return storeBuilder.build();
    }

    /**
     * Mixes the BOOL constant's hash with Booleans.hashCode, which gives 1231 for true and 1237
     * for false.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + CsStatusItemType.BOOL.hashCode();
        result = (prime * result) + Booleans.hashCode(this.value);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsStatusItemBool)) {
            return false;
        }
        final CsStatusItemBool other = (CsStatusItemBool) obj;
        // Only the value is compared; the class check above already ensures the same type.
        if (this.value != other.value) {
            return false;
        }
        return true;
    }

}
