/*
 * Signals a conversion failure because no status item with the given name is present; the message
 * embeds the name, which must not be null.
 */
package de.galberex.xzwo.cs.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;

public class CsStatusItemMissingException extends PbConversionException {
	
	public static CsStatusItemMissingException newInstance(CsStatusItemName name) {
		return new CsStatusItemMissingException(name);
	}
	
	protected CsStatusItemMissingException(CsStatusItemName name) {
		super(String.format("CsStatusItem is missing. Name: %s", PbArguments.checkNotNull(name, "name")));
	}

}
