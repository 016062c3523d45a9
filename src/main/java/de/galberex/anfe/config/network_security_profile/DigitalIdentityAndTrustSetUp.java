package de.galberex.anfe.config.network_security_profile;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Configuration choice for how certificates and keys are provided.
 */
public enum DigitalIdentityAndTrustSetUp {

	/** Certificates are not configured */
	NOT_SET_UP("NOT_SET_UP"),
	/** Certificate and associated keys are set up through configuration options */
	SET_UP_BELOW("SET_UP_BELOW"),
	/** Certificate is generated and set up */
	GENERATE("GENERATE");

	private final String name;

	private DigitalIdentityAndTrustSetUp(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Parsing is delegated to Enums.fromString over all constants. The result is empty when
	 * nothing matches.
	 */
	public static PbOptional<DigitalIdentityAndTrustSetUp> fromString(String s) {
		return Enums.fromString(s, DigitalIdentityAndTrustSetUp.values());
	}

	public static PbOptional<DigitalIdentityAndTrustSetUp> fromString(PbOptional<String> s) {
		return Enums.fromString(s, DigitalIdentityAndTrustSetUp.values());
	}

}
