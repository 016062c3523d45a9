/*
 * Exception for a cs object record name that failed conversion; its message quotes the offending
 * name, which getName also returns.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class InvalidCsObjectRecordNameException extends PbConversionException {
	private final String name;

	public InvalidCsObjectRecordNameException(String name) {
		super(PbStrings.format(
			"Invalid cs object record name \"%s\".", 
			PbArguments.checkNotNull(name, "name")));
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
