/*
 * Keeps an immutable, ordered list of PbUserInformation entries on top of PbBaseArrayList, with a
 * mutable Builder for assembly. The static factories hand out one shared empty instance for empty
 * input. The copyOfImpl and copyToBuilderImpl hooks let inherited operations create new lists and
 * builders of this concrete type. store() writes each entry as a nested store inside an array
 * store, and restore() rebuilds the entries from those nested stores in the same order.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PbUserInformationList
		extends PbBaseArrayList<PbUserInformation, PbUserInformationList.Builder, PbUserInformationList> {
	private static final PbUserInformationList EMPTY_INSTANCE = new PbUserInformationList(
			ImmutableList.<PbUserInformation>of());

	public static PbUserInformationList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static PbUserInformationList copyOf(Collection<PbUserInformation> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new PbUserInformationList(ImmutableList.copyOf(collection));
	}

	public static PbUserInformationList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private PbUserInformationList(ImmutableList<PbUserInformation> list) {
		super(list);
		return;
	}

	/**
	 * Element order and duplicates are kept, so restoring this store gives the entries back in the
	 * same sequence.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (PbUserInformation userInfo : list) {
			storeBuilder.appendStore(userInfo.store());
		}
		return storeBuilder.build();
	}

	@Override
	public PbUserInformation[] toArray() {
		return list.toArray(new PbUserInformation[this.size()]);
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	@Override
	protected PbUserInformationList copyOfImpl(List<PbUserInformation> list) {
		return new PbUserInformationList(ImmutableList.copyOf(list));
	}

	@Override
	protected PbUserInformationList.Builder copyToBuilderImpl(ImmutableList<PbUserInformation> list) {
		return new PbUserInformationList.Builder(list);
	}

	public static final class Builder
			extends PbBaseArrayList.Builder<PbUserInformation, PbUserInformationList, PbUserInformationList.Builder> {
		public static PbUserInformationList.Builder newInstance() {
			return new PbUserInformationList.Builder();
		}

		public static PbUserInformationList.Builder newInstance(int initialCapacity) {
			return new PbUserInformationList.Builder(initialCapacity);
		}

		public static PbUserInformationList.Builder copyOf(Collection<PbUserInformation> collection) {
			return new PbUserInformationList.Builder(collection);
		}

		public static PbUserInformationList.Builder copyOf(PbUserInformationList source) {
			return new PbUserInformationList.Builder(source);
		}

		/**
		 * Presizes the builder to the number of stored entries. Each nested store is passed to
		 * PbUserInformation.restore() and the result is appended; no entry is skipped here.
		 */
		public static PbUserInformationList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			PbUserInformationList.Builder builder = newInstance(store.length());
			for (PbStore userInfoStore : store.stores()) {
				PbUserInformation userInfo = PbUserInformation.restore(userInfoStore);
				builder.add(userInfo);
			}
			return builder;
		}

		private Builder() {
			super();
			return;
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
			return;
		}

		private Builder(Collection<PbUserInformation> collection) {
			super(collection);
			return;
		}

		private Builder(PbUserInformationList source) {
			super(source);
			return;
		}

		/**
		 * Builds an immutable snapshot first, so every call copies the builder's current contents.
		 */
		public PbStore store() {
			return this.build().store();
		}

		@Override
		protected PbUserInformationList.Builder copyOfImpl(List<PbUserInformation> list) {
			return PbUserInformationList.Builder.copyOf(list);
		}

		@Override
		protected PbUserInformationList copyToListImpl(ArrayList<PbUserInformation> list) {
			return PbUserInformationList.copyOf(list);
		}

		@Override
		public PbUserInformation[] toArray() {
			return list.toArray(new PbUserInformation[this.size()]);
		}
	}

	/**
	 * Each constant carries a fixed key string, and the constructor rejects a null key.
	 */
	private enum Keys {
		DBMSSQL("dbmssql");

		private final String key;

		private Keys(String key) {
			PbArguments.checkNotNull(key, "key");
			this.key = key;

			return;
		}

		public String getKey() {
			return key;
		}
	}
}
