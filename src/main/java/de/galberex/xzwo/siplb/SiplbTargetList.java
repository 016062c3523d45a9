/*
 * Immutable, ordered list of SiplbTarget values backed by an ImmutableList, with a mutable Builder
 * from the shared PbBaseArrayList base. store() writes each target as a nested store keyed by its
 * index, and restore() reads the nested stores back in order through SiplbTarget.restore. The
 * protected copy hooks at the end let the base class convert between the list and builder forms.
 */
package de.galberex.xzwo.siplb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The targets a SIP load balancing stack distributes to, in their configured order.
 */
public final class SiplbTargetList
	extends PbBaseArrayList<SiplbTarget, SiplbTargetList.Builder, SiplbTargetList> {

	public static SiplbTargetList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static SiplbTargetList copyOf(Collection<SiplbTarget> collection) {
		PbArguments.checkNotNull(collection, "collection");

		// Every empty input yields the one shared empty instance, so no new object is made for it.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new SiplbTargetList(ImmutableList.copyOf(collection));
		}
	}

	public static SiplbTargetList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	public PbStore store(PbStoreOptions storeOptions) {
		PbArguments.checkNotNull(storeOptions, "storeOptions");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The index counts from 0 in list order, and size() goes with it to
		// PbStoreAddress.fromIndex, so three targets use the addresses from (0,3), (1,3) and
		// (2,3).
		int index = 0;
		for (final SiplbTarget value : list) {
			// The same storeOptions go to every target, so defaults and private data are treated
			// alike across the whole list.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store(storeOptions));
		}

		return storeBuilder.build();
	}

	public PbStore store() {
		return store(PbStoreOptions.getDefaultInstance());
	}

	@Override
	public SiplbTarget[] toArray() {
		return list.toArray(new SiplbTarget[size()]);
	}

	@Override
	public String toString() {
		// Uses the default store options, so this text can differ from store(options) called with
		// other flags.
		return store().toString();
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<SiplbTarget, SiplbTargetList, SiplbTargetList.Builder> {

		public static SiplbTargetList.Builder newInstance() {
			return new SiplbTargetList.Builder();
		}

		public static SiplbTargetList.Builder newInstance(int initialCapacity) {
			return new SiplbTargetList.Builder(initialCapacity);
		}

		public static SiplbTargetList.Builder copyOf(Collection<SiplbTarget> collection) {
			return new SiplbTargetList.Builder(collection);
		}

		public static SiplbTargetList.Builder copyOf(SiplbTargetList source) {
			return new SiplbTargetList.Builder(source);
		}

		/**
		 * Reads the nested stores in their stored order.
		 */
		public static SiplbTargetList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final SiplbTargetList.Builder result = newInstance();

			for (final PbStore value : store.stores()) {
				// Each nested store becomes one target appended at the end, so the restored order
				// is the order stores() returns.
				result.add(SiplbTarget.restore(value));
			}

			return result;
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public SiplbTarget[] toArray() {
			return list.toArray(new SiplbTarget[size()]);
		}

		private Builder() {
		}

		private Builder(int initialCapacity) {
			super(initialCapacity);
		}

		private Builder(Collection<SiplbTarget> collection) {
			super(collection);
		}

		private Builder(SiplbTargetList source) {
			super(source);
		}

		@Override
		protected SiplbTargetList.Builder copyOfImpl(List<SiplbTarget> list) {
			return copyOf(list);
		}

		@Override
		protected SiplbTargetList copyToListImpl(ArrayList<SiplbTarget> list) {
			return SiplbTargetList.copyOf(list);
		}
	}

	private static final SiplbTargetList EMPTY_INSTANCE = new SiplbTargetList(ImmutableList.of());

	private SiplbTargetList(ImmutableList<SiplbTarget> list) {
		super(list);
	}

	@Override
	protected SiplbTargetList copyOfImpl(List<SiplbTarget> list) {
		return new SiplbTargetList(ImmutableList.copyOf(list));
	}

	@Override
	protected SiplbTargetList.Builder copyToBuilderImpl(ImmutableList<SiplbTarget> list) {
		return new Builder(list);
	}
}
