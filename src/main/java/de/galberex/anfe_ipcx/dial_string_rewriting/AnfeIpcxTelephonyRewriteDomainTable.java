/*
 * Holds an ordered, fixed list of telephony rewrite domains on top of PbBaseArrayList and converts
 * it to and from an array-shaped PbStore. The static factories route empty input to one shared
 * empty instance and copy any other input into a Guava ImmutableList. store writes each domain's
 * own store in list order. restore reads the sub-stores back in that order through
 * AnfeIpcxTelephonyRewriteDomain.restore, collecting them in the nested Builder before building
 * the table.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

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

public final class AnfeIpcxTelephonyRewriteDomainTable extends PbBaseArrayList<AnfeIpcxTelephonyRewriteDomain, AnfeIpcxTelephonyRewriteDomainTable.Builder, AnfeIpcxTelephonyRewriteDomainTable> implements PbToStoreConvertible {

	private static final AnfeIpcxTelephonyRewriteDomainTable EMPTY_INSTANCE = new AnfeIpcxTelephonyRewriteDomainTable(ImmutableList.of());

	public static AnfeIpcxTelephonyRewriteDomainTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * An empty varargs call returns the shared empty table; otherwise the elements are copied, and
	 * ImmutableList.copyOf throws NullPointerException for a null element.
	 */
	@SuppressWarnings("null")
	public static AnfeIpcxTelephonyRewriteDomainTable of(final AnfeIpcxTelephonyRewriteDomain... elements) {
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) {
			return getEmptyInstance();
		} else {
			return new AnfeIpcxTelephonyRewriteDomainTable(ImmutableList.copyOf(elements));
		}
	}

	public static AnfeIpcxTelephonyRewriteDomainTable copyOf(final Collection<AnfeIpcxTelephonyRewriteDomain> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new AnfeIpcxTelephonyRewriteDomainTable(ImmutableList.copyOf(collection));
		}
	}

	public static AnfeIpcxTelephonyRewriteDomainTable restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private AnfeIpcxTelephonyRewriteDomainTable(final ImmutableList<AnfeIpcxTelephonyRewriteDomain> list) { // NO_UCD (use private)
		super(list);
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		// The array store keeps element order, so a table of two domains yields two sub-stores in
		// the same order.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxTelephonyRewriteDomain element : this.list) {
			storeBuilder.appendStore(element.store(options));
		}
		return storeBuilder.build();
	}

	/**
	 * The array is sized to the list, so toArray fills it exactly rather than allocating another.
	 */
	@Override
	public AnfeIpcxTelephonyRewriteDomain[] toArray() {
		return this.list.toArray(new AnfeIpcxTelephonyRewriteDomain[size()]);
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Hook for the base class to create a table from a list; unlike copyOf, it does not map an
	 * empty list to the shared empty instance.
	 */
	@Override
	protected AnfeIpcxTelephonyRewriteDomainTable copyOfImpl(final List<AnfeIpcxTelephonyRewriteDomain> list) {
		return new AnfeIpcxTelephonyRewriteDomainTable(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxTelephonyRewriteDomain> list) {
		return new Builder(list);
	}

	/**
	 * Mutable list of domains that builds a table; every constructor passes its argument through
	 * to the PbBaseArrayList builder.
	 */
	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxTelephonyRewriteDomain, AnfeIpcxTelephonyRewriteDomainTable, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<AnfeIpcxTelephonyRewriteDomain> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final AnfeIpcxTelephonyRewriteDomainTable source) {
			return new Builder(source);
		}

		/**
		 * Pre-sizes the builder with the store's length and restores each sub-store as a domain,
		 * in order. A PbRestorationException from any element stops the restore and propagates to
		 * the caller.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(store.length());
			for (final PbStore subStore : store.stores()) {
				builder.add(AnfeIpcxTelephonyRewriteDomain.restore(subStore));
			}
			return builder;
		}

		private Builder() {
			// NO_UCD (default constructor)
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxTelephonyRewriteDomain> collection) {
			super(collection);
		}

		private Builder(final AnfeIpcxTelephonyRewriteDomainTable source) {
			super(source);
		}

		@Override
		public AnfeIpcxTelephonyRewriteDomain[] toArray() {
			return this.list.toArray(new AnfeIpcxTelephonyRewriteDomain[size()]);
		}

		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Hook that yields a new builder holding a copy of the given list.
		 */
		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxTelephonyRewriteDomain> list) {
			return copyOf(list);
		}

		/**
		 * Goes through the table's copyOf, so an empty list becomes the shared empty table.
		 */
		@Override
		protected AnfeIpcxTelephonyRewriteDomainTable copyToListImpl(final ArrayList<AnfeIpcxTelephonyRewriteDomain> list) {
			return AnfeIpcxTelephonyRewriteDomainTable.copyOf(list);
		}
	}
}
