package de.galberex.acme.protocol;

import de.galberex.base.Arguments;
import de.galberex.base.Strings;
import de.galberex.base.UnexpectedException;

/**
 * Thrown when a required ACME URL of the given type is absent; the type is kept for callers.
 */
public class AcmeUrlMissingException extends UnexpectedException {
	private final AcmeUrlType urlType;

	public AcmeUrlMissingException(AcmeUrlType urlType) {
		// The null check runs inside the super call so a null type fails before the message is
		// built.
		super(Strings.format("A ACME URL is missing. UrlType: %s", Arguments.checkNotNull(urlType, "urlType")) );
		this.urlType = urlType;
	}

	public AcmeUrlType getUrlType() {

		return urlType;
	}
}
