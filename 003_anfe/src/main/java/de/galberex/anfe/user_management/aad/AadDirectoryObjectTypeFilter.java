package de.galberex.anfe.user_management.aad;

import de.galberex.base.Arguments;
import de.galberex.base.Enums;
import de.galberex.base.Optional;

/**
 * How directory objects are narrowed by type. The name is the string persisted by
 * AadDirectoryObjectInfoFilter.store.
 */
public enum AadDirectoryObjectTypeFilter {
	ALL("ALL"),
	GROUP_ONLY("GROUP_ONLY"),
	DIRECTORY_ROLE_ONLY("DIRECTORY_ROLE_ONLY"),
	;
	
	
	
	private AadDirectoryObjectTypeFilter(String name) {
		this.name = name;
	}
	
	private final String name;
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Parses persisted names. An unknown name gives an empty Optional, which the filter restore
	 * treats as ALL.
	 */
	public static Optional<AadDirectoryObjectTypeFilter> fromString(String value) {
		Arguments.checkNotNull(value, "value");
		return Enums.fromString(value, AadDirectoryObjectTypeFilter.values());
	}
	
	public static Optional<AadDirectoryObjectTypeFilter> fromString(Optional<String> value) {
		Arguments.checkNotNull(value, "value");
		return Enums.fromString(value, AadDirectoryObjectTypeFilter.values());
	}
}
