/*
 * Contract for types that render themselves into a PbStore using given store options.
 */
package de.galberex.pb;

public interface PbToStoreConvertible
{

	PbStore store(PbStoreOptions storeOptions);

}
