/*
 * Lists the processes a tracing setting can target, each keeping an external text form that both
 * toString and getName return. Parsing from plain or optional text is handed to the shared Enums
 * helper, which is given every constant.
 */
package de.galberex.anfe_ipcx.tracing;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxTracingTarget {
	ANYNODE("anynode"),
	ANYNODE_MONITOR("anynodeMonitor"),
	ANYNODE_ADMINISTRATION("anynodeAdministration"),
	FRONTEND("anynodeFrontend");
	
	private final String name;
	
	AnfeIpcxTracingTarget(String name) {
		this.name = name;
	}
	
	public String toString() {
	    return name;
	}
	
	public String getName() {
		return name;
	}
	
	public static PbOptional<AnfeIpcxTracingTarget> fromString(String value) {
		return Enums.fromString(value, AnfeIpcxTracingTarget.values());
	}
	
	public static PbOptional<AnfeIpcxTracingTarget> fromString(PbOptional<String> value) {
		return Enums.fromString(value, AnfeIpcxTracingTarget.values());
	}
}
