/*
 * Holds an immutable, ordered list of CsObjectRecordName values and converts it to and from a
 * PbStore array of strings. Static factories copy their input into an ImmutableList, and
 * zero-length input gets the shared empty instance. The nested Builder collects elements and is
 * used both to restore from a store and to build new instances. store writes each element's
 * toString in list order, and restore parses each stored value back through
 * CsObjectRecordName.fromString, dropping any value it cannot parse.
 */
package de.galberex.anfe_ipcx.nodes;

import com.google.common.collect.ImmutableList;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxCsObjectRecordNameSet
		extends PbBaseArrayList<CsObjectRecordName, AnfeIpcxCsObjectRecordNameSet.Builder, AnfeIpcxCsObjectRecordNameSet>
		implements PbToStoreConvertible {
	
	// Variables ==========================================================================================

	// Static Variables ---------------------------------------------------------------------------------
	private static final AnfeIpcxCsObjectRecordNameSet EMPTY_INSTANCE =
			new AnfeIpcxCsObjectRecordNameSet(ImmutableList.<CsObjectRecordName>of());
	
	// Static Methods =====================================================================================

	// Static Factory Methods ---------------------------------------------------------------------------
	public static AnfeIpcxCsObjectRecordNameSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Zero arguments return the shared empty instance, so callers get the same object each time.
	 * Otherwise the array is copied, so later changes to it do not reach the set. Order and
	 * duplicates are kept as given.
	 */
	public static AnfeIpcxCsObjectRecordNameSet of(final CsObjectRecordName... elements) {
		PbArguments.checkNotNull(elements, "elements");
		
		if (elements.length == 0) {
			return AnfeIpcxCsObjectRecordNameSet.getEmptyInstance();
		}
		
		return new AnfeIpcxCsObjectRecordNameSet(ImmutableList.copyOf(elements));
	}
	
	/**
	 * Works like of, but for a collection: an empty collection yields the shared empty instance,
	 * and any other collection is copied in iteration order.
	 */
	public static AnfeIpcxCsObjectRecordNameSet copyOf(final Collection<CsObjectRecordName> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty()) {
			return AnfeIpcxCsObjectRecordNameSet.getEmptyInstance();
		}
		
		return new AnfeIpcxCsObjectRecordNameSet(ImmutableList.copyOf(collection));
	}
	
	/**
	 * Delegates parsing to Builder.restore, so values that fail to parse are dropped here as well.
	 */
	public static AnfeIpcxCsObjectRecordNameSet restore(final PbStore store) {
		return AnfeIpcxCsObjectRecordNameSet.Builder.restore(store).build();
	}

	// Constructors =======================================================================================
	private AnfeIpcxCsObjectRecordNameSet(final ImmutableList<CsObjectRecordName> list) {
		super(list);
	}

	// Methods ============================================================================================
	@Override
	public PbStore store(final PbStoreOptions options) {
		// An array store is used because elements are written as a plain sequence of string values
		// without keys.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		
		for (final CsObjectRecordName element : this.list) {
			// Each element is stored as its toString text. A round trip depends on
			// CsObjectRecordName.fromString accepting this text; otherwise the element is lost on
			// restore.
			storeBuilder.appendValue(element.toString());
		}
		
		return storeBuilder.build();
	}

	@Override
	public CsObjectRecordName[] toArray() {
		// Passing an array sized to the list lets List.toArray fill it and return it with the
		// element type, rather than an Object array.
		return this.list.toArray(new CsObjectRecordName[this.size()]);
	}

	@Override
	public String toString() {
		// The string form is the store's text, so it changes whenever the store layout changes.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	@Override
	protected AnfeIpcxCsObjectRecordNameSet copyOfImpl(final List<CsObjectRecordName> list) {
		// Unlike of and copyOf, this does not substitute the shared empty instance for an empty
		// list.
		return new AnfeIpcxCsObjectRecordNameSet(ImmutableList.copyOf(list));
	}

	@Override
	protected AnfeIpcxCsObjectRecordNameSet.Builder copyToBuilderImpl(final ImmutableList<CsObjectRecordName> list) {
		return new AnfeIpcxCsObjectRecordNameSet.Builder(list);
	}
	
	// Static Nested Classes ==============================================================================
	public static final class Builder
			extends PbBaseArrayList.Builder<CsObjectRecordName, AnfeIpcxCsObjectRecordNameSet, Builder> {
		
		// Static Methods =================================================================================
	
		// Static Factory Methods -----------------------------------------------------------------------
		public static AnfeIpcxCsObjectRecordNameSet.Builder newInstance() {
			return new Builder();
		}
		
		public static AnfeIpcxCsObjectRecordNameSet.Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static AnfeIpcxCsObjectRecordNameSet.Builder copyOf(final Collection<CsObjectRecordName> collection) {
			return new Builder(collection);
		}
		
		public static AnfeIpcxCsObjectRecordNameSet.Builder copyOf(final AnfeIpcxCsObjectRecordNameSet source) {
			return new Builder(source);
		}
		
		public static AnfeIpcxCsObjectRecordNameSet.Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			// Capacity is sized to the store length, but the built list may end up shorter. For
			// example, a store of three values where one fails to parse yields a builder with two
			// elements.
			final AnfeIpcxCsObjectRecordNameSet.Builder builder = AnfeIpcxCsObjectRecordNameSet.Builder.newInstance(store.length());
			
			// Values that cannot be parsed are skipped
			for (final PbStoreValue value : store.asManagedOrUnmanaged().values()) {
				final PbOptional<CsObjectRecordName> element = CsObjectRecordName.fromString(value.getValue());
				
				if (element.isPresent()) {
					builder.add(element.get());
				}
			}
			
			return builder;
		}
		
		
		// Constructors ===================================================================================
		private Builder() {
			
		}
		
		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(final Collection<CsObjectRecordName> collection) {
			super(collection);
		}
		
		private Builder(final AnfeIpcxCsObjectRecordNameSet source) {
			super(source);
		}

		// Methods ========================================================================================
		@Override
		public CsObjectRecordName[] toArray() {
			return this.list.toArray(new CsObjectRecordName[this.size()]);
		}
		
		public PbStore store(PbStoreOptions options) {
			// Builds a new immutable set on each call and stores that, so the result reflects the
			// builder's contents at call time.
			return this.build().store(options);
		}

		@Override
		protected Builder copyOfImpl(final List<CsObjectRecordName> list) {
			return AnfeIpcxCsObjectRecordNameSet.Builder.copyOf(list);
		}

		@Override
		protected AnfeIpcxCsObjectRecordNameSet copyToListImpl(final ArrayList<CsObjectRecordName> arrayList) {
			// Goes through the public copyOf, so an empty builder builds the shared empty
			// instance.
			return AnfeIpcxCsObjectRecordNameSet.copyOf(arrayList);
		}
	}
}
