/*
 * Parses and builds the origin value of SDP, which has four space-separated parts: user name,
 * session ID, session version and an SdpAddress. decode splits the text and validates each part
 * through its value class in order, stopping at the first bad one with a PbParsingException. The
 * address part is handed to SdpAddress.decode, and any error there is rethrown with the whole
 * origin text and the original exception attached as the cause. encode joins the parts back with
 * single spaces, and toString, equals and the cached hashCode are built from the same four final
 * fields.
 */
package de.galberex.xzwo.sdp;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbStrings.format;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

/**
 * SDP origin: user name, session ID, session version and address.
 * 
 */
public final class SdpOrigin {
	/**
	 * username
	 * 
	 * Immutable
	 */
	private final SdpValueUserName userName;

	/**
	 * sess-id
	 * 
	 * Immutable
	 */
	private final SdpValueSessionId sessionId;

	/**
	 * sess-version
	 * 
	 * Immutable
	 */
	private final SdpValueSessionVersion sessionVersion;

	/**
	 * address
	 * 
	 * Immutable
	 */
	private final SdpAddress address;

	/**
	 * Cached hash-code
	 * 
	 * Zero if hash-code not calculated.
	 */
	private int hash;

	public static SdpOrigin newInstance(final SdpValueUserName userName,
			final SdpValueSessionId sessionId,
			final SdpValueSessionVersion sessionVersion,
			final SdpAddress address) {
		return new SdpOrigin(userName, sessionId, sessionVersion, address);
	}

	public static SdpOrigin decode(final String origin)
			throws PbParsingException {
		checkNotNull(origin, "origin");

		// The address itself contains spaces, so it stays in the last item.
		final String[] items = origin.split(" ", 4);
		if (items.length < 4)
			throw PbParsingException.newInstance(format(
					"Less than 4 elements found in SDP origin. Origin: %s",
					origin));

		final PbOptional<SdpValueUserName> userName = SdpValueUserName
				.fromString(items[0]);
		if (!userName.isPresent())
			throw PbParsingException.newInstance(format(
					"Invalid user name in SDP origin. Origin: %s, User name: %s",
					origin, items[0]));

		final PbOptional<SdpValueSessionId> sessionId = SdpValueSessionId
				.fromString(items[1]);
		if (!sessionId.isPresent())
			throw PbParsingException.newInstance(format(
					"Invalid session ID in SDP origin. Origin: %s, Session ID: %s",
					origin, items[1]));

		// The session version must be upper-case hex, so "A1" passes here and "a1" is rejected.
		final PbOptional<SdpValueSessionVersion> sessionVersion = SdpValueSessionVersion
				.fromString(items[2]);
		if (!sessionVersion.isPresent())
			throw PbParsingException.newInstance(format(
					"Invalid session version in SDP origin. Origin: %s, Session version: %s",
					origin, items[2]));

		final SdpAddress address;
		// Rethrowing with ex as the cause keeps the address-level message reachable, while the new
		// message shows the full origin.
		try {
			address = SdpAddress.decode(items[3]);
		} catch (final PbParsingException ex) {
			throw PbParsingException.newInstance(format(
					"Invalid SDP address in SDP origin. Origin: %s, Host: %s",
					origin, items[3]), ex);
		}

		return newInstance(userName.get(), sessionId.get(),
				sessionVersion.get(), address);
	}

	private SdpOrigin(final SdpValueUserName userName,
			final SdpValueSessionId sessionId,
			final SdpValueSessionVersion sessionVersion,
			final SdpAddress address) {
		checkNotNull(userName, "userName");
		checkNotNull(sessionId, "sessionId");
		checkNotNull(sessionVersion, "sessionVersion");
		checkNotNull(address, "address");

		this.userName = userName;
		this.sessionId = sessionId;
		this.sessionVersion = sessionVersion;
		this.address = address;
	}

	public SdpValueUserName getUserName() {
		return userName;
	}

	public SdpValueSessionId getSessionId() {
		return sessionId;
	}

	public SdpValueSessionVersion getSessionVersion() {
		return sessionVersion;
	}

	public SdpAddress getAddress() {
		return address;
	}

	/**
	 * The output holds the same four parts in the order decode reads them, with the address
	 * written out as its own three items.
	 */
	public String encode() {
		return format("%s %s %s %s", userName, sessionId, sessionVersion,
				address.encode());
	}

	@Override
	public int hashCode() {
		// Uses the same lazy caching as SdpAddress: zero means not yet computed, and a result that
		// really is zero is recomputed on each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + userName.hashCode();
			result = prime * result + sessionId.hashCode();
			result = prime * result + sessionVersion.hashCode();
			result = prime * result + address.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof SdpOrigin))
			return false;
		final SdpOrigin other = (SdpOrigin) obj;

		// Cached hashes that differ prove the origins differ, so the field comparisons are
		// skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;

		if (!this.userName.equals(other.userName))
			return false;

		if (!this.sessionId.equals(other.sessionId))
			return false;

		if (!this.sessionVersion.equals(other.sessionVersion))
			return false;

		if (!this.address.equals(other.address))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return encode();
	}
}
