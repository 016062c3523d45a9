/*
 * Enumerates the kinds of content a vault item can hold, each constant carrying a string name and
 * a numeric id, with string lookups delegated to PbIdEnums over all constants.
 */
package de.galberex.cry.vault;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import lombok.RequiredArgsConstructor;

/**
 * Enumeration for types of content in a {@link CryVaultItem}.
 */
@RequiredArgsConstructor
public enum CryVaultItemType implements PbIdEnum {

	/**
	 * Identity
	 */
	IDENTITY("CRY_VAULT_ITEM_TYPE_IDENTITY", 0x00L),
	;

	private final String name;
	private final long id;

	/**
	 * Returns the name field rather than the constant name, so IDENTITY prints as
	 * CRY_VAULT_ITEM_TYPE_IDENTITY.
	 */
	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<CryVaultItemType> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<CryVaultItemType> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}
