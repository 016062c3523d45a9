/*
 * Abstract base for typed status values (bool, int, string, buffer, store), each serialized to a
 * PbStore holding a "type" entry plus the fields of its subclass. restore reads the type and
 * dispatches to the matching subclass restore, which checks the type again through
 * restoreType(store, expected). The package-private constructor limits subclasses to this package.
 * toString prints the stored form, and the is/as pairs allow type tests and downcasts without
 * instanceof at call sites.
 */
package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;

public abstract class CsStatusItem {

    /**
     * The default item is the false boolean.
     */
    public static CsStatusItem getDefaultInstance() {
        return CsStatusItemBool.getDefaultInstance();
    }

    /**
     * A missing or unparseable type raises PbRestorationException from restoreType. A type value
     * with no case here raises UnimplementedEnumError.
     */
    public static CsStatusItem restore(final PbStore store) throws PbRestorationException {
        final CsStatusItemType type = restoreType(store);
        switch (type) {
            case BOOL:
                return CsStatusItemBool.restore(store);
            case INT:
                return CsStatusItemInt.restore(store);
            case STRING:
                return CsStatusItemString.restore(store);
            case BUFFER:
                return CsStatusItemBuffer.restore(store);
            case STORE:
                return CsStatusItemStore.restore(store);
            default:
                throw new UnimplementedEnumError(type);
        }
    }

    protected static CsStatusItemType restoreType(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<CsStatusItemType> type = CsStatusItemType.fromString(store.getValue(Values.TYPE.getAddress()));
        if (!type.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
        }
        return type.get();
    }

    /**
     * Lets a subclass restore reject a store written for another type. For example, passing an INT
     * store to the boolean restore fails here with "Invalid type".
     */
    protected static CsStatusItemType restoreType(final PbStore store, final CsStatusItemType expectedType) throws PbRestorationException {
        final CsStatusItemType type = restoreType(store);
        if (type != expectedType) {
            throw PbRestorationException.newInstance("Invalid type: " + type);
        }
        return type;
    }

    private enum Values implements PbStoreField {

        TYPE("type")
        ;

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

    CsStatusItem() {
        super();
    }

    public abstract CsStatusItemType getType();

    public abstract PbStore store();

    public final boolean isItemBool() {
        return (this instanceof CsStatusItemBool);
    }

    /**
     * Unchecked casts: each as-method throws ClassCastException on an item of another subclass, so
     * the matching is-method should be checked first.
     */
    public final CsStatusItemBool asItemBool() {
        return (CsStatusItemBool) this;
    }

    public final boolean isItemInt() {
        return (this instanceof CsStatusItemInt);
    }

    public final CsStatusItemInt asItemInt() {
        return (CsStatusItemInt) this;
    }

    public final boolean isItemString() {
        return (this instanceof CsStatusItemString);
    }

    public final CsStatusItemString asItemString() {
        return (CsStatusItemString) this;
    }

    public final boolean isItemBuffer() {
        return (this instanceof CsStatusItemBuffer);
    }

    public final CsStatusItemBuffer asItemBuffer() {
        return (CsStatusItemBuffer) this;
    }

    public final boolean isItemStore() {
        return (this instanceof CsStatusItemStore);
    }

    public final CsStatusItemStore asItemStore() {
        return (CsStatusItemStore) this;
    }

    /**
     * Declared abstract so that every subclass must define value-based equality and hashing.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(final Object obj);

    @Override
    public final String toString() {
        return this.store().toString();
    }

    /**
     * Subclasses call this first in store and then add their own fields next to the "type" entry.
     */
    protected void storeType(final PbStore.Builder storeBuilder, final CsStatusItemType type) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        storeBuilder.setValue(Values.TYPE.getAddress(), type);
    }

}
