/*
 * Wraps a 128-character uppercase hex string as an immutable value whose equality, hashing and
 * ordering all follow that string. Random tokens come from 64 bytes of a SecureRandom, each byte
 * written as two hex digits. fromString returns an empty optional when isOk rejects the text,
 * whereas newInstance and the constructor throw IllegalArgumentException. Random generation is
 * marked GwtIncompatible, leaving validation and parsing for GWT client code.
 */
package de.galberex.anfe.live_trace_access_data_download;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.security.SecureRandom;

public final class LiveTraceAccessToken implements Comparable<LiveTraceAccessToken> {

	private static final int BYTES = 64;
	/**
	 * Two hex digits per byte gives 128 characters.
	 */
	private static final int CHARS = BYTES * 2;

	

	@GwtIncompatible
	public static LiveTraceAccessToken newRandomInstance() {
		SecureRandom numberGenerator = Holder.numberGenerator;

		byte[] bytes = new byte[BYTES];
		numberGenerator.nextBytes(bytes);

		StringBuilder identifier = new StringBuilder();
		for (byte currentByte: bytes) {
			// Pads bytes below 16, so 0x0A becomes "0A" rather than "A", keeping every token
			// exactly 128 characters long.
			if ((currentByte & 0xFF) < 16) identifier.append('0');
			identifier.append(Integer.toHexString(currentByte & 0xFF).toUpperCase());
		}

		return new LiveTraceAccessToken(identifier.toString());
	}
	


	public static LiveTraceAccessToken newInstance(String accessToken) {
		return new LiveTraceAccessToken(accessToken);
	}





	public static PbOptional<LiveTraceAccessToken> fromString(String accessToken) {
		if (isOk(accessToken)) {
			return PbOptional.of(newInstance(accessToken));
		} else {
			return PbOptional.empty();
		}
	}
	
	public static PbOptional<LiveTraceAccessToken> fromString(PbOptional<String> accessToken) {
		PbArguments.checkNotNull(accessToken, "accessToken");
		
		if (accessToken.isPresent()) {
			return fromString(accessToken.get());
		} else {
			return PbOptional.empty();
		}
	}
	



	public static final boolean isOk(String accessToken) {
		PbArguments.checkNotNull(accessToken, "accessToken");
		if (accessToken.length() != CHARS) return false;
		for (int i = 0, length = accessToken.length(); i < length; i = i + 1) {
			char cChar = accessToken.charAt(i);
			// Only digits and uppercase A–F pass, so lowercase hex such as "a" is rejected.
			if ((cChar < '0' || cChar > '9')
					&& (cChar < 'A' || cChar > 'F')) return false;
		}
		return true;
	}
	
	
	
	
	private LiveTraceAccessToken(String accessToken) {
		if (!isOk(accessToken)) {
			throw new IllegalArgumentException("Illegal accessToken: " + accessToken);
		}
		this.accessToken = accessToken;
	}


	
	
	@Override
	public int hashCode() {
		return this.accessToken.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LiveTraceAccessToken))
			return false;
		LiveTraceAccessToken other = (LiveTraceAccessToken)obj;
		if (!this.accessToken.equals(other.accessToken))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return this.accessToken;
	}




	@Override
	public int compareTo(LiveTraceAccessToken other) {
		// With fixed length and characters '0'–'9' sorting before 'A'–'F', string order matches
		// numeric order of the hex value.
		return this.accessToken.compareTo(other.accessToken);
	}




	private final String accessToken;
	
	
	
	
	@GwtIncompatible
	private static class Holder {
		
		/**
		 * Holder is initialised on first use, so the generator is only created once a random token
		 * is requested.
		 */
		static final SecureRandom numberGenerator = new SecureRandom();
	}

}
