package de.galberex.anfe.certificate_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Represents the available certificate download formats.
 */
public enum CertificateDownloadFormat {

	/**
	 * The lower-case names returned by toString are the strings fromString accepts.
	 */
	PEM("pem"), //
	DER("der"),;

	private final String name;

	private CertificateDownloadFormat(String name) {
		this.name = name;
	}

	/**
	 * Returns a string representation of this {@code CertificateDownloadFormat} instance.
	 *
	 * @return A string representation of this {@code CertificateDownloadFormat} instance.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Converts a string representation of a certificate download format to the corresponding certificate download format.
	 *
	 * @param value
	 *            The string representation of the certificate download format.
	 * @return A certificate download format representing the specified string, or an absent optional if no such certificate download format
	 *         exists.
	 */
	public static PbOptional<CertificateDownloadFormat> fromString(String value) {
		// A null argument is rejected rather than mapped to an absent result. Unknown strings give
		// an absent result.
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}

	/**
	 * Converts a string representation of a certificate download format to the corresponding certificate download format.
	 *
	 * @param value
	 *            The string representation of the certificate download format.
	 * @return A certificate download format representing the specified string, or an absent optional if no such certificate download format
	 *         exists.
	 */
	public static PbOptional<CertificateDownloadFormat> fromString(PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		return Enums.fromString(value, values());
	}
}
