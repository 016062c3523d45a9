/*
 * Pairs a status item name with its value type as an immutable, ordered value and converts it to
 * and from a PbStore with two fields, name and type. restore parses both fields and rejects the
 * store if either is absent or does not parse, while store writes them under the same addresses.
 * The hash is computed lazily, cached in the instance, and reused by equals as a quick way to
 * reject unequal pairs.
 */
package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsStatusItemNameAndType implements Comparable<CsStatusItemNameAndType> {
	
	/**
	 * Describes the boolean item published under the csUp name.
	 */
	public static final CsStatusItemNameAndType CS_STATUS_REPORTER_CS_UP = newInstance(CsStatusItemName.getCsUpInstance(),
			CsStatusItemType.BOOL);
	
	public static CsStatusItemNameAndType newInstance(CsStatusItemName name, CsStatusItemType type) {
		return new CsStatusItemNameAndType(name, type);
	}
	
	/**
	 * Restores the CsStatusItemNameAndType.
	 *
	 * @param store The PbStore to restore the CsStatusItemNameAndType from.
	 * @return The restored CsStatusItemNameAndType.
	 * @throws PbRestorationException If the CsStatusItemNameAndType could not be restored.
	 */
	public static CsStatusItemNameAndType restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// An absent field and a name that fails the camel-case syntax check both give an empty
		// optional, so both are reported as a missing address.
		PbOptional<CsStatusItemName> name = CsStatusItemName.fromString(store.getValue(Values.NAME.getAddress()));
		if (!name.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
		}
		
		// Type text that CsStatusItemType cannot parse is reported the same way as an absent
		// field.
		PbOptional<CsStatusItemType> type = CsStatusItemType.fromString(store.getValue(Values.TYPE.getAddress()));
		if (!type.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
		}
		
		return new CsStatusItemNameAndType(name.get(), type.get());
	}
	
	private enum Values implements PbStoreField {
		
		NAME("name"),
		TYPE("type");
		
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
	
	private final CsStatusItemName name;
	private final CsStatusItemType type;
	
	/**
	 * Cached hash where zero means not yet computed, so a pair whose real hash is zero recomputes
	 * it on every call; concurrent callers only recompute the same value.
	 */
	private int hash;
	
	private CsStatusItemNameAndType(CsStatusItemName name, CsStatusItemType type) {
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(type, "type");
		
		this.name = name;
		this.type = type;
	}
	
	/**
	 * @return The name of the CsStatusItem.
	 */
	public CsStatusItemName getName() {
		return name;
	}
	
	/**
	 * @return The type of the CsStatusItem.
	 */
	public CsStatusItemType getType() {
		return type;
	}
	
	/**
	 * Writes name and type under the addresses that restore reads.
	 */
	public PbStore store() {
		PbStore.Builder builder = PbStore.Builder.newInstance();
		
		builder.setValue(Values.NAME.getAddress(), name);
		builder.setValue(Values.TYPE.getAddress(), type);
		
		return builder.build();
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + name.hashCode();
			result = prime * result + type.hashCode();
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof CsStatusItemNameAndType)) {
			return false;
		}
		
		CsStatusItemNameAndType other = (CsStatusItemNameAndType) obj;
		
		// Cached hashes are compared only when both sides already have them, so equals never
		// forces a hash computation; differing hashes prove inequality, while equal ones still
		// need the field checks below.
		if (hash != 0 && other.hash != 0) {
			// If both hashes exists we can check if they differ.
			if (hash != other.hash) {
				return false;
			}
		}
		
		if (!name.equals(other.name))
			return false;
		
		if (!type.equals(other.type))
			return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	@Override
	public int compareTo(CsStatusItemNameAndType other) {
		int result;
		
		// Orders by name first and then by type in enum declaration order, so csUp with BOOL sorts
		// before csUp with INT.
		result = name.compareTo(other.name);
		if (result != 0) {
			return result;
		}
		
		result = type.compareTo(other.type);
		if (result != 0) {
			return result;
		}
		
		return 0;
	}
	
}
