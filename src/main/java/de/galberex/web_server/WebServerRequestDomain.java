/*
 * Wraps a string that has passed isOk: it is non-empty and made only of digits, upper-case
 * letters, underscore and hyphen. newInstance rejects bad input with IllegalArgumentException,
 * while fromString returns an empty PbOptional instead. Equality, hashing, ordering and toString
 * all use the wrapped string unchanged.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class WebServerRequestDomain implements Comparable<WebServerRequestDomain> {
	public static WebServerRequestDomain newInstance(final String domain) {
		if(!isOk(domain)) {
			throw new IllegalArgumentException("Invalid domain: " + domain);
		}
		return new WebServerRequestDomain(domain);
	}
	
	public static PbOptional<WebServerRequestDomain> fromString(final String domain) {
		PbArguments.checkNotNull(domain, "domain");
		if(isOk(domain)) {
			return PbOptional.of(new WebServerRequestDomain(domain));
		}
		return PbOptional.empty();
	}

	/**
	 * An empty input stays empty; a null PbOptional is rejected.
	 */
	public static PbOptional<WebServerRequestDomain> fromString(final PbOptional<String> domain) {
		PbArguments.checkNotNull(domain, "domain");
		if(domain.isPresent()) {
			return fromString(domain.get());
		}
		return PbOptional.empty();
	}
	
	public static boolean isOk(final String domain) {
		PbArguments.checkNotNull(domain, "domain");
		// A null argument has already thrown through checkNotNull, and an empty string is rejected
		// here. Example: "AB-1" passes, "ab" fails at 'a', and "A.B" fails at '.'.
		if(domain.length() < 1) {
			return false;
		}
		
		// Only digits, upper-case letters, '_' and '-' are allowed:
		for(int i = 0; i < domain.length(); i++) {
			final char c = domain.charAt(i);
			if(c >= '0' && c <= '9') {
				continue;
			}
			if(c >= 'A' && c <= 'Z') {
				continue;
			}
			if(c == '_') {
				continue;
			}
			if(c == '-') {
				continue;
			}
			return false;
		}
		
		return true;
	}

	private final String domain;

	private WebServerRequestDomain(final String domain) {
		this.domain = domain;
	}

	@Override
	public int hashCode() {
		return this.domain.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof WebServerRequestDomain)) {
			return false;
		}
		final WebServerRequestDomain other = (WebServerRequestDomain) obj;
		if(!this.domain.equals(other.domain)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.domain;
	}

	@Override
	public int compareTo(final WebServerRequestDomain other) {
		// Plain String order by character code: '-' sorts before digits, digits before letters,
		// and '_' after letters. For example, "A-B" comes before "A0".
		return this.domain.compareTo(other.domain);
	}
}
