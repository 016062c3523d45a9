/*
 * Holds one PbJsonString as a JSON string value with an optional source location. Hash code and
 * equality combine the superclass part with the string, and the hash is cached per instance.
 */
package de.galberex.pb.json2;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;

public final class PbJsonValueString extends PbJsonValue {
	
	/**
	 * Only the location is checked for null here; the string is passed on as given.
	 */
	public static PbJsonValueString newInstance(PbJsonString string, PbOptional<PbLocation> location) {
		PbArguments.checkNotNull(location, "location");
		
		return new PbJsonValueString(string, location);
	}
	
	private final PbJsonString valueString;
	/**
	 * Cached hash where 0 means not yet computed. For that reason equals uses it only when both
	 * sides are non-zero.
	 */
	private int hash;
	
	private PbJsonValueString(PbJsonString string, PbOptional<PbLocation> location) {
		super(location);
		
		this.valueString = string;
	}
	
	@Override
	public PbJsonType getType() {
		return PbJsonType.STRING;
	}
	
	public PbJsonString getValue() {
		return valueString;
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			result = hashCodeImpl(prime, result);
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbJsonValueString)) {
			return false;
		}
		PbJsonValueString other = (PbJsonValueString) obj;
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		
		if (!equalsImpl(other)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Wraps the string's toString in double quotes: a string that prints as abc yields "abc".
		return "\"" + valueString + "\"";
	}
	
	/**
	 * Returns 31 times the superclass result plus the string's hash.
	 */
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		
		result = prime * result + valueString.hashCode();
		
		return result;
	}
	
	protected boolean equalsImpl(PbJsonValueString other) {
		if (!super.equalsImpl(other)) {
			return false;
		}
		
		if (!valueString.equals(other.valueString)) {
			return false;
		}
		
		return true;
	}
	
}
