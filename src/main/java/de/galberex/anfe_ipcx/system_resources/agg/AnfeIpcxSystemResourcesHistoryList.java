/*
 * Holds an ordered, unchangeable sequence of system-resources history entries and converts it to
 * and from a PbStore array. The factory methods return one shared empty instance for empty input
 * and otherwise copy the input into an ImmutableList. The nested Builder collects entries in a
 * mutable list, and its conversion back to a list goes through copyOf. restore reads each
 * sub-store through the Builder, so stored entries come back in the same order, except entries
 * that fail to restore are dropped.
 */
package de.galberex.anfe_ipcx.system_resources.agg;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseLinkedList;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Immutable list of {@link AnfeIpcxSystemResourcesHistoryEntry} entries.
 * 
 */
public final class AnfeIpcxSystemResourcesHistoryList
	extends PbBaseLinkedList<AnfeIpcxSystemResourcesHistoryEntry, AnfeIpcxSystemResourcesHistoryList.Builder, AnfeIpcxSystemResourcesHistoryList>
	implements PbToStoreConvertible {
	
	/**
	 * Shared by getEmptyInstance, of and copyOf for empty input, so every empty list made through
	 * these methods is the same object.
	 */
	private static final AnfeIpcxSystemResourcesHistoryList EMPTY_INSTANCE =
		new AnfeIpcxSystemResourcesHistoryList(ImmutableList.of());
	
	public static AnfeIpcxSystemResourcesHistoryList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnfeIpcxSystemResourcesHistoryList of(final AnfeIpcxSystemResourcesHistoryEntry... elements) {
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		}
		// Guava's ImmutableList.copyOf rejects null elements with a NullPointerException, so a
		// null entry cannot enter the list.
		return new AnfeIpcxSystemResourcesHistoryList(ImmutableList.copyOf(elements));
	}
	
	public static AnfeIpcxSystemResourcesHistoryList copyOf(final Collection<AnfeIpcxSystemResourcesHistoryEntry> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new AnfeIpcxSystemResourcesHistoryList(ImmutableList.copyOf(collection));
	}
	
	public static AnfeIpcxSystemResourcesHistoryList restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private AnfeIpcxSystemResourcesHistoryList(final ImmutableList<AnfeIpcxSystemResourcesHistoryEntry> list) {
		super(list);
	}
	
	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		// Each entry's own store is appended in list order, which is the order restore reads them
		// back.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxSystemResourcesHistoryEntry element : list) {
			storeBuilder.appendStore(element.store(storeOptions));
		}
		return storeBuilder.build();
	}
	
	@Override
	public AnfeIpcxSystemResourcesHistoryEntry[] toArray() {
		return list.toArray(new AnfeIpcxSystemResourcesHistoryEntry[this.size()]);
	}
	
	@Override
	public String toString() {
		// Renders the serialized form, so the text matches what store produces with serialization
		// options.
		return store(PbStoreOptions.SERIALIZATION_INSTANCE).toString();
	}
	
	@Override
	protected AnfeIpcxSystemResourcesHistoryList copyOfImpl(final List<AnfeIpcxSystemResourcesHistoryEntry> list) {
		return new AnfeIpcxSystemResourcesHistoryList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxSystemResourcesHistoryEntry> list) {
		return new Builder(list);
	}
	
	public final static class Builder
		extends PbBaseLinkedList.Builder<AnfeIpcxSystemResourcesHistoryEntry, AnfeIpcxSystemResourcesHistoryList, Builder> {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final Collection<AnfeIpcxSystemResourcesHistoryEntry> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(final AnfeIpcxSystemResourcesHistoryList source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			// A sub-store that throws PbRestorationException is skipped. For example, an array of
			// three stores whose second is malformed restores to a two-entry builder. Other
			// exceptions still propagate.
			for (final PbStore subStore : store.stores()) {
				try {
					builder.add(AnfeIpcxSystemResourcesHistoryEntry.restore(subStore));
				} catch (@SuppressWarnings("unused") final PbRestorationException e) {
					// invalid element -> ignore
				}
			}
			return builder;
		}
		
		private Builder() {
			// empty
		}
		
		private Builder(final Collection<AnfeIpcxSystemResourcesHistoryEntry> collection) {
			super(collection);
		}
		
		private Builder(final AnfeIpcxSystemResourcesHistoryList source) {
			super(source);
		}
		
		@Override
		public AnfeIpcxSystemResourcesHistoryEntry[] toArray() {
			return list.toArray(new AnfeIpcxSystemResourcesHistoryEntry[this.size()]);
		}
		
		public PbStore store(final PbStoreOptions storeOptions) {
			// Builds an immutable list first, so the builder's stored form matches that of the
			// list it would build.
			return build().store(storeOptions);
		}
		
		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxSystemResourcesHistoryEntry> list) {
			return copyOf(list);
		}
		
		@Override
		protected AnfeIpcxSystemResourcesHistoryList copyToListImpl(final LinkedList<AnfeIpcxSystemResourcesHistoryEntry> list) {
			// Goes through copyOf, so an empty builder yields the shared empty instance rather
			// than a new empty list.
			return AnfeIpcxSystemResourcesHistoryList.copyOf(list);
		}
	}
}
