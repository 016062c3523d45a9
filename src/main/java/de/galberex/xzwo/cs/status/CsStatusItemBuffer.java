/*
 * Status item wrapping a byte buffer, stored as type BUFFER plus the buffer as Base64 text under
 * "value". restore checks the type, decodes the text and goes through newInstance, so any empty
 * buffer maps to the shared empty instance. Decoding errors become PbRestorationException.
 */
package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class CsStatusItemBuffer extends CsStatusItem {

    private final static CsStatusItemBuffer EMPTY_INSTANCE = new CsStatusItemBuffer(PbBuffer.getEmptyInstance());

    public static CsStatusItemBuffer getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty buffer returns the shared instance instead of allocating a new item.
     */
    public static CsStatusItemBuffer newInstance(final PbBuffer value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isEmpty()) {
            return EMPTY_INSTANCE;
        }
        return new CsStatusItemBuffer(value);
    }

    /**
     * Fails if the type is not BUFFER or the value is absent. A decode failure
     * (PbParsingException) is wrapped in PbRestorationException, so callers handle a single
     * exception type.
     */
    public static CsStatusItemBuffer restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        CsStatusItem.restoreType(store, CsStatusItemType.BUFFER);
        final PbOptional<String> valueStr = store.getValue(Values.VALUE.getAddress());
        if (!valueStr.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
        }
        final PbBuffer value;
        try {
            value = RfcBaseDecode.decodeString_(valueStr.get(), RfcBaseEncoding.BASE64);
        } catch (final PbParsingException e) {
            throw PbRestorationException.newInstance(e);
        }
        return CsStatusItemBuffer.newInstance(value);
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

    private final PbBuffer value;

    private CsStatusItemBuffer(final PbBuffer value) {
        super();
        PbArguments.checkNotNull(value, "value");
        this.value = value;
    }

    @Override
    public CsStatusItemType getType() {
        return CsStatusItemType.BUFFER;
    }

    public PbBuffer getValue() {
        return this.value;
    }

    /**
     * Encodes with the same BASE64 encoding that restore uses to decode, which keeps store and
     * restore round-trippable.
     */
    @Override
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        super.storeType(storeBuilder, CsStatusItemType.BUFFER);
        final String valueStr = RfcBaseEncode.encodeToString(this.value, RfcBaseEncoding.BASE64);
        storeBuilder.setValue(Values.VALUE.getAddress(), valueStr);
        return storeBuilder.build();
    }

    /**
     * Same 31-multiplier scheme as the other items, mixing the BUFFER constant's hash with the
     * buffer's own hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + CsStatusItemType.BUFFER.hashCode();
        result = (prime * result) + this.value.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsStatusItemBuffer)) {
            return false;
        }
        final CsStatusItemBuffer other = (CsStatusItemBuffer) obj;
        if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

}
