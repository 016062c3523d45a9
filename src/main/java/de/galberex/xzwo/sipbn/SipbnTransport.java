/*
 * Enumerates seven transports, each with a display name, a short token and a numeric id. Parsing
 * has two forms that both ignore case: fromString matches the display name, while tryDecode and
 * decode match the short token. The switch-based methods say whether each transport is reliable or
 * secure, separate WS and WSS from the other five, and choose its default port.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.sipsn.SipsnPort;

public enum SipbnTransport implements PbIdEnum {
	UDP(	"SIPBN_TRANSPORT_UDP", "udp", 0),
	TCP(	"SIPBN_TRANSPORT_TCP", "tcp", 1),
	TLS(	"SIPBN_TRANSPORT_TLS", "tls", 2),
	SCTP(	"SIPBN_TRANSPORT_SCTP", "sctp", 3),
	SCTP_TLS("SIPBN_TRANSPORT_TLS_SCTP", "tls-sctp", 4),
	WS(		"SIPBN_TRANSPORT_WS", "ws", 5),
	WSS(	"SIPBN_TRANSPORT_WSS", "wss", 6);

	/**
	 * These port instances are shared, so getPortDefault returns the same object for a transport
	 * on every call instead of creating a new one.
	 */
	private static final SipsnPort PORT_5060 = SipsnPort.newInstance(5060);
	private static final SipsnPort PORT_5061 = SipsnPort.newInstance(5061);
	private static final SipsnPort PORT_80 = SipsnPort.newInstance(80);
	private static final SipsnPort PORT_443 = SipsnPort.newInstance(443);

	private final String name;
	private final String encodedName;
	private final long id;

	private SipbnTransport(final String name, final String encodedName, final long id) {
		this.name = name;
		this.encodedName = encodedName;
		this.id = id;
	}

	/**
	 * Returns a human-readable description of the enum.
	 * @return a human-readable description of the enum
	 */
	@Override
	public String toString() {
		return name;
	}

	public String encode() {
		return encodedName;
	}

	public long id() {
		return id;
	}

	public boolean isReliable() {
		// Every switch in this enum lists all seven constants. The default branch runs only if a
		// constant is added without updating the switch, and it then fails with
		// UnimplementedEnumError instead of returning a wrong answer.
		switch (this) {
			case UDP:
				return false;
			case TCP:
			case TLS:
			case SCTP:
			case SCTP_TLS:
			case WS:
			case WSS:
				return true;
			default:
				throw new UnimplementedEnumError(this);
		}
	}

	public boolean isSecure() {
		switch (this) {
			case TCP:
			case UDP:
			case SCTP:
			case WS:
				return false;
			case TLS:
			case SCTP_TLS:
			case WSS:
				return true;
			default:
				throw new UnimplementedEnumError(this);
		}
	}

	/**
	 * Returns true for the five transports other than WS and WSS; isInws below is its exact
	 * complement, so the two must be changed together.
	 */
	public boolean IsIn() {
		switch (this) {
			case TCP:
			case UDP:
			case TLS:
			case SCTP:
			case SCTP_TLS:
				return true;
			case WS:
			case WSS:
				return false;
			default:
				throw new UnimplementedEnumError(this);
		}
	}

	public boolean isInws() {
		switch (this) {
			case TCP:
			case UDP:
			case TLS:
			case SCTP:
			case SCTP_TLS:
				return false;
			case WS:
			case WSS:
				return true;
			default:
				throw new UnimplementedEnumError(this);
		}
	}

	/**
	 * Plain and SCTP transports share 5060, their TLS forms use 5061, WS uses 80 and WSS uses 443;
	 * for example, SCTP_TLS.getPortDefault() returns PORT_5061.
	 */
	public SipsnPort getPortDefault() {
		switch (this) {
			case TCP:
				return PORT_5060;
			case UDP:
				return PORT_5060;
			case TLS:
				return PORT_5061;
			case SCTP:
				return PORT_5060;
			case SCTP_TLS:
				return PORT_5061;
			case WS:
				return PORT_80;
			case WSS:
				return PORT_443;
			default:
				throw new UnimplementedEnumError(this);
		}
	}

	/**
	 * Try to parse a value out of the string.
	 * @param value Must not be null.
	 * @return The parsed value, or empty if nothing could be parsed.
	 */
	public static PbOptional<SipbnTransport> fromString(final String value) {
		// Matches against the display name from toString, not the short token, so
		// fromString("SIPBN_TRANSPORT_UDP") finds UDP while fromString("udp") returns empty.
		PbArguments.checkNotNull(value, "value");
		for (final SipbnTransport enumValue : SipbnTransport.values()) {
			if (enumValue.toString().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}

		return PbOptional.empty();
	}

	/**
	 * Try to parse a value out of the string.
	 * @param value Must not be null.
	 * @return The parsed value, or empty if nothing could be parsed.
	 */
	public static PbOptional<SipbnTransport> fromString(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");
		// An absent input yields empty instead of failing, so callers can pass an optional value
		// straight through.
		if (value.isPresent()) {
			return SipbnTransport.fromString(value.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<SipbnTransport> tryDecode(final String value) {
		PbArguments.checkNotNull(value, "value");
		for (final SipbnTransport enumValue : SipbnTransport.values()) {
			// Case-insensitive match on the token: "TLS-SCTP" decodes to SCTP_TLS. The text is not
			// trimmed, so " udp" finds no match.
			if (enumValue.encode().equalsIgnoreCase(value)) {
				return PbOptional.of(enumValue);
			}
		}

		return PbOptional.empty();
	}

	public static PbOptional<SipbnTransport> tryDecode(final PbOptional<String> value) {
		PbArguments.checkNotNull(value, "value");

		if (value.isPresent()) {
			return tryDecode(value.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static SipbnTransport decode(final String value) throws PbParsingException {
		PbArguments.checkNotNull(value, "value");

		// Delegates to tryDecode and turns an empty result into a PbParsingException that carries
		// the rejected text.
		final PbOptional<SipbnTransport> result = tryDecode(value);
		if (!result.isPresent()) {
			throw PbParsingException.newInstance("Invalid value: " + value);
		}

		return result.get();
	}
}
