package de.galberex.cs.object;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A map from {@link CsObjectRecordName} keys to {@link CsObjectRecordName} values.
 * 
 * <p>
 * The implementation is based upon {@link ImmutableSortedMap}.
 * </p>
 * 
 * <h3>Usage</h3>
 * 
 * <h4>Creation of an empty map</h4>
 * 
 * <pre>
 * CsObjectRecordNameMap map0 = CsObjectRecordNameMap.getEmptyInstance();
 * </pre>
 * 
 * <h4>Resurrection of the map from a store</h4>
 * 
 * <pre>
 * CsObjectRecordNameMap map2 = CsObjectRecordNameMap.restore(store);
 * </pre>
 */
public final class CsObjectRecordNameMap
		extends
		PbBaseTreeMap<CsObjectRecordName, CsObjectRecordName, CsObjectRecordNameMap.Builder, CsObjectRecordNameMap> {

	/**
	 * An empty instance.
	 */
	private static final CsObjectRecordNameMap EMPTY_INSTANCE = new CsObjectRecordNameMap(ImmutableSortedMap
			.<CsObjectRecordName, CsObjectRecordName> of());

	/**
	 * @return an empty instance.
	 */
	public static CsObjectRecordNameMap getEmptyInstance() {
		return CsObjectRecordNameMap.EMPTY_INSTANCE;
	}

	/**
	 * Constructs a new {@link CsObjectRecordNameMap} from a {@link SortedMap}.
	 * 
	 * @param map
	 *            the collection.
	 * @return the new instance.
	 */
	public static CsObjectRecordNameMap copyOf(final SortedMap<CsObjectRecordName, CsObjectRecordName> map) {
		PbArguments.checkNotNull(map, "map");
		// An empty source yields the shared empty instance, so every empty map of this type is the
		// same object.
		if (map.isEmpty()) {
			return CsObjectRecordNameMap.getEmptyInstance();
		}
		// copyOfSorted keeps the source map's comparator; ImmutableSortedMap rejects null keys and
		// values.
		return new CsObjectRecordNameMap(ImmutableSortedMap.<CsObjectRecordName, CsObjectRecordName> copyOfSorted(map));
	}

	/**
	 * Resurrects a {@link CsObjectRecordNameMap} from a {@link PbStore}.
	 * 
	 * <p>
	 * TODO describe the layout of the store.
	 * </p>
	 * 
	 * @param store
	 *            the store.
	 * @return the new instance holding the resurrected object.
	 */
	public static CsObjectRecordNameMap restore(final PbStore store) {
		// Entries that cannot be read back are dropped by the builder, so restoring never fails on
		// bad entries.
		return Builder.restore(store).build();
	}

	/**
	 * Private Ctor.
	 * 
	 * @param map
	 *            the sorted map.
	 */
	private CsObjectRecordNameMap(final ImmutableSortedMap<CsObjectRecordName, CsObjectRecordName> map) {
		super(map);
	}

	/**
	 * @return a new {@link PbStore} holding the state of this {@link CsObjectRecordNameMap}.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (final Map.Entry<CsObjectRecordName, CsObjectRecordName> entry : this.entrySet()) {
			// Each key becomes the store address and each value the stored value, so the store
			// holds one entry per map entry.
			storeBuilder.setValue(entry.getKey().asStoreAddress(), entry.getValue());
		}
		return storeBuilder.build();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a String represent the instance's state.
	 */
	@Override
	public String toString() {
		// The text form is the store form, so two maps print alike exactly when they store alike.
		return store().toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the new instance.
	 */
	@Override
	protected CsObjectRecordNameMap copyOfImpl(final ImmutableSortedMap<CsObjectRecordName, CsObjectRecordName> map) {
		return new CsObjectRecordNameMap(map);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a new builder.
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<CsObjectRecordName, CsObjectRecordName> map) {
		return new Builder(map);
	}

	/**
	 * Mutable counterpart of the map; build() goes through copyOfImpl, so an empty builder yields
	 * the shared empty instance.
	 */
	public static final class Builder
			extends
			PbBaseTreeMap.Builder<CsObjectRecordName, CsObjectRecordName, CsObjectRecordNameMap, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SortedMap<CsObjectRecordName, CsObjectRecordName> map) {
			return new Builder(map);
		}

		public static Builder copyOf(final CsObjectRecordNameMap source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// Entries whose value is not a valid record name are skipped.
			for (final PbStoreEntry entry : store.entries()) {
				// The value is parsed first; an entry whose value is not a record name is skipped
				// before its address is used.
				final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(entry.getValueString());
				if (!value.isPresent()) {
					continue;
				}
				// Unlike the value, the address is not checked here, so whatever newInstance does
				// with an invalid name applies.
				final CsObjectRecordName name = CsObjectRecordName.newInstance(entry.getAddress());
				// A repeated key keeps the last value put for it.
				builder.put(name, value.get());
			}
			return builder;
		}

		/**
		 * Private default ctor.
		 */
		private Builder() {
			super();
		}

		/**
		 * Private non-default ctor.
		 * 
		 * @param map
		 *            the sorted map.
		 */
		private Builder(final SortedMap<CsObjectRecordName, CsObjectRecordName> map) {
			super(map);
		}

		/**
		 * Private non-default ctor.
		 * 
		 * @param source
		 *            the instance supplying the initial entries.
		 */
		private Builder(final CsObjectRecordNameMap source) {
			super(source);
		}

		public PbStore store() {
			// TODO: optmize this; no need to create an intermediate instance of CsObjectRecordNameMap.
			return build().store();
		}

		@Override
		protected CsObjectRecordNameMap copyOfImpl(final TreeMap<CsObjectRecordName, CsObjectRecordName> treemap) {
			// Routing through copyOf lets an empty builder return the shared empty instance
			// instead of a new object.
			return CsObjectRecordNameMap.copyOf(treemap);
		}

	}

}
