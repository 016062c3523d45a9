package de.galberex.anfe_ipcx.routing_domain;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An immutable list of {@code AnfeIpcxRoutingDomainRouteFilter} instances.
 *
 */
public final class AnfeIpcxRoutingDomainRouteFilterList extends
	PbBaseArrayList<AnfeIpcxRoutingDomainRouteFilter, AnfeIpcxRoutingDomainRouteFilterList.Builder, AnfeIpcxRoutingDomainRouteFilterList>
	implements PbToStoreConvertible {

	//
	// SINGLETON
	//

	/** The empty, immutable list singleton. */
	private static final AnfeIpcxRoutingDomainRouteFilterList EMPTY_INSTANCE = new AnfeIpcxRoutingDomainRouteFilterList(
		ImmutableList.<AnfeIpcxRoutingDomainRouteFilter> of());

	/**
	 * Gets the immutable empty list singleton.
	 *
	 * @return An immutable empty list singleton instance.
	 */
	public static AnfeIpcxRoutingDomainRouteFilterList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	//
	// STATIC CREATORS
	//

	/**
	 * Creates an immutable list of all provided {@code AnfeIpcxRoutingDomainRouteFilter}s.
	 *
	 * @param elements The elements to initialize the immutable list with.
	 * @return An immutable list of all provided {@code AnfeIpcxRoutingDomainRouteFilter}s.
	 * @throws NullPointerException If {@code elements} is {@code null} or
	 *	contains {@code null}s.
	 */
	public static AnfeIpcxRoutingDomainRouteFilterList of(
	AnfeIpcxRoutingDomainRouteFilter ... elements) {
		PbArguments.checkNotNull(elements, "elements");
		// An empty array yields the shared singleton instead of a new instance, so every empty
		// list built here is the same object.
		if (elements.length == 0) {
			return getEmptyInstance();
		}
		return new AnfeIpcxRoutingDomainRouteFilterList(ImmutableList.copyOf(elements));
	}

	/**
	 * Creates an immutable list of all elements of the provided source collection.
	 * <p>
	 * This method detects the empty immutable singleton state.
	 *
	 * @param collection The source collection to initialize the list with.
	 * @return An immutable list of all provided {@code AnfeIpcxRoutingDomainRouteFilter}s.
	 * @throws NullPointerException If {@code collection} is {@code null}
	 *	or contains {@code null}s.
	 */
	public static AnfeIpcxRoutingDomainRouteFilterList copyOf(
	Collection<AnfeIpcxRoutingDomainRouteFilter> collection) {
		PbArguments.checkNotNull(collection, "collection");
		// An empty collection yields the shared singleton; the null-element check only happens in
		// the copy below, so an empty input never reaches it.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		// The copy decouples the list from later changes to the caller's collection.
		return new AnfeIpcxRoutingDomainRouteFilterList(ImmutableList.copyOf(collection));
	}

	/**
	 * Creates an immutable list of all elements from the store representation.
	 * <p>
	 * Can be used to restore the entire state of an instance
	 * from a previous store representation.
	 * <p>
	 * This method is a synonym for {@code Builder.restore(store).build()}.
	 *
	 * @param store The store representation.
	 * @return An immutable list of all elements from the store representation.
	 * @throws NullPointerException If {@code store} or one of the values of
	 *	{@code store} are {@code null}.
	 * @throws IllegalArgumentException If the store representation contains
	 *	any invalid value which cannot be parsed.
	 */
	public static AnfeIpcxRoutingDomainRouteFilterList restore(PbStore store) {
		// Any exception from parsing an element store propagates unchanged; nothing partial is
		// returned.
		return Builder.restore(store).build();
	}

	//
	// LIFECYCLE
	//

	/**
	 * Creates a new immutable list of {@code AnfeIpcxRoutingDomainRouteFilter}s with the provided internal
	 * list.
	 *
	 * @param list The internal list the new instance is created with.
	 */
	private AnfeIpcxRoutingDomainRouteFilterList(ImmutableList<AnfeIpcxRoutingDomainRouteFilter> list) {
		super(list);
	}

	//
	// PbToStoreConvertible IMPLEMENTATION
	//

	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Elements are appended in list order, so restore rebuilds the same order from the
		// sub-stores.
		for (AnfeIpcxRoutingDomainRouteFilter element : list) {
			storeBuilder.appendStore(element.store(options));
		}
		return storeBuilder.build();
	}

	//
	// DATA ACCESS
	//

	/**
	 * Creates a copy of the elements stored within this array list.
	 *
	 * @return A newly created array containing the elements of this list.
	 */
	@Override
	public AnfeIpcxRoutingDomainRouteFilter[] toArray() {
		// The target array is sized exactly, so toArray fills it in place and returns a fresh
		// array the caller may modify without affecting this list.
		return list.toArray(new AnfeIpcxRoutingDomainRouteFilter[size()]);
	}

	//
	// OBJECT LEVEL
	//

	@Override
	public String toString() {
		// The string form is the store form with the to-string options, so it follows any change
		// to element store output.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	//
	// INTERNAL LEVEL
	//

	@Override
	protected AnfeIpcxRoutingDomainRouteFilterList copyOfImpl(List<AnfeIpcxRoutingDomainRouteFilter> list) {
		// Unlike copyOf, this always creates a new instance, even for an empty list, so the result
		// need not be the empty singleton.
		return new AnfeIpcxRoutingDomainRouteFilterList(ImmutableList.copyOf(list));
	}

	@Override
	protected AnfeIpcxRoutingDomainRouteFilterList.Builder copyToBuilderImpl(
	ImmutableList<AnfeIpcxRoutingDomainRouteFilter> list) {
		return new AnfeIpcxRoutingDomainRouteFilterList.Builder(list);
	}

	//
	// BUILDER
	//

	/**
	 * Builder for {@code AnfeIpcxRoutingDomainRouteFilterList}s.
	 *
	 */
	public static final class Builder
		extends PbBaseArrayList.Builder<AnfeIpcxRoutingDomainRouteFilter, AnfeIpcxRoutingDomainRouteFilterList, AnfeIpcxRoutingDomainRouteFilterList.Builder> {

		//
		// STATIC CREATORS
		//

		/**
		 * Creates a new instance of of the List builder with an empty
		 * internal ArrayList.
		 *
		 * @return A new List builder with an empty ArrayList.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new instance of of the List builder with an internal
		 * ArrayList with the given initial capacity.
		 *
		 * @param capacity The capacity of the internal ArrayList.
		 * @return A new List builder with an ArrayList.
		 * @throws IllegalArgumentException If {@code capacity} is negative.
		 */
		public static Builder newInstance(int capacity) {
			return new Builder(capacity);
		}

		/**
		 * Creates a new instance of of the List builder
		 * with a copy of the given collection within an internal ArrayList.
		 *
		 * @param collection The collection to copy elements from.
		 * @return A new List builder with an ArrayList.
		 */
		public static Builder copyOf(Collection<AnfeIpcxRoutingDomainRouteFilter> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates a new instance of of the List builder
		 * with a copy of the given list within an internal ArrayList.
		 *
		 * @param list The list to copy elements from.
		 * @return A new List builder with an ArrayList.
		 */
		public static Builder copyOf(AnfeIpcxRoutingDomainRouteFilterList list) {
			return new Builder(list);
		}

		/**
		 * Creates an list builder from the store representation.
		 * <p>
		 * Can be used to restore the entire state of an instance from
		 * a previous store representation.
		 *
		 * @param store The store representation.
		 * @return A new list builder from the store representation.
		 * @throws NullPointerException If {@code store} or one of the values of
		 *	{@code store} are {@code null}.
		 * @throws IllegalArgumentException If the store representation contains
		 *	any invalid value which cannot be parsed.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// The builder is presized to the number of entries in the store so appending
			// sub-stores does not grow the array.
			Builder builder = newInstance(store.length());
			for (PbStore subStore : store.stores()) {
				// A sub-store that cannot be parsed aborts the whole restore with the element's
				// exception.
				builder.add(AnfeIpcxRoutingDomainRouteFilter.restore(subStore));
			}
			return builder;
		}

		//
		// LIFECYCLE
		//

		/** Hidden default constructor. */
		private Builder() {
			super();
		}

		/**
		 * Creates a new instance with the given initial capacity.
		 *
		 * @param capacity The initial capacity of the builder.
		 * @throws IllegalArgumentException If {@code capacity} is negative.
		 */
		private Builder(int capacity) {
			super(capacity);
		}

		/**
		 * Creates a new instance and initializes the internal array list
		 * with the provided collection.
		 *
		 * @param collection The collection to initialize the builder with.
		 */
		private Builder(Collection<AnfeIpcxRoutingDomainRouteFilter> collection) {
			super(collection);
		}

		/**
		 * Creates a new instance and initializes the internal array list
		 * with the provided list.
		 *
		 * @param list The list to initialize the builder with.
		 */
		private Builder(AnfeIpcxRoutingDomainRouteFilterList list) {
			super(list);
		}

		//
		// DATA ACCESS
		//

		/**
		 * Creates a copy of the elements stored within this list.
		 *
		 * @return A newly created array containing the elements of this list.
		 */
		@Override
		public AnfeIpcxRoutingDomainRouteFilter[] toArray() {
			// Returns a fresh, exactly sized array, so changes to it never reach the builder's
			// internal list.
			return list.toArray(new AnfeIpcxRoutingDomainRouteFilter[size()]);
		}

		//
		// STORE LEVEL
		//

		/**
		 * Creates a store representation
		 * of the provided store options.
		 *
		 * @param options The store options, never {@code null}.
		 * @return The store representation of this instance, never {@code null}.
		 */
		public PbStore store(PbStoreOptions options) {
			// Builds an immutable snapshot on every call, so the store reflects the builder's
			// state at the moment of the call.
			return build().store(options);
		}

		//
		// INTERNAL LEVEL
		//

		@Override
		protected AnfeIpcxRoutingDomainRouteFilterList.Builder copyOfImpl(List<AnfeIpcxRoutingDomainRouteFilter> list) {
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxRoutingDomainRouteFilterList copyToListImpl(ArrayList<AnfeIpcxRoutingDomainRouteFilter> list) {
			// Goes through the outer copyOf, so an empty builder produces the shared empty
			// singleton.
			return AnfeIpcxRoutingDomainRouteFilterList.copyOf(list);
		}

	}

}
