/*
 * A map from addresses to elements, where each element is either a value or a nested store; it
 * offers no mutators of its own, so changes go through its nested Builder. The instance wraps a
 * built PbStoreElementMap, and the builder wraps one that is still being filled; both expose it
 * through the same adapters. EntryIterable wraps each map entry as a PbStoreEntry, while
 * ValuesIterable and StoresIterable filter elements by runtime type and cast them. Forward
 * adapters are made once in the constructors and reused, while descending ones are made on each
 * call. Editing runs through newBuilder, then setElement or delElement, then build, which returns
 * the shared empty instance when no entries remain.
 */
package de.galberex.pb;

import java.util.Iterator;
import java.util.Map;

public final class PbStoreUnmanaged
	implements PbStoreManagedOrUnmanaged, Comparable<PbStoreUnmanaged> {

	/**
	 * Calls the private constructor rather than Builder.build, because build returns this field
	 * for an empty builder, and the field is still null while it is being initialized.
	 */
	private static final PbStoreUnmanaged EMPTY_INSTANCE = new PbStoreUnmanaged(Builder.newInstance());

	public static PbStoreUnmanaged getEmptyInstance() {
		return EMPTY_INSTANCE;
	}


	private final PbStoreElementMap entries;


	/**
	 * Forward views made once over the map's entry set and values; entries(), values() and
	 * stores() return these same objects on every call.
	 */
	private final transient EntryIterable entryIterable;
	private final transient ValuesIterable valuesIterable;
	private final transient StoresIterable storesIterable;
	/**
	 * Cached hash; 0 means not yet computed, so a map whose hash really is 0 is hashed again on
	 * each call.
	 */
	private int hash;


	private PbStoreUnmanaged(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.entries = builder.entries.build();

		this.entryIterable = new EntryIterable(this.entries.entrySet());
		this.valuesIterable = new ValuesIterable(this.entries.values());
		this.storesIterable = new StoresIterable(this.entries.values());
	}


	// Information:
	@Override
	public int length() {
		return entries.size();
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}


	// All items in forward order:
	@Override
	public Iterable<PbStoreEntry> entries() {
		return entryIterable;
	}

	@Override
	public Iterable<PbStoreAddress> addresses() {
		return entries.keys();
	}

	@Override
	public Iterable<PbStoreElement> elements() {
		return entries.values();
	}

	@Override
	public Iterable<PbStoreValue> values() {
		return valuesIterable;
	}

	@Override
	public Iterable<PbStore> stores() {
		return storesIterable;
	}


	// All items in backward order:
	@Override
	public Iterable<PbStoreEntry> descendingEntries() {
		// Descending views are built on each call over the map's descending views, unlike the
		// cached forward ones.
		return new EntryIterable(entries.descendingEntrySet());
	}

	@Override
	public Iterable<PbStoreAddress> descendingAddresses() {
		return entries.descendingKeys();
	}

	@Override
	public Iterable<PbStoreElement> descendingElements() {
		return entries.descendingValues();
	}

	@Override
	public Iterable<PbStoreValue> descendingValues() {
		return new ValuesIterable(entries.descendingValues());
	}

	@Override
	public Iterable<PbStore> descendingStores() {
		return new StoresIterable(entries.descendingValues());
	}


	// Read membership/values:
	@Override
	public boolean hasAddress(PbStoreAddress address) {
		return entries.containsKey(address);
	}

	@Override
	public PbOptional<PbStoreElement> getElement(PbStoreAddress address) {
		return entries.get(address);
	}

	/**
	 * Turns a position into an address with PbStoreAddress.fromIndex, passing the current entry
	 * count, and then looks that address up like any other.
	 */
	public PbOptional<PbStoreElement> getElement(int index) {
		return entries.get(PbStoreAddress.fromIndex(index, entries.size()));
	}


	// Conversion:
	@Override
	public PbStoreManagedOrUnmanaged removeAllLocationsAndHints() {
		// Strips a builder copy. If the builder reports that nothing was removed, this store is
		// returned instead of a new equal one.
		Builder builder = newBuilder();
		if(!builder.removeAllLocationsAndHints()) {
			return this;
		}
		return builder.build();
	}


	// Builder:
	@Override
	public Builder newBuilder() {
		return Builder.newInstance(this);
	}


	// Reflexion:
	@Override
	public int hashCode() {
		// Computed from the entry map on the first call and kept for later calls.
		if (this.hash == 0) {
			hash = entries.hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbStoreUnmanaged)) {
			return false;
		}
		final PbStoreUnmanaged other = (PbStoreUnmanaged) obj;
		// When both hashes are already cached and differ, the stores cannot be equal, so the map
		// comparison is skipped; a hash that is still 0 never takes this shortcut.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!entries.equals(other.entries)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return entries.toString();
	}


	@Override
	public int compareTo(PbStoreUnmanaged other) {
		PbArguments.checkNotNull(other, "other");
		// Orders stores by comparing their forward entry sequences element by element through
		// PbIterables.compare.
		return PbIterables.compare(entries(), other.entries());
	}


	/**
	 * Fills a PbStoreElementMap.Builder. newInstance(store) starts from that store's map through
	 * its newBuilder, so a builder can begin from an existing store instead of from empty.
	 */
	public static final class Builder implements PbStoreManagedOrUnmanaged.Builder {

		private PbStoreElementMap.Builder entries;

		/**
		 * Forward adapters over the builder map's own views, made once per builder.
		 */
		private transient EntryIterable entryIterable;
		private transient ValuesIterable valuesIterable;
		private transient StoresIterable storesIterable;


		public static PbStoreUnmanaged.Builder newInstance() {
			return new PbStoreUnmanaged.Builder();
		}

		public static PbStoreUnmanaged.Builder newInstance(PbStoreUnmanaged store) {
			return new PbStoreUnmanaged.Builder(store);
		}


		private Builder() {
			this.entries = PbStoreElementMap.Builder.newInstance();

			this.entryIterable = new EntryIterable(this.entries.entrySet());
			this.valuesIterable = new ValuesIterable(this.entries.values());
			this.storesIterable = new StoresIterable(this.entries.values());
		}

		private Builder(PbStoreUnmanaged source) {
			PbArguments.checkNotNull(source, "source");
			this.entries = source.entries.newBuilder();

			this.entryIterable = new EntryIterable(this.entries.entrySet());
			this.valuesIterable = new ValuesIterable(this.entries.values());
			this.storesIterable = new StoresIterable(this.entries.values());
		}


		// Information:
		@Override
		public int length() {
			return entries.size();
		}

		@Override
		public boolean isEmpty() {
			return entries.isEmpty();
		}


		// All items in forward order:
		@Override
		public Iterable<PbStoreEntry> entries() {
			return entryIterable;
		}

		@Override
		public Iterable<PbStoreAddress> addresses() {
			return entries.keys();
		}

		@Override
		public Iterable<PbStoreElement> elements() {
			return entries.values();
		}

		@Override
		public Iterable<PbStoreValue> values() {
			return valuesIterable;
		}

		@Override
		public Iterable<PbStore> stores() {
			return storesIterable;
		}


		// All items in backward order:
		@Override
		public Iterable<PbStoreEntry> descendingEntries() {
			return new EntryIterable(entries.descendingEntrySet());
		}

		@Override
		public Iterable<PbStoreAddress> descendingAddresses() {
			return entries.descendingKeys();
		}

		@Override
		public Iterable<PbStoreElement> descendingElements() {
			return entries.descendingValues();
		}

		@Override
		public Iterable<PbStoreValue> descendingValues() {
			return new ValuesIterable(entries.descendingValues());
		}

		@Override
		public Iterable<PbStore> descendingStores() {
			return new StoresIterable(entries.descendingValues());
		}


		// Read values:
		@Override
		public boolean hasAddress(PbStoreAddress address) {
			return entries.containsKey(address);
		}

		@Override
		public PbOptional<PbStoreElement> getElement(PbStoreAddress address) {
			return entries.get(address);
		}

		public PbOptional<PbStoreElement> getElement(int index) {
			return entries.get(PbStoreAddress.fromIndex(index, entries.size()));
		}


		// Write values:
		public void setElement(PbStoreAddress address, PbStoreElement element) {
			entries.put(address, element);
		}

		public void delElement(PbStoreAddress address) {
			entries.remove(address);
		}


		// Modifiers:
		@Override
		public void clear() {
			entries.clear();
		}

		@Override
		public boolean removeAllLocationsAndHints() {
			return entries.removeAllLocationsAndHints();
		}


		// Conversion:
		@Override
		public PbStoreUnmanaged build() {
			// An empty builder always yields the shared empty instance, so every empty store built
			// this way is the same object.
			if (entries.isEmpty()) {
				return PbStoreUnmanaged.getEmptyInstance();
			}
			return new PbStoreUnmanaged(this);
		}


		// Helper methods:
		@Override
		public int hashCode() {
			// hashCode, equals and toString each build a store and delegate to it, so every call
			// pays for a full build, and a builder equals a built store that has the same entries.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return build().equals(obj);
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Adapts map entries into PbStoreEntry objects, making a new PbStoreEntry on each call to
	 * next. Removal through the iterator falls to the Iterator default, which throws
	 * UnsupportedOperationException.
	 */
	private static final class EntryIterable implements Iterable<PbStoreEntry> {

		private final Iterable<Map.Entry<PbStoreAddress, PbStoreElement>> entries;


		public EntryIterable(Iterable<Map.Entry<PbStoreAddress, PbStoreElement>> entrySet) {
			PbArguments.checkNotNull(entrySet, "entrySet");
			this.entries = entrySet;
		}


		@Override
		public Iterator<PbStoreEntry> iterator() {
			return new Iterator<PbStoreEntry>() {
				private final Iterator<Map.Entry<PbStoreAddress, PbStoreElement>> it = entries.iterator();


				@Override
				public PbStoreEntry next() {
					final Map.Entry<PbStoreAddress, PbStoreElement> entry = it.next();
					return PbStoreEntry.newInstance(entry.getKey(), entry.getValue());
				}

				@Override
				public boolean hasNext() {
					return it.hasNext();
				}
			};
		}
	}

	private static final class ValuesIterable implements Iterable<PbStoreValue> {

		private final Iterable<PbStoreElement> elements;


		public ValuesIterable(Iterable<PbStoreElement> elements) {
			PbArguments.checkNotNull(elements, "elements");
			this.elements = elements;
		}


		@Override
		public Iterator<PbStoreValue> iterator() {
			// Keeps only the elements that are PbStoreValue instances and then casts them, so
			// nested stores are skipped.
			return PbCastIterator.newInstance(PbFilteringIterator.newInstance(elements.iterator(),
				(element) -> (element instanceof PbStoreValue)));
		}
	}

	private static final class StoresIterable implements Iterable<PbStore> {

		private final Iterable<PbStoreElement> elements;


		public StoresIterable(Iterable<PbStoreElement> elements) {
			PbArguments.checkNotNull(elements, "elements");
			this.elements = elements;
		}


		@Override
		public Iterator<PbStore> iterator() {
			// The same filtering for nested PbStore elements, so value elements are skipped.
			return PbCastIterator.newInstance(PbFilteringIterator.newInstance(elements.iterator(),
				(element) -> (element instanceof PbStore)));
		}
	}
}
