/*
 * Lists the type hints a store value can carry. Each hint has a printed name and an id derived
 * from its bit index by PbIdEnumSets.id, which lets hints be combined in a PbFlagSet.
 */
package de.galberex.pb;

public enum PbStoreValueHints implements PbIdEnum {
	NULL("PB___STORE_VALUE_HINT_NULL", 0),
	BOOL("PB___STORE_VALUE_HINT_BOOL", 1),
	INT("PB___STORE_VALUE_HINT_INT", 2),
	REAL("PB___STORE_VALUE_HINT_REAL", 3)
	;

	private final String name;
	private final long id;


	private PbStoreValueHints(String name, int bit) {
		this.name = name;
		// The bit index is turned into the id once, in the constructor.
		this.id = PbIdEnumSets.id(bit);
	}


	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}


	public static PbOptional<PbStoreValueHints> fromString(String value) {
		return PbIdEnums.<PbStoreValueHints>fromString(value, values());
	}

	public static PbOptional<PbStoreValueHints> fromString(PbOptional<String> value) {
		return PbIdEnums.<PbStoreValueHints>fromString(value, values());
	}
}
