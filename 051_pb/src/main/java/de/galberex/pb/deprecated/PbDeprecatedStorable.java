/*
 * Declares one operation that yields a store from mandatory and signed flags.
 */
package de.galberex.pb.deprecated;

public interface PbDeprecatedStorable {
	public PbDeprecatedStore store(boolean mandatory, boolean signed);
}
