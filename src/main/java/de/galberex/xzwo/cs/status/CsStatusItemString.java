/*
 * Status item that carries a text value and converts to and from a PbStore holding the item type
 * plus the text under value. The empty string is represented by one shared instance, which both
 * newInstance and restore hand out. Equality depends only on the text, while the hash also mixes
 * in the STRING type.
 */
package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsStatusItemString extends CsStatusItem {
    
	private static final CsStatusItemString EMPTY_INSTANCE = new CsStatusItemString("");
	
	public static CsStatusItemString getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * value must not be null, since isEmpty is called on it; every non-empty text gets a fresh
	 * instance.
	 */
	public static CsStatusItemString newInstance(String value) {
		if(value.isEmpty()) {
			return EMPTY_INSTANCE;
		} else {
			return new CsStatusItemString(value);
		}
	}
	
	/**
	 * @param store The PbStore with the data to restore the CsStatusItemString from.
	 * @return The restored CsStatusItemString.
	 * @throws PbRestorationException If the CsStatusItemString could not be restored.
	 */
	public static CsStatusItemString restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// The base-class type check runs before the value field is read.
		restoreType(store, CsStatusItemType.STRING);
		
		PbOptional<String> value = store.getValue(Values.VALUE.getAddress());
		// A present but empty value is accepted and maps to the shared empty instance.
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
	
	private final String value;
	
	private CsStatusItemString(String value) {
		this.value = value;
	}
	
	@Override
	public CsStatusItemType getType() {
		return CsStatusItemType.STRING;
	}
	
	/**
	 * @return Get the value of the CsStatusItemString.
	 */
	public String getValue() {
		return value;
	}
	
	@Override
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// storeType here pairs with restoreType in restore, so both use the STRING type for this
		// item.
		storeType(storeBuilder, CsStatusItemType.STRING);
		
		storeBuilder.setValue(Values.VALUE.getAddress(), value);
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: the empty string hashes to zero, so the empty instance has hash 31 * (31 +
		// STRING's hash).
		result = prime * result + CsStatusItemType.STRING.hashCode();
		result = prime * result + value.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		// The class check already fixes the type, so only the text is compared.
		if (!(obj instanceof CsStatusItemString)) {
			return false;
		}
		
		CsStatusItemString other = (CsStatusItemString) obj;
		
		if (!value.equals(other.value)) {
			return false;
		}
		
		return true;
	}
	
}
