/*
 * Keeps an ordered, immutable list of TelteamsTenantSite values on top of PbBaseArrayList and maps
 * it to and from a PbStore in which each site is a nested store addressed by its position.
 * Builder.restore reads the nested stores in order and restores each one; store() writes them back
 * by index. Wherever copyOf builds the result, empty input yields one shared empty instance.
 */
package de.galberex.xzwo.telteams.tenant;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The sites of a Microsoft Teams tenant, in their configured order.
 */
public final class TelteamsTenantSiteList
	extends PbBaseArrayList<TelteamsTenantSite, TelteamsTenantSiteList.Builder, TelteamsTenantSiteList> {

	public static TelteamsTenantSiteList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static TelteamsTenantSiteList copyOf(Collection<TelteamsTenantSite> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// Any empty collection maps to the shared EMPTY_INSTANCE; other input is copied by
		// ImmutableList.copyOf, which rejects null elements.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new TelteamsTenantSiteList(ImmutableList.copyOf(collection));
		}
	}

	public static TelteamsTenantSiteList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final TelteamsTenantSite value : list) {
			// Both the index and the list size go into the address; the first site is at index 0,
			// and each site's own store() output, unknown options included, becomes the nested
			// store.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
		}

		return storeBuilder.build();
	}

	@Override
	public TelteamsTenantSite[] toArray() {
		// An array allocated at the exact size is filled and returned by toArray directly.
		return list.toArray(new TelteamsTenantSite[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<TelteamsTenantSite, TelteamsTenantSiteList, TelteamsTenantSiteList.Builder> {

		public static TelteamsTenantSiteList.Builder newInstance() {
			return new TelteamsTenantSiteList.Builder();
		}

		public static TelteamsTenantSiteList.Builder newInstance(int initialCapacity) {
			return new TelteamsTenantSiteList.Builder(initialCapacity);
		}

		public static TelteamsTenantSiteList.Builder copyOf(Collection<TelteamsTenantSite> collection) {
			return new TelteamsTenantSiteList.Builder(collection);
		}

		public static TelteamsTenantSiteList.Builder copyOf(TelteamsTenantSiteList source) {
			return new TelteamsTenantSiteList.Builder(source);
		}

		/**
		 * Reads the nested stores in their stored order.
		 */
		public static TelteamsTenantSiteList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final TelteamsTenantSiteList.Builder result = newInstance();

			// Only nested stores are read, one site each; a store without nested stores yields an
			// empty builder.
			for (final PbStore value : store.stores()) {
				result.add(TelteamsTenantSite.restore(value));
			}

			return result;
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public TelteamsTenantSite[] toArray() {
			return list.toArray(new TelteamsTenantSite[size()]);
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<TelteamsTenantSite> collection) {
			super(collection);
		}

		private Builder(TelteamsTenantSiteList source) {
			super(source);
		}

		@Override
		protected TelteamsTenantSiteList.Builder copyOfImpl(List<TelteamsTenantSite> list) {
			return copyOf(list);
		}

		@Override
		protected TelteamsTenantSiteList copyToListImpl(ArrayList<TelteamsTenantSite> list) {
			// Building goes through copyOf, so an empty builder builds the shared empty instance.
			return TelteamsTenantSiteList.copyOf(list);
		}
	}

	/**
	 * Shared empty list returned by getEmptyInstance and by copyOf for empty input.
	 */
	private static final TelteamsTenantSiteList EMPTY_INSTANCE = new TelteamsTenantSiteList(ImmutableList.of());

	private TelteamsTenantSiteList(ImmutableList<TelteamsTenantSite> list) {
		super(list);
	}

	@Override
	protected TelteamsTenantSiteList copyOfImpl(List<TelteamsTenantSite> list) {
		// Unlike copyOf, this always creates a new list, even for empty input.
		return new TelteamsTenantSiteList(ImmutableList.copyOf(list));
	}

	@Override
	protected TelteamsTenantSiteList.Builder copyToBuilderImpl(ImmutableList<TelteamsTenantSite> list) {
		return new Builder(list);
	}
}
