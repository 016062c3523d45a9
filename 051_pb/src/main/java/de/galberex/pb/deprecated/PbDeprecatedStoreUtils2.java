/*
 * Copies every entry of a PbStore that the given blacklists do not name, giving a store of the
 * leftover fields. The value part and the sub-store part of each entry are filtered separately,
 * each against its own field list. A null list lets every entry of that kind through.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class PbDeprecatedStoreUtils2 {

	private static <T extends PbStoreField> boolean isAddressOfField(PbStoreAddress address, T[] fields) {
		// Linear scan comparing addresses with equals; returns true on the first match.
		for (PbStoreField field : fields) {
			if (address.equals(field.getAddress())) {
				return true;
			}
		}
		return false;
	}

	public static PbStore extractComplementaryFields(PbStore source, PbStoreField[] valueFieldsBlacklist, PbStoreField[] storeFieldsBlacklist) {
		final PbStore.Builder unknownFieldsBuilder = PbStore.Builder.newInstance();
		for (PbStore.Entry entry: source.entries()) {
			if (entry.hasValue() && ((valueFieldsBlacklist == null) || !isAddressOfField(entry.getAddress(), valueFieldsBlacklist))) {
				unknownFieldsBuilder.setValue(entry.getAddress(), entry.getValue());
			}
			if (entry.hasStore() && ((storeFieldsBlacklist == null) || !isAddressOfField(entry.getAddress(), storeFieldsBlacklist))) {
				unknownFieldsBuilder.setStore(entry.getAddress(), entry.getStore());
			}
		}
		return unknownFieldsBuilder.build();
	}

}
