/*
 * Lists the components tracing can target, each tied to a string name that toString and getName
 * return. Both fromString overloads map a string, plain or optional, back to a constant through
 * Enums.fromString. FRONTEND's name is anynodeFrontend.
 */
package de.galberex.anfe.tracing;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TracingTarget {
	
	ANYNODE("anynode"),
	ANYNODE_MONITOR("anynodeMonitor"),
	ANYNODE_ADMINISTRATION("anynodeAdministration"),
	FRONTEND("anynodeFrontend");
	
	private final String name;
	
	private TracingTarget(final String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public String getName() {
		return name;
	}
	
	public static PbOptional<TracingTarget> fromString(final String value) {
		return Enums.fromString(value, values());
	}
	
	public static PbOptional<TracingTarget> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
	
}
