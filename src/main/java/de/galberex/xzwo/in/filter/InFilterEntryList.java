/*
 * Immutable ordered list of InFilterEntry values with a mutable Builder; it keeps insertion order
 * and allows duplicates. store() writes each entry's own nested store under an index address.
 * restore() rebuilds entries from those nested stores and skips any whose InFilterEntry.restore
 * fails. The copyOfImpl, copyToListImpl and copyToBuilderImpl overrides let the base class produce
 * these concrete types.
 */
package de.galberex.xzwo.in.filter;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.val;

public final class InFilterEntryList
	extends PbBaseArrayList<InFilterEntry, InFilterEntryList.Builder, InFilterEntryList> {

	// -------------------------
	// Construction
	// -------------------------
	
	public static InFilterEntryList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static InFilterEntryList copyOf(Collection<InFilterEntry> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		// Empty input returns the shared instance; otherwise ImmutableList.copyOf keeps the given
		// order.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new InFilterEntryList(ImmutableList.copyOf(collection));
		}
	}
	
	public static InFilterEntryList restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	// -------------------------
	// Alias
	// -------------------------
	
	public PbStore store() {
		val storeBuilder = PbStore.Builder.newInstance();
		
		val toIter = list.iterator();
		// Unlike the host set, each element goes in as a nested store from value.store(), at an
		// address built from its position and the list size, e.g. the third of five entries uses
		// fromIndex(2, 5).
		for (int index = 0; toIter.hasNext(); ++index) {
			val value = toIter.next();
			
			storeBuilder.setStore(PbStoreAddress.fromIndex(index, size()), value.store());
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public InFilterEntry[] toArray() {
		return list.toArray(new InFilterEntry[size()]);
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	// -------------------------
	// Builder
	// -------------------------
	
	public static final class Builder
		extends PbBaseArrayList.Builder<InFilterEntry, InFilterEntryList, InFilterEntryList.Builder> {

		// -------------------------
		// Construction
		// -------------------------
		
		public static InFilterEntryList.Builder newInstance() {
			return new InFilterEntryList.Builder();
		}
		
		public static InFilterEntryList.Builder newInstance(int initialCapacity) {
			return new InFilterEntryList.Builder(initialCapacity);
		}
		
		public static InFilterEntryList.Builder copyOf(Collection<InFilterEntry> collection) {
			return new InFilterEntryList.Builder(collection);
		}
		
		public static InFilterEntryList.Builder copyOf(InFilterEntryList source) {
			return new InFilterEntryList.Builder(source);
		}
		
		public static InFilterEntryList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			// Capacity is preset to the number of nested stores, the most entries the loop can
			// add.
			val result = newInstance(store.stores().size());
			
			for (val value : store.stores()) {
				// A failing entry is dropped without affecting the others, so three stores with
				// one bad entry restore to a two-entry list.
				try {
					result.add(InFilterEntry.restore(value));
				} catch (PbRestorationException e) {
					// Entries that cannot be restored are skipped.
				}
			}
			
			return result;
		}
		
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public InFilterEntry[] toArray() {
			return list.toArray(new InFilterEntry[size()]);
		}
		
		// -------------------------
		// Internals
		// -------------------------
		
		private Builder() {
		}
		
		private Builder(int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(Collection<InFilterEntry> collection) {
			super(collection);
		}
		
		private Builder(InFilterEntryList source) {
			super(source);
		}
		
		@Override
		protected InFilterEntryList.Builder copyOfImpl(List<InFilterEntry> list) {
			// Produces a new builder from the list, not a built list.
			return copyOf(list);
		}

		@Override
		protected InFilterEntryList copyToListImpl(ArrayList<InFilterEntry> list) {
			// Going through copyOf means an empty builder builds the shared empty instance.
			return InFilterEntryList.copyOf(list);
		}
	};
	
	// -------------------------
	// Internals
	// -------------------------
	
	private static final InFilterEntryList EMPTY_INSTANCE = new InFilterEntryList(ImmutableList.of());

	private InFilterEntryList(ImmutableList<InFilterEntry> list) {
		super(list);
	}

	@Override
	protected InFilterEntryList copyOfImpl(List<InFilterEntry> list) {
		// There is no empty check here, so an empty list gives a new instance, not the shared one.
		return new InFilterEntryList(ImmutableList.copyOf(list));
	}

	@Override
	protected InFilterEntryList.Builder copyToBuilderImpl(ImmutableList<InFilterEntry> list) {
		return new Builder(list);
	}
}
