/*
 * Unchecked argument error whose message names the record that was not found.
 */
package de.galberex.xzwo.cs.object;

public class CsObjectNotFoundException extends IllegalArgumentException {

	CsObjectNotFoundException(CsObjectRecordName name) {
		super("Object not found: " + name);
	}
}
