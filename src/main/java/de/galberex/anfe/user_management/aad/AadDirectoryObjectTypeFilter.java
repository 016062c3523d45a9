/*
 * Type choices for a directory-object filter, where each constant's toString text is identical to
 * its constant name. Both fromString overloads reject a null argument and resolve the value
 * against all constants through Enums.fromString, returning the result as an optional.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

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
	
	public static PbOptional<AadDirectoryObjectTypeFilter> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, AadDirectoryObjectTypeFilter.values());
	}
	
	public static PbOptional<AadDirectoryObjectTypeFilter> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, AadDirectoryObjectTypeFilter.values());
	}
}
