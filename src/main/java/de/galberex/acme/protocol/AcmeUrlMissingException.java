/*
 * Checked exception that records which kind of ACME URL was missing and puts it in its message; a
 * null urlType fails the check inside the super call, before the message is built.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;

public class AcmeUrlMissingException extends PbException {
	private final AcmeUrlType urlType;

	public AcmeUrlMissingException(AcmeUrlType urlType) {
		super(PbStrings.format("A ACME URL is missing. UrlType: %s", PbArguments.checkNotNull(urlType, "urlType")) );
		this.urlType = urlType;
	}

	public AcmeUrlType getUrlType() {

		return urlType;
	}
}
