/*
 * Wraps a STUN username that is checked once, when it is created. Every instance therefore holds a
 * string that SASLprep leaves unchanged and that fits in 512 UTF-8 bytes. Callers use newInstance
 * to get an exception on bad input, or fromString to get an empty optional instead; both run isOk
 * first. Equality, hashing and ordering all delegate to the wrapped string.
 */
package de.galberex.xzwo.stun;

import de.galberex.coding.rfc.Rfc4013StringprepProfileSaslprep;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public final class StunValueUsername implements Comparable<StunValueUsername> {
	public static StunValueUsername newInstance(
			final String username) {

		if (!isOk(username)) {
			throw new IllegalArgumentException("Invalid username: " + username);
		} // if

		return new StunValueUsername(username);
	} // newInstance

	public static PbOptional<StunValueUsername> fromString(
			final String username) {

		PbArguments.checkNotNull(username, "username");

		if (!isOk(username)) {
			return PbOptional.empty();
		} // if

		return PbOptional.of(new StunValueUsername(username));
	} // fromString

	/**
	 * An empty optional input gives an empty result and never reaches the validation.
	 */
	public static PbOptional<StunValueUsername> fromString(
			final PbOptional<String> username) {

		PbArguments.checkNotNull(username, "username");

		if (username.isPresent()) {
			return fromString(username.get());
		} // if

		return PbOptional.empty();
	} // fromString

	/**
	 * Accepts a string only if preparation would leave it exactly as it is and its UTF-8 encoding
	 * is at most 512 bytes. A string that preparation would change is rejected, not rewritten.
	 */
	public static boolean isOk(
			final String username) {
		PbOptional<Rfc4013StringprepProfileSaslprep> prepared = Rfc4013StringprepProfileSaslprep
				.fromString(username);
		if (prepared.isPresent() && prepared.get().toString().equals(username)) {
			if (PbStrings.toUtf8(username).length < 513) {
				return true;
			} // if
		} // if

		return false;
	} // isOk

	private final String username;

	private StunValueUsername(
			final String username) {

		this.username = username;
	} // StunValueUsername

	@Override
	public int hashCode() {
		return username.hashCode();
	} // hashCode

	@Override
	public boolean equals(
			final Object obj) {
		if (this == obj) {
			return true;
		} // if
		if (!(obj instanceof StunValueUsername)) {
			return false;
		} // if
		StunValueUsername other = (StunValueUsername) obj;
		if (!username.equals(other.username)) {
			return false;
		}
		return true;
	} // equals

	@Override
	public String toString() {
		return username;
	} // toString

	@Override
	public int compareTo(StunValueUsername other) {
		return username.compareTo(other.username);
	} // compareTo
} // StunValueUsername
