/*
 * Kinds of directory object, each with a display name returned by toString and a separate name in
 * Graph API form returned by getAadName, except OTHER, whose second name is plain text. Both
 * fromString overloads reject a null argument and resolve the value against all constants through
 * Enums.fromString, returning the result as an optional.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AadDirectoryObjectType {
	GROUP("Group", "#microsoft.graph.group"),
	DIRECTORY_ROLE("Role", "#microsoft.graph.directoryRole"),
	OTHER("Other", "other"),
	;
	
	
	
	private AadDirectoryObjectType(String name, String aadName) {
		this.name = name;
		this.aadName = aadName;
	}
	
	private final String name;
	private final String aadName;
	
	@Override
	public String toString() {
		return name;
	}
	
	public String getAadName() {
		return aadName;
	}
	
	public static PbOptional<AadDirectoryObjectType> fromString(String value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, AadDirectoryObjectType.values());
	}
	
	public static PbOptional<AadDirectoryObjectType> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, AadDirectoryObjectType.values());
	}
}
