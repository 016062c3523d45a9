/*
 * Keeps an immutable, ordered list of PbIdentifier values backed by a Guava ImmutableList, plus a
 * mutable Builder for assembling one. Every factory returns the one shared empty instance when its
 * input has no elements, so empty lists from of, copyOf and restore are the same object. A list is
 * saved by writing each identifier's string form into an array PbStore. restore reads such a store
 * back through the Builder, which parses each string and silently drops those that fail to parse.
 * The base class calls copyOfImpl and copyToBuilderImpl to move between the list and Builder
 * forms.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class PbIdentifierList extends PbBaseArrayList<PbIdentifier, PbIdentifierList.Builder, PbIdentifierList> {

	private static final PbIdentifierList EMPTY_INSTANCE = new PbIdentifierList(ImmutableList.<PbIdentifier>of());

	public static PbIdentifierList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static PbIdentifierList of(PbIdentifier... elements) {
		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0) {
			return getEmptyInstance();
		}
		
		return new PbIdentifierList(ImmutableList.copyOf(elements));
	}

	public static PbIdentifierList copyOf(Collection<PbIdentifier> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		
		return new PbIdentifierList(ImmutableList.copyOf(collection));
	}
	
	/**
	 * The Builder does the parsing, so strings that PbIdentifier.fromString cannot turn into an
	 * identifier are simply missing from the result rather than raising an error.
	 */
	public static PbIdentifierList restore(PbStore store) {
		return PbIdentifierList.Builder.restore(store).build();
	}

	private PbIdentifierList(final ImmutableList<PbIdentifier> list) {
		
		super(list);
	}
	
	/**
	 * Elements are appended in list order, so restore rebuilds the same sequence for every
	 * identifier whose string parses back.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final PbIdentifier element : list) {

			storeBuilder.appendValue(element.toString());
		}
		
		return storeBuilder.build();
	}

	@Override
	public PbIdentifier[] toArray() {
		return list.toArray(new PbIdentifier[this.size()]);
	}
	
	@Override
	public String toString() {
		// The text form is the text of the stored array, so two lists holding the same identifiers
		// in the same order print alike.
		return store(false).toString();
	}

	@Override
	protected PbIdentifierList copyOfImpl(List<PbIdentifier> list) {
		return new PbIdentifierList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<PbIdentifier> list) {
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<PbIdentifier, PbIdentifierList, Builder> {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(Collection<PbIdentifier> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(PbIdentifierList source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Presizes the builder to the store's length; strings that get skipped only leave
			// capacity unused.
			final Builder builder = Builder.newInstance(store.length());

			final Iterator<String> valueStrings = store.valueStrings().iterator();
			while (valueStrings.hasNext()) {
				
				final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(valueStrings.next());
				if (!identifier.isPresent()) {
					continue;
				}

				builder.add(identifier.get());
			}
			
			return builder;
		}

		private Builder() {

			super();
		}
		
		private Builder(int initialCapacity) {

			super(initialCapacity);
		}
		
		private Builder(Collection<PbIdentifier> collection) {

			super(collection);
		}

		private Builder(PbIdentifierList source) {

			super(source);
		}

		@Override
		public PbIdentifier[] toArray() {

			return list.toArray(new PbIdentifier[this.size()]);
		}

		public PbStore store(boolean includeDefaults) {
			
			return this.build().store(includeDefaults);
		}
		
		@Override
		protected Builder copyOfImpl(final List<PbIdentifier> list) {

			// The compile-time type List selects the Collection overload of copyOf.
			return Builder.copyOf(list);
		}
		
		@Override
		protected PbIdentifierList copyToListImpl(final ArrayList<PbIdentifier> list) {

			// Going through copyOf means an empty builder yields the shared empty instance instead
			// of a fresh empty list.
			return PbIdentifierList.copyOf(list);
		}
	}
}
