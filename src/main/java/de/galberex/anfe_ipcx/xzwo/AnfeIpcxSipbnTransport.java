/*
 * Lists five transports, each pairing a lowercase text with a SipbnTransport constant, and
 * converts in both directions. Text is turned into a constant by Enums.fromString over values(),
 * and a SipbnTransport is matched by a linear search.
 */
package de.galberex.anfe_ipcx.xzwo;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.sipbn.SipbnTransport;

public enum AnfeIpcxSipbnTransport {

	UDP("udp", SipbnTransport.UDP),
	TCP("tcp", SipbnTransport.TCP),
	TLS("tls", SipbnTransport.TLS),
	SCTP("sctp", SipbnTransport.SCTP),
	SCTP_TLS("tls-sctp", SipbnTransport.SCTP_TLS);

	private final String name;
	private final SipbnTransport xzwoType;

	private AnfeIpcxSipbnTransport(String name, SipbnTransport xzwoType) {
		this.name = name;
		this.xzwoType = xzwoType;
	}

	/**
	 * Returns the same text as toString, for example "tls-sctp" for SCTP_TLS.
	 */
	public String getRegion() {
		return name;
	}

	public SipbnTransport getXzwoType() {
		return xzwoType;
	}

	@Override
	public String toString() {
		return name;
	}

	public static PbOptional<AnfeIpcxSipbnTransport> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<AnfeIpcxSipbnTransport> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

	/**
	 * Returns the constant whose paired SipbnTransport is the identical object; a SipbnTransport
	 * that no constant here pairs with reaches the throw.
	 */
	public static AnfeIpcxSipbnTransport fromXzwoType(SipbnTransport xzwoType) {
		PbArguments.checkNotNull(xzwoType, "xzwoType");

		for (AnfeIpcxSipbnTransport value : values()) {
			if (value.getXzwoType() == xzwoType) {
				return value;
			}
		}

		throw new PbUnreachableCodeError();
	}

}
