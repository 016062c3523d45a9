/*
 * Holds an immutable, ordered list of AnfeIpcxDigitalIdentityAndTrustOptions and converts it to
 * and from a PbStore of nested stores. Factories copy their input into an ImmutableList and give
 * empty input the shared empty instance. The nested Builder collects elements for restoring and
 * for building. store appends each element's own store in list order, and restore rebuilds one
 * element from each nested store through AnfeIpcxDigitalIdentityAndTrustOptions.restore.
 */
package de.galberex.anfe_ipcx.nodes;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDigitalIdentityAndTrustOptionsList
		extends PbBaseArrayList<AnfeIpcxDigitalIdentityAndTrustOptions, AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder, AnfeIpcxDigitalIdentityAndTrustOptionsList>
		implements PbToStoreConvertible {
	
	// Variables ==========================================================================================

	// Static Variables ---------------------------------------------------------------------------------
	private static final AnfeIpcxDigitalIdentityAndTrustOptionsList EMPTY_INSTANCE =
			new AnfeIpcxDigitalIdentityAndTrustOptionsList(ImmutableList.<AnfeIpcxDigitalIdentityAndTrustOptions>of());
	
	// Static Methods =====================================================================================

	// Static Factory Methods ---------------------------------------------------------------------------
	public static AnfeIpcxDigitalIdentityAndTrustOptionsList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Zero arguments return the shared empty instance. Otherwise the array is copied, keeping
	 * order and duplicates, so later changes to the array are not seen.
	 */
	public static AnfeIpcxDigitalIdentityAndTrustOptionsList of(final AnfeIpcxDigitalIdentityAndTrustOptions... elements) {
		PbArguments.checkNotNull(elements, "elements");
		
		if (elements.length == 0) {
			return AnfeIpcxDigitalIdentityAndTrustOptionsList.getEmptyInstance();
		}
		
		return new AnfeIpcxDigitalIdentityAndTrustOptionsList(ImmutableList.copyOf(elements));
	}
	
	/**
	 * An empty collection yields the shared empty instance, and any other collection is copied in
	 * iteration order.
	 */
	public static AnfeIpcxDigitalIdentityAndTrustOptionsList copyOf(final Collection<AnfeIpcxDigitalIdentityAndTrustOptions> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty()) {
			return AnfeIpcxDigitalIdentityAndTrustOptionsList.getEmptyInstance();
		}
		
		return new AnfeIpcxDigitalIdentityAndTrustOptionsList(ImmutableList.copyOf(collection));
	}
	
	/**
	 * Declared to throw PbRestorationException because it forwards to Builder.restore, which
	 * declares it.
	 */
	public static AnfeIpcxDigitalIdentityAndTrustOptionsList restore(final PbStore store) throws PbRestorationException {
		return AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder.restore(store).build();
	}

	// Constructors =======================================================================================
	private AnfeIpcxDigitalIdentityAndTrustOptionsList(final ImmutableList<AnfeIpcxDigitalIdentityAndTrustOptions> list) {
		super(list);
	}

	// Methods ============================================================================================
	@Override
	public PbStore store(final PbStoreOptions options) {
		// Elements are appended without keys, so an element's position in the store is its
		// position in the list.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		for (final AnfeIpcxDigitalIdentityAndTrustOptions element : this.list) {
			// The same options are passed to every element's store, which in turn passes them to
			// that element's certificate and chain.
			storeBuilder.appendStore(element.store(options));
		}
		
		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxDigitalIdentityAndTrustOptions[] toArray() {
		// Sizing the array to the list lets List.toArray fill it and return it with the element
		// type.
		return this.list.toArray(new AnfeIpcxDigitalIdentityAndTrustOptions[this.size()]);
	}

	@Override
	public String toString() {
		// The string form is the store's text, so it follows any change to the store layout.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	@Override
	protected AnfeIpcxDigitalIdentityAndTrustOptionsList copyOfImpl(final List<AnfeIpcxDigitalIdentityAndTrustOptions> list) {
		// Unlike of and copyOf, an empty list here builds a new instance rather than returning the
		// shared empty one.
		return new AnfeIpcxDigitalIdentityAndTrustOptionsList(ImmutableList.copyOf(list));
	}

	@Override
	protected AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxDigitalIdentityAndTrustOptions> list) {
		return new AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder(list);
	}
	
	// Static Nested Classes ==============================================================================
	public static final class Builder
			extends PbBaseArrayList.Builder<AnfeIpcxDigitalIdentityAndTrustOptions, AnfeIpcxDigitalIdentityAndTrustOptionsList, Builder> {
		
		// Static Methods =================================================================================
	
		// Static Factory Methods -----------------------------------------------------------------------
		public static AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder newInstance() {
			return new Builder();
		}
		
		public static AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder copyOf(final Collection<AnfeIpcxDigitalIdentityAndTrustOptions> collection) {
			return new Builder(collection);
		}
		
		public static AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder copyOf(final AnfeIpcxDigitalIdentityAndTrustOptionsList source) {
			return new Builder(source);
		}
		
		public static AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			
			// The store length is only a capacity hint; the number of elements added equals the
			// number of nested stores iterated.
			final AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder builder = AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder.newInstance(store.length());
			
			for (final PbStore subStore : store.stores()) {
				// Each nested store becomes one element, in the same order. A nested store with
				// none of the known keys restores to an element with all values empty, equal to
				// the default instance.
				builder.add(AnfeIpcxDigitalIdentityAndTrustOptions.restore(subStore));
			}
			
			return builder;
		}
		
		
		// Constructors ===================================================================================
		private Builder() {
			
		}
		
		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(final Collection<AnfeIpcxDigitalIdentityAndTrustOptions> collection) {
			super(collection);
		}
		
		private Builder(final AnfeIpcxDigitalIdentityAndTrustOptionsList source) {
			super(source);
		}

		// Methods ========================================================================================
		@Override
		public AnfeIpcxDigitalIdentityAndTrustOptions[] toArray() {
			return this.list.toArray(new AnfeIpcxDigitalIdentityAndTrustOptions[this.size()]);
		}
		
		public PbStore store(final PbStoreOptions options) {
			// Builds a new list on each call, so the stored result reflects the builder's contents
			// at that moment.
			return this.build().store(options);
		}

		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxDigitalIdentityAndTrustOptions> list) {
			return AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder.copyOf(list);
		}

		@Override
		protected AnfeIpcxDigitalIdentityAndTrustOptionsList copyToListImpl(final ArrayList<AnfeIpcxDigitalIdentityAndTrustOptions> arrayList) {
			// Goes through the public copyOf, so an empty builder builds the shared empty
			// instance.
			return AnfeIpcxDigitalIdentityAndTrustOptionsList.copyOf(arrayList);
		}
	}
}
