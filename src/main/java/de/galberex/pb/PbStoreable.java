/*
 * Lets an object write itself into a store builder at a given address.
 */
package de.galberex.pb;

public interface PbStoreable {

	public abstract void storeIn(PbStore.Builder builder, PbStoreAddress address,
		PbStoreOptions options);
}
