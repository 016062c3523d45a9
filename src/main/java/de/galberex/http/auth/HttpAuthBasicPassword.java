package de.galberex.http.auth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;
import de.galberex.base.Scanner;

/**
 * Wraps a basic authentication password, valid as of {@link #isOk(String password)}.
 */
public final class HttpAuthBasicPassword implements Comparable<HttpAuthBasicPassword> {
	/**
	 * Always holds text that passes isOk.
	 */
	private final String password;

	/**
	 * Password must be valid as of {@link #isOk(String password)}.
	 * @param password
	 * @return new instance
	 * @throws IllegalArgumentException if {@code password} is {@code null}
	 */
	public static HttpAuthBasicPassword newInstance(String password) {
		return new HttpAuthBasicPassword(password);
	}

	/**
	 * @param password
	 * @return optional of password if valid as of {@link #isOk(String password)}, else empty
	 * @throws IllegalArgumentException if {@code password} is {@code null}
	 */
	public static PbOptional<HttpAuthBasicPassword> fromString(String password) {
		PbArguments.checkNotNull(password, "password");

		if (isOk(password)) {
			return PbOptional.of(newInstance(password));
		}

		return PbOptional.empty();
	}

	/**
	 * @param password
	 * @return optional of password if valid as of {@link #isOk(String password)}, else empty
	 * @throws IllegalArgumentException if {@code password} is {@code null}
	 */
	public static PbOptional<HttpAuthBasicPassword> fromString(PbOptional<String> password) {
		PbArguments.checkNotNull(password, "password");

		if (password.isPresent()) {
			return fromString(password.get());
		}

		return PbOptional.empty();
	}

	/**
	 * @param password
	 * @return expected of password if valid as of {@link #isOk(String password)}, else failure expected
	 * @throws IllegalArgumentException if {@code password} is {@code null}
	 */
	public static PbExpected<HttpAuthBasicPassword> fromStringOrFail(String password) {
		// A null password throws from isOk rather than producing a failure expected.
		if (isOk(password)) {
			return PbExpected.of(new HttpAuthBasicPassword(password));
		}

		return PbExpected.ofException(HttpAuthBasicPasswordInvalidException.newInstance(password));
	}

	/**
	 * @param password
	 * @return expected of optional of password if valid as of {@link #isOk(String password)}, failure expected if invalid, or expected of empty if password not present
	 * @throws IllegalArgumentException if {@code password} is {@code null}
	 */
	public static PbExpected<PbOptional<HttpAuthBasicPassword>> fromStringOrFail(PbOptional<String> password) {
		PbArguments.checkNotNull(password, "password");

		if (!password.isPresent()) {
			return PbExpected.of(PbOptional.empty());
		}

		if (isOk(password.get())) {
			return PbExpected.of(PbOptional.of(new HttpAuthBasicPassword(password.get())));
		}

		return PbExpected.ofException(HttpAuthBasicPasswordInvalidException.newInstance(password.get()));
	}

	/**
	 * @param password
	 * @return {@code true} the given {@code password} is valid, else {@code false}
	 * @throws IllegalArgumentException if {@code password} is {@code null}
	 */
	public static boolean isOk(String password) {
		PbArguments.checkNotNull(password, "password");

		// Valid only if skipText consumes every character; an empty password counts as valid only
		// if a zero count equals length 0.
		return password.length() == HttpAuthParser.skipText(Scanner.newInstance(password));
	}

	private HttpAuthBasicPassword(String password) {
		// Each factory funnels into this check, so no invalid instance can exist.
		if (!isOk(password)) {
			throw new IllegalArgumentException("Invalid password.");
		}

		this.password = password;
	}

	@Override
	public int hashCode() {
		return password.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof HttpAuthBasicPassword)) {
			return false;
		}

		HttpAuthBasicPassword other = (HttpAuthBasicPassword) obj;

		if (!password.equals(other.password)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return password;
	}

	@Override
	public int compareTo(HttpAuthBasicPassword other) {
		return password.compareTo(other.password);
	}
}
