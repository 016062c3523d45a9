/*
 * Holds an immutable list of MsTeamsTenantSite elements over a Guava ImmutableList, with a mutable
 * nested Builder that fills it. Data enters through copyOf, through restore from a PbStore, or
 * through fromXzwo from a TelteamsTenantSiteList. The list-level restore and fromXzwo fill a
 * Builder one element at a time and then build it. It leaves through store(), which writes one
 * child store per element, or through toXzwo, which converts each element in turn. The Builder's
 * store and toXzwo methods build a list first and delegate to it.
 */
package de.galberex.anfe.config.ms_teams_tenant;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantSite;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantSiteList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MsTeamsTenantSiteList extends PbBaseArrayList<MsTeamsTenantSite, MsTeamsTenantSiteList.Builder, MsTeamsTenantSiteList> {
	/**
	 * Shared instance that copyOf returns for every empty collection, so empty results do not each
	 * allocate a wrapper.
	 */
	private static final MsTeamsTenantSiteList EMPTY_INSTANCE;

	static {
		EMPTY_INSTANCE = new MsTeamsTenantSiteList(ImmutableList.of());
	}

	public static MsTeamsTenantSiteList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static MsTeamsTenantSiteList copyOf(Collection<MsTeamsTenantSite> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// Empty input returns the shared instance rather than a new list; non-empty input is
		// copied, so later changes to the caller's collection do not reach this list.
		if (collection.isEmpty())
			return getEmptyInstance();

		return new MsTeamsTenantSiteList(ImmutableList.copyOf(collection));
	}

	public static MsTeamsTenantSiteList restore(PbStore store) {
		return MsTeamsTenantSiteList.Builder.restore(store).build();
	}

	public static MsTeamsTenantSiteList fromXzwo(TelteamsTenantSiteList list) {
		return MsTeamsTenantSiteList.Builder.fromXzwo(list).build();
	}

	private MsTeamsTenantSiteList(ImmutableList<MsTeamsTenantSite> list) {
		super(list);
	}

	/**
	 * Each element goes under an address made from its position and the total size, e.g. for three
	 * sites fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3), each holding that site's own
	 * store.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int i = 0;
		for (MsTeamsTenantSite element : this.list)
			storeBuilder.setStore(PbStoreAddress.fromIndex(i++, this.size()), element.store());

		return storeBuilder.build();
	}

	public TelteamsTenantSiteList.Builder toXzwoBuilder() {
		// The builder is presized to the element count because exactly one converted element is
		// added per site.
		TelteamsTenantSiteList.Builder builder = TelteamsTenantSiteList.Builder.newInstance(this.list.size());

		for (MsTeamsTenantSite element : this.list)
			builder.add(element.toXzwo());

		return builder;
	}

	public TelteamsTenantSiteList toXzwo() {
		return this.toXzwoBuilder().build();
	}

	@Override
	public MsTeamsTenantSite[] toArray() {
		return this.list.toArray(new MsTeamsTenantSite[this.size()]);
	}

	@Override
	public String toString() {
		// Builds the complete PbStore on every call, so the text shows the stored form and its
		// cost grows with the list size.
		return this.store().toString();
	}

	@Override
	protected MsTeamsTenantSiteList copyOfImpl(List<MsTeamsTenantSite> list) {
		return new MsTeamsTenantSiteList(ImmutableList.copyOf(list));
	}

	@Override
	protected MsTeamsTenantSiteList.Builder copyToBuilderImpl(ImmutableList<MsTeamsTenantSite> list) {
		return new MsTeamsTenantSiteList.Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<MsTeamsTenantSite, MsTeamsTenantSiteList, MsTeamsTenantSiteList.Builder> {
		public static MsTeamsTenantSiteList.Builder newInstance() {
			return new MsTeamsTenantSiteList.Builder();
		}

		public static MsTeamsTenantSiteList.Builder newInstance(int initialCapacity) {
			return new MsTeamsTenantSiteList.Builder(initialCapacity);
		}

		public static MsTeamsTenantSiteList.Builder copyOf(Collection<MsTeamsTenantSite> collection) {
			return new MsTeamsTenantSiteList.Builder(collection);
		}

		public static MsTeamsTenantSiteList.Builder copyOf(MsTeamsTenantSiteList source) {
			return new MsTeamsTenantSiteList.Builder(source);
		}

		/**
		 * Each child store of the given store becomes one site, added in the order store.stores()
		 * yields them, with capacity taken from that child count.
		 */
		public static MsTeamsTenantSiteList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			MsTeamsTenantSiteList.Builder builder = newInstance(store.stores().size());

			for (PbStore routeStore : store.stores())
				builder.add(MsTeamsTenantSite.restore(routeStore));

			return builder;
		}

		public static MsTeamsTenantSiteList.Builder fromXzwo(TelteamsTenantSiteList list) {
			// Converts element by element, so the result has as many entries as the source list,
			// e.g. three source sites give three MsTeamsTenantSite entries.
			PbArguments.checkNotNull(list, "list");

			MsTeamsTenantSiteList.Builder builder = newInstance(list.size());

			for (TelteamsTenantSite element : list)
				builder.add(MsTeamsTenantSite.fromXzwo(element));

			return builder;
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<MsTeamsTenantSite> collection) {
			super(collection);
		}

		private Builder(MsTeamsTenantSiteList source) {
			super(source);
		}

		@Override
		public MsTeamsTenantSite[] toArray() {
			return this.list.toArray(new MsTeamsTenantSite[this.size()]);
		}

		public PbStore store() {
			// Builds a list snapshot first, so the store reflects only the builder's contents at
			// the time of the call.
			return this.build().store();
		}

		public TelteamsTenantSiteList.Builder toXzwoBuilder() {
			return this.build().toXzwoBuilder();
		}

		public TelteamsTenantSiteList toXzwo() {
			return this.build().toXzwo();
		}

		@Override
		protected MsTeamsTenantSiteList.Builder copyOfImpl(List<MsTeamsTenantSite> list) {
			return copyOf(list);
		}

		@Override
		protected MsTeamsTenantSiteList copyToListImpl(ArrayList<MsTeamsTenantSite> list) {
			// Goes through MsTeamsTenantSiteList.copyOf, so an empty builder yields the shared
			// empty instance.
			return MsTeamsTenantSiteList.copyOf(list);
		}
	}
}
