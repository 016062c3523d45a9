package de.galberex.pb;

// NONE                     Keeps all data.
//
// REMOVE_HINTS_AND_LOCATIONS
//                          Leaves out hints and locations.
public enum PbStoreNormalization {
	NONE,
	/**
	 * Strips hints and locations so that otherwise equal data compares and hashes the same.
	 */
	REMOVE_HINTS_AND_LOCATIONS
}
