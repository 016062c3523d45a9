/*
 * Unchecked IllegalArgumentException for an unknown object record name; its constructor is
 * package-private, so only code in this package can create it.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.xzwo.cs.object.CsObjectRecordName;

@SuppressWarnings("serial")
public class ConfigStatusObjectNotFoundException extends
		IllegalArgumentException {

	// -- Internal Operations --------------------------------------------

	ConfigStatusObjectNotFoundException(CsObjectRecordName name) {
		super("Object not found: " + name);
	}
}
