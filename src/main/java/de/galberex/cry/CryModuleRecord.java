/*
 * Holds, in a class that cannot be instantiated, the JNA module version this module expects.
 */
package de.galberex.cry;

import de.galberex.pb.PbModuleVersion;

public final class CryModuleRecord {
	
	public static final PbModuleVersion EXPECTED_VERSION_JNA = PbModuleVersion.newInstance(0, 0);
	
	private CryModuleRecord() {
	}
}
