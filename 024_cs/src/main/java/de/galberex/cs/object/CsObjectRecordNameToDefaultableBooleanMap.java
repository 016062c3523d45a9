package de.galberex.cs.object;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Immutable sorted map from record names to booleans that may be default; default entries are left
 * out of the store.
 */
public final class CsObjectRecordNameToDefaultableBooleanMap
		extends
		PbBaseTreeMap<CsObjectRecordName, PbDefaultable<Boolean>, CsObjectRecordNameToDefaultableBooleanMap.Builder, CsObjectRecordNameToDefaultableBooleanMap> {

	/**
	 * An empty instance.
	 */
	private static final CsObjectRecordNameToDefaultableBooleanMap EMPTY_INSTANCE = new CsObjectRecordNameToDefaultableBooleanMap(
			ImmutableSortedMap.<CsObjectRecordName, PbDefaultable<Boolean>> of());

	/**
	 * @return an empty instance.
	 */
	public static CsObjectRecordNameToDefaultableBooleanMap getEmptyInstance() {
		return CsObjectRecordNameToDefaultableBooleanMap.EMPTY_INSTANCE;
	}

	/**
	 * Constructs a new {@link CsObjectRecordNameToDefaultableBooleanMap} from a {@link SortedMap}.
	 * 
	 * @param map
	 *            the collection.
	 * @return the new instance.
	 */
	public static CsObjectRecordNameToDefaultableBooleanMap copyOf(
			final SortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			// An empty source yields the shared empty instance.
			return CsObjectRecordNameToDefaultableBooleanMap.getEmptyInstance();
		}
		return new CsObjectRecordNameToDefaultableBooleanMap(ImmutableSortedMap
				.<CsObjectRecordName, PbDefaultable<Boolean>> copyOfSorted(map));
	}

	/**
	 * Resurrects a {@link CsObjectRecordNameToDefaultableBooleanMap} from a {@link PbStore}.
	 * 
	 * <p>
	 * TODO describe the layout of the store.
	 * </p>
	 * 
	 * @param store
	 *            the store.
	 * @return the new instance holding the resurrected object.
	 */
	public static CsObjectRecordNameToDefaultableBooleanMap restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Private Ctor.
	 * 
	 * @param map
	 *            the sorted map.
	 */
	private CsObjectRecordNameToDefaultableBooleanMap(
			final ImmutableSortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
		super(map);
	}

	/**
	 * Default values are not written to the store.
	 * 
	 * @return a new {@link PbStore} holding the state of this {@link CsObjectRecordNameToDefaultableBooleanMap}.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (final Map.Entry<CsObjectRecordName, PbDefaultable<Boolean>> entry : this.entrySet()) {
			// Default entries are skipped, so a stored map only lists explicit values and restore
			// yields no entry for them.
			if (!entry.getValue().isDefault()) {
				storeBuilder
						.setValueBool(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue().get());
			}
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
	protected CsObjectRecordNameToDefaultableBooleanMap copyOfImpl(
			final ImmutableSortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
		return new CsObjectRecordNameToDefaultableBooleanMap(map);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a new builder.
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
		return new Builder(map);
	}

	public static final class Builder
			extends
			PbBaseTreeMap.Builder<CsObjectRecordName, PbDefaultable<Boolean>, CsObjectRecordNameToDefaultableBooleanMap, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
			return new Builder(map);
		}

		public static Builder copyOf(final CsObjectRecordNameToDefaultableBooleanMap source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			for (final PbStoreEntry entry : store.entries()) {
				// A missing or non-boolean value is kept, not skipped, and becomes a default
				// through ofOptional.
				final PbOptional<Boolean> value = entry.getValueBool();
				final PbOptional<CsObjectRecordName> name = CsObjectRecordName
						.fromString(entry.getAddress().toString());
				// Only an unparsable address skips the entry.
				if (!name.isPresent()) {
					continue;
				}
				// A repeated name keeps the last value put for it.
				builder.put(name.get(), PbDefaultable.ofOptional(value));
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
		private Builder(final SortedMap<CsObjectRecordName, PbDefaultable<Boolean>> map) {
			super(map);
		}

		/**
		 * Private non-default ctor.
		 * 
		 * @param source
		 *            the instance supplying the initial entries.
		 */
		private Builder(final CsObjectRecordNameToDefaultableBooleanMap source) {
			super(source);
		}

		public PbStore store() {
			// TODO: optmize this; no need to create an intermediate instance of CsObjectRecordNameToDefaultableBooleanMap.
			return build().store();
		}

		@Override
		protected CsObjectRecordNameToDefaultableBooleanMap copyOfImpl(
				final TreeMap<CsObjectRecordName, PbDefaultable<Boolean>> treemap) {
			// Routing through copyOf lets an empty builder return the shared empty instance.
			return CsObjectRecordNameToDefaultableBooleanMap.copyOf(treemap);
		}

	}

}
