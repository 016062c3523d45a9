package de.galberex.anfe_ipcx.dashboard.ldap_connection;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list.
 */
public final class AnfeIpcxMonitorLdapStatusList
		extends
		PbBaseArrayList<AnfeIpcxMonitorLdapStatus, AnfeIpcxMonitorLdapStatusList.Builder, AnfeIpcxMonitorLdapStatusList>
		implements PbToStoreConvertible {

	/**
	 * Empty immutable instance.
	 */
	private static final AnfeIpcxMonitorLdapStatusList EMPTY_INSTANCE = new AnfeIpcxMonitorLdapStatusList(ImmutableList
			.of());

	/**
	 * Get the empty immutable instance.
	 *
	 * @return the immutable instance with no elements.
	 */
	public static AnfeIpcxMonitorLdapStatusList getEmptyInstance() {
		return AnfeIpcxMonitorLdapStatusList.EMPTY_INSTANCE;
	}

	/**
	 * Creates an immutable AnfeIpcxMonitorLdapStatusList with the elements from the passed parameters.
	 *
	 * @param elements
	 *
	 * @return the new immutable AnfeIpcxMonitorLdapStatusList.
	 *
	 * @throws NullPointerException
	 *             when {@code elements} or at least one of its contained elements are {@code null}.
	 */
	public static AnfeIpcxMonitorLdapStatusList of(final AnfeIpcxMonitorLdapStatus... elements) {
		PbArguments.checkNotNull(elements, "elements");
		// Empty input always yields the shared empty instance rather than a new object, so callers
		// may see identical references for empty lists.
		if (elements.length == 0) {
			return AnfeIpcxMonitorLdapStatusList.getEmptyInstance();
		}
		return new AnfeIpcxMonitorLdapStatusList(ImmutableList.copyOf(elements));
	}

	/**
	 * Copies the elements of a collection into a new immutable AnfeIpcxMonitorLdapStatusList.
	 *
	 * @param collection
	 *
	 * @return the new immutable AnfeIpcxMonitorLdapStatusList.
	 *
	 * @throws NullPointerException
	 *             when {@code collection} or at least one of its contained elements are {@code null}.
	 */
	public static AnfeIpcxMonitorLdapStatusList copyOf(final Collection<AnfeIpcxMonitorLdapStatus> collection) {
		PbArguments.checkNotNull(collection, "collection");
		// Same sharing rule as of(): an empty collection returns the shared empty instance.
		if (collection.isEmpty()) {
			return AnfeIpcxMonitorLdapStatusList.getEmptyInstance();
		}
		return new AnfeIpcxMonitorLdapStatusList(ImmutableList.copyOf(collection));
	}

	/**
	 * Restores a AnfeIpcxMonitorLdapStatusList from a generic store.
	 *
	 * @param store
	 *
	 * @return new restored AnfeIpcxMonitorLdapStatusList.
	 *
	 * @throws NullPointerException
	 *             when {@code store} is {@code null}.
	 */
	public static AnfeIpcxMonitorLdapStatusList restore(final PbStore store) {
		return AnfeIpcxMonitorLdapStatusList.Builder.restore(store).build();
	}

	private AnfeIpcxMonitorLdapStatusList(final ImmutableList<AnfeIpcxMonitorLdapStatus> array) {
		super(array);
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		// Elements are written in list order into an array store, which restore reads back in the
		// same order.
		for (final AnfeIpcxMonitorLdapStatus element : this.list) {
			storeBuilder.appendStore(element.store(options));
		}
		return storeBuilder.build();
	}

	/**
	 * Returns all elements of this object in a {@link PbStore}.
	 *
	 * @return a store representing all elements of this object.
	 */
	public PbStore store(final PbStoreOptions options, final AnfeIpcxDateTimeFormat timeFormat) {
		// Same as store(options) but passes the time format through to each element; the two forms
		// must stay in step.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxMonitorLdapStatus element : this.list) {
			storeBuilder.appendStore(element.store(options, timeFormat));
		}
		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxMonitorLdapStatus[] toArray() {
		return this.list.toArray(new AnfeIpcxMonitorLdapStatus[this.size()]);
	}

	@Override
	public String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE)
			.toString();
	}

	@Override
	protected AnfeIpcxMonitorLdapStatusList copyOfImpl(final List<AnfeIpcxMonitorLdapStatus> list) {
		// The list is copied, so later changes to the passed list do not affect the result.
		return new AnfeIpcxMonitorLdapStatusList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxMonitorLdapStatus> list) {
		return new Builder(list);
	}

	/**
	 * Builder.
	 */
	public static final class Builder extends
			PbBaseArrayList.Builder<AnfeIpcxMonitorLdapStatus, AnfeIpcxMonitorLdapStatusList, Builder> {

		/**
		 * Creates a new Builder, initially empty.
		 *
		 * @return a Builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new Builder, intialized with the specified capacity. The builder will be able to contain at least {@code initialCapacity}
		 * elements before any resizing is necessary.
		 *
		 * @param initialCapacity
		 *
		 * @return a Builder.
		 */
		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}

		/**
		 * Creates a new Builder, initially containing all elements of {@code collection}.
		 *
		 * @param collection
		 *
		 * @return a Builder.
		 *
		 * @throws NullPointerException
		 *             when {@code collection} or at least one of its contained elements are {@code null}.
		 */
		public static Builder copyOf(final Collection<AnfeIpcxMonitorLdapStatus> collection) {
			return new Builder(collection);
		}

		/**
		 * Creates a new Builder, initially containing all elements of {@code list}.
		 *
		 * @param list
		 *
		 * @return a Builder.
		 *
		 * @throws NullPointerException
		 *             when {@code list} or at least one of its contained elements are {@code null}.
		 */
		public static Builder copyOf(final AnfeIpcxMonitorLdapStatusList list) {
			return new Builder(list);
		}

		/**
		 * Restores a Builder from a generic store.
		 *
		 * @param store
		 *
		 * @return new restored Builder.
		 *
		 * @throws NullPointerException
		 *             when {@code store} is {@code null}.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Capacity is only a sizing hint; skipped elements leave it partly unused.
			final Builder builder = Builder.newInstance(store.length());
			for (final PbStore subStore : store.stores()) {
				// Restore is lenient: an element that throws while restoring is dropped, so the
				// result can be shorter than store.length() and order of the remaining elements is
				// kept.
				try {
					builder.add(AnfeIpcxMonitorLdapStatus.restore(subStore));
				} catch (final Exception e) {
					// elements that cannot be restored are skipped
				}
			}
			return builder;
		}

		private Builder() {
			// nothing to do
		}

		private Builder(final int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxMonitorLdapStatus> collection) {
			super(collection);
		}

		private Builder(final AnfeIpcxMonitorLdapStatusList list) {
			super(list);
		}

		@Override
		public AnfeIpcxMonitorLdapStatus[] toArray() {
			return this.list.toArray(new AnfeIpcxMonitorLdapStatus[this.size()]);
		}

		/**
		 * Builds an immutable snapshot first, so the store reflects the builder contents at call
		 * time only.
		 */
		public PbStore store(final PbStoreOptions options) {
			return this.build()
				.store(options);
		}

		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxMonitorLdapStatus> list) {
			return copyOf(list);
		}

		@Override
		protected AnfeIpcxMonitorLdapStatusList copyToListImpl(final ArrayList<AnfeIpcxMonitorLdapStatus> list) {
			// Routes through copyOf so an empty builder builds the shared empty instance.
			return AnfeIpcxMonitorLdapStatusList.copyOf(list);
		}

	}

}
