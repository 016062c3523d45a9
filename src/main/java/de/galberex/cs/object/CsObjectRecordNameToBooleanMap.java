package de.galberex.cs.object;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable sorted map from record names to booleans, stored as one boolean entry per key
 * addressed by the key's string form.
 */
public final class CsObjectRecordNameToBooleanMap
		extends
		PbBaseTreeMap<CsObjectRecordName, Boolean, CsObjectRecordNameToBooleanMap.Builder, CsObjectRecordNameToBooleanMap> {

	/**
	 * An empty instance.
	 */
	private static final CsObjectRecordNameToBooleanMap EMPTY_INSTANCE = new CsObjectRecordNameToBooleanMap(
			ImmutableSortedMap.<CsObjectRecordName, Boolean> of());

	/**
	 * @return an empty instance.
	 */
	public static CsObjectRecordNameToBooleanMap getEmptyInstance() {
		return CsObjectRecordNameToBooleanMap.EMPTY_INSTANCE;
	}

	/**
	 * Constructs a new {@link CsObjectRecordNameToBooleanMap} from a {@link SortedMap}.
	 * 
	 * @param map
	 *            the collection.
	 * @return the new instance.
	 */
	public static CsObjectRecordNameToBooleanMap copyOf(final SortedMap<CsObjectRecordName, Boolean> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			// An empty source yields the shared empty instance.
			return CsObjectRecordNameToBooleanMap.getEmptyInstance();
		}
		// copyOfSorted keeps the source comparator; null keys or values are rejected by
		// ImmutableSortedMap.
		return new CsObjectRecordNameToBooleanMap(ImmutableSortedMap.<CsObjectRecordName, Boolean> copyOfSorted(map));
	}

	/**
	 * Resurrects a {@link CsObjectRecordNameToBooleanMap} from a {@link PbStore}.
	 * 
	 * <p>
	 * TODO describe the layout of the store.
	 * </p>
	 * 
	 * @param store
	 *            the store.
	 * @return the new instance holding the resurrected object.
	 */
	public static CsObjectRecordNameToBooleanMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Private Ctor.
	 * 
	 * @param map
	 *            the sorted map.
	 */
	private CsObjectRecordNameToBooleanMap(final ImmutableSortedMap<CsObjectRecordName, Boolean> map) {
		super(map);
	}

	/**
	 * @return a new {@link PbStore} holding the state of this {@link CsObjectRecordNameToBooleanMap}.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (final Map.Entry<CsObjectRecordName, Boolean> entry : this.entrySet()) {
			// The key's toString form is the address, which restore parses back with fromString.
			storeBuilder.setValueBool(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue()
					.booleanValue());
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
		return store().toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the new instance.
	 */
	@Override
	protected CsObjectRecordNameToBooleanMap copyOfImpl(final ImmutableSortedMap<CsObjectRecordName, Boolean> map) {
		return new CsObjectRecordNameToBooleanMap(map);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a new builder.
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<CsObjectRecordName, Boolean> map) {
		return new Builder(map);
	}

	public static final class Builder
			extends
			PbBaseTreeMap.Builder<CsObjectRecordName, Boolean, CsObjectRecordNameToBooleanMap, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SortedMap<CsObjectRecordName, Boolean> map) {
			return new Builder(map);
		}

		public static Builder copyOf(final CsObjectRecordNameToBooleanMap source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// Entries without a boolean value or with an invalid record name are skipped.
			for (final PbStoreEntry entry : store) {
				// Both the boolean value and the address must parse; either failing skips the
				// entry rather than failing the restore.
				final PbOptional<Boolean> value = entry.getValueBool();
				if (!value.isPresent()) {
					continue;
				}
				final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(entry.getAddress().toString());
				if (!name.isPresent()) {
					continue;
				}
				// A repeated name keeps the last value put for it.
				builder.put(name.get(), value.get());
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
		private Builder(final SortedMap<CsObjectRecordName, Boolean> map) {
			super(map);
		}

		/**
		 * Private non-default ctor.
		 * 
		 * @param source
		 *            the instance supplying the initial entries.
		 */
		private Builder(final CsObjectRecordNameToBooleanMap source) {
			super(source);
		}

		public PbStore store() {
			// TODO: optmize this; no need to create an intermediate instance of CsObjectRecordNameToBooleanMap.
			return build().store();
		}

		@Override
		protected CsObjectRecordNameToBooleanMap copyOfImpl(final TreeMap<CsObjectRecordName, Boolean> treemap) {
			// Routing through copyOf lets an empty builder return the shared empty instance.
			return CsObjectRecordNameToBooleanMap.copyOf(treemap);
		}

	}

}
