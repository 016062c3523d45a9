package de.galberex.http.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;
import de.galberex.base.Scanner;

/**
 * Wraps a basic authentication user name, valid as of {@link #isOk(String userName)}.
 */
public final class HttpAuthBasicUserName implements Comparable<HttpAuthBasicUserName> {
	/**
	 * Always holds text that passes isOk.
	 */
	private final String userName;

	/**
	 * User name must be valid as of {@link #isOk(String userName)}.
	 * 
	 * @param userName
	 * @return new instance
	 * @throws IllegalArgumentException
	 *             if {@code userName} is {@code null}
	 */
	public static HttpAuthBasicUserName newInstance(String userName) {
		return new HttpAuthBasicUserName(userName);
	}

	/**
	 * @param userName
	 * @return optional of user name if valid as of {@link #isOk(String userName)}, else empty
	 * @throws IllegalArgumentException
	 *             if {@code userName} is {@code null}
	 */
	public static PbOptional<HttpAuthBasicUserName> fromString(String userName) {
		PbArguments.checkNotNull(userName, "userName");

		if (isOk(userName)) {
			return PbOptional.of(newInstance(userName));
		}

		return PbOptional.empty();
	}

	/**
	 * @param userName
	 * @return optional of user name if valid as of {@link #isOk(String userName)}, else empty
	 * @throws IllegalArgumentException
	 *             if {@code userName} is {@code null}
	 */
	public static PbOptional<HttpAuthBasicUserName> fromString(PbOptional<String> userName) {
		PbArguments.checkNotNull(userName, "userName");

		if (userName.isPresent()) {
			return fromString(userName.get());
		}

		return PbOptional.empty();
	}

	/**
	 * @param userName
	 * @return expected of user name if valid as of {@link #isOk(String userName)}, else failure expected
	 * @throws IllegalArgumentException
	 *             if {@code userName} is {@code null}
	 */
	public static PbExpected<HttpAuthBasicUserName> fromStringOrFail(String userName) {
		// A null user name throws from isOk rather than producing a failure expected.
		if (isOk(userName)) {
			return PbExpected.of(new HttpAuthBasicUserName(userName));
		}

		return PbExpected.ofException(HttpAuthBasicUserNameInvalidException.newInstance(userName));
	}

	/**
	 * @param userName
	 * @return expected of optional of user name if valid as of {@link #isOk(String userName)}, failure expected if invalid, or expected of empty if user name not present
	 * @throws IllegalArgumentException
	 *             if {@code userName} is {@code null}
	 */
	public static PbExpected<PbOptional<HttpAuthBasicUserName>> fromStringOrFail(PbOptional<String> userName) {
		PbArguments.checkNotNull(userName, "userName");

		if (!userName.isPresent()) {
			return PbExpected.of(PbOptional.empty());
		}

		if (isOk(userName.get())) {
			return PbExpected.of(PbOptional.of(new HttpAuthBasicUserName(userName.get())));
		}

		return PbExpected.ofException(HttpAuthBasicUserNameInvalidException.newInstance(userName.get()));
	}

	/**
	 * @param userName
	 * @return {@code true} the given {@code userName} is valid, else
	 *         {@code false}
	 * @throws IllegalArgumentException
	 *             if {@code userName} is {@code null}
	 */
	public static boolean isOk(String userName) {
		PbArguments.checkNotNull(userName, "userName");

		// Valid only if the whole string is a user id; a ':' stops the scan and makes it invalid.
		return userName.length() == HttpAuthParser.skipUserid(Scanner.newInstance(userName));
	}

	private HttpAuthBasicUserName(String userName) {
		if (!isOk(userName)) {
			// Unlike the password message, this one includes the rejected value.
			throw new IllegalArgumentException("Invalid userName: " + userName);
		}

		this.userName = userName;
	}

	@Override
	public int hashCode() {
		return userName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof HttpAuthBasicUserName)) {
			return false;
		}

		HttpAuthBasicUserName other = (HttpAuthBasicUserName) obj;

		if (!userName.equals(other.userName)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return userName;
	}

	@Override
	public int compareTo(HttpAuthBasicUserName other) {
		return userName.compareTo(other.userName);
	}
}
