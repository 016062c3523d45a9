/*
 * Unchecked exception signalling that an object with the given record name already exists;
 * instances come only from newInstance, which puts the name into the message.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Object target of operation already exists. */
@SuppressWarnings("serial")
public final class ConfigStatusObjectNamingCollisionException extends
		RuntimeException {

	public static ConfigStatusObjectNamingCollisionException newInstance(CsObjectRecordName name) {
		return new ConfigStatusObjectNamingCollisionException(name);
	}

	// -- Internal Operations --------------------------------------------

	private ConfigStatusObjectNamingCollisionException(CsObjectRecordName name) {
		super("Object \"" + name + "\" already exists.");
	}
}
