/*
 * Defines the read contract shared by a finished store and its builder: size queries, forward and
 * reverse iteration over entries, addresses and elements, and over the value or nested-store
 * elements among them, lookup by address, and stripping of locations and hints. An instance hands
 * out a Builder through newBuilder. The builder offers the same reads plus clear and in-place
 * stripping, and build turns it back into an instance. On an instance, stripping returns a store;
 * PbStoreUnmanaged returns the same object when there was nothing to strip.
 */
package de.galberex.pb;

public interface PbStoreManagedOrUnmanaged {

	// Information:
	public abstract int length();
	public abstract boolean isEmpty();

	// All items in forward order:
	public abstract Iterable<PbStoreEntry> entries();
	public abstract Iterable<PbStoreAddress> addresses();
	public abstract Iterable<PbStoreElement> elements();
	public abstract Iterable<PbStoreValue> values();
	public abstract Iterable<PbStore> stores();

	// All items in backward order:
	public abstract Iterable<PbStoreEntry> descendingEntries();
	public abstract Iterable<PbStoreAddress> descendingAddresses();
	public abstract Iterable<PbStoreElement> descendingElements();
	public abstract Iterable<PbStoreValue> descendingValues();
	public abstract Iterable<PbStore> descendingStores();

	// Read membership/values:
	public abstract boolean hasAddress(PbStoreAddress address);
	public abstract PbOptional<PbStoreElement> getElement(PbStoreAddress address);

	// Conversion:
	public abstract PbStoreManagedOrUnmanaged removeAllLocationsAndHints();

	// Builder:
	public abstract Builder newBuilder();


	/**
	 * Mirrors every read of the outer interface, so code that only reads can take either a
	 * finished store or a builder that is still being filled.
	 */
	public interface Builder {

		// Information:
		public abstract int length();
		public abstract boolean isEmpty();

		// All items in forward order:
		public abstract Iterable<PbStoreEntry> entries();
		public abstract Iterable<PbStoreAddress> addresses();
		public abstract Iterable<PbStoreElement> elements();
		public abstract Iterable<PbStoreValue> values();
		public abstract Iterable<PbStore> stores();

		// All items in backward order:
		public abstract Iterable<PbStoreEntry> descendingEntries();
		public abstract Iterable<PbStoreAddress> descendingAddresses();
		public abstract Iterable<PbStoreElement> descendingElements();
		public abstract Iterable<PbStoreValue> descendingValues();
		public abstract Iterable<PbStore> descendingStores();

		// Read values:
		public abstract boolean hasAddress(PbStoreAddress address);
		public abstract PbOptional<PbStoreElement> getElement(PbStoreAddress address);

		// Modifiers:
		public abstract void clear();
		/**
		 * Strips in place and reports whether anything changed, rather than returning a new object
		 * as the instance method does.
		 */
		public abstract boolean removeAllLocationsAndHints();

		// Conversion:
		public abstract PbStoreManagedOrUnmanaged build();
	}
}
