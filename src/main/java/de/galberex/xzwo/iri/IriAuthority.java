/*
 * Holds the authority component of an IRI, with the same three factory forms as Iri: fromString
 * returns empty on invalid input, fromStringOrFail throws IriAuthorityInvalidException, and
 * newInstance rethrows that as IllegalArgumentException. Friend.createUnchecked skips validation,
 * and Iri uses it when extracting an authority from its own text.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class IriAuthority implements Comparable<IriAuthority>{
	public static IriAuthority newInstance(String authority) {
		try {
			return fromStringOrFail(authority);
		} catch (IriAuthorityInvalidException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	public static PbOptional<IriAuthority> fromString(String authority) {
		PbArguments.checkNotNull(authority, "authority");
		
		if (isOk(authority)) {
			return PbOptional.of(new IriAuthority(authority));
		} else {
			return PbOptional.empty();
		}
	}
	
	public static PbOptional<IriAuthority> fromString(PbOptional<String> authority) {
		PbArguments.checkNotNull(authority, "authority");
		
		if (authority.isPresent()) {
			return fromString(authority.get());
		} else {
			return PbOptional.empty();
		}
	}
	
	public static IriAuthority fromStringOrFail(String authority) throws IriAuthorityInvalidException {
		PbArguments.checkNotNull(authority, "authority");
		
		if (!isOk(authority)) {
			throw IriAuthorityInvalidException.newInstance(authority);
		}
		
		return new IriAuthority(authority);
	}
	
	public static PbOptional<IriAuthority> fromStringOrFail(PbOptional<String> authority) throws IriAuthorityInvalidException {
		PbArguments.checkNotNull(authority, "authority");

		if (!authority.isPresent()) {
			return PbOptional.empty();
		}
		
		return PbOptional.of(fromStringOrFail(authority.get()));
	}
	
	/**
	 * Delegates to IriGens with the AUTHORITY part, so the accepted syntax is exactly what IriGens
	 * enforces for that component.
	 */
	public static boolean isOk(String authority) {
		return IriGens.validatePart(IriGensPart.AUTHORITY, authority);
	}
	
	/**
	 * Assigned only in the constructor, and equals, hashCode and compareTo all rely on it.
	 */
	private String authority;
	
	private IriAuthority(String authority) {
		this.authority = authority;
	}
	
	@Override
	public int hashCode() {
		return authority.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof IriAuthority)) {
			return false;
		}
		
		IriAuthority other = (IriAuthority) obj;
		
		if (!this.authority.equals(other.authority)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return authority;
	}
	
	/**
	 * Plain String order on the stored text, so it returns 0 exactly when equals is true.
	 */
	@Override
	public int compareTo(IriAuthority other) {
		return authority.compareTo(other.authority);
	}
	
	public interface Friend {
		/**
		 * Still rejects null but bypasses isOk, so the caller must supply text already known to be
		 * an authority.
		 */
		public static IriAuthority createUnchecked(String authority) {
			PbArguments.checkNotNull(authority, "authority");
			return new IriAuthority(authority);
		}
	}
}
