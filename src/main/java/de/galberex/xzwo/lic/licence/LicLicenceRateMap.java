package de.galberex.xzwo.lic.licence;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Maps licence message rate limit names to licence message rate limits. */
public final class LicLicenceRateMap
		extends
		PbBaseTreeMap<LicLicenceRateName, LicLicenceRate, LicLicenceRateMap.Builder, LicLicenceRateMap> {

	/** Empty instance of {@code LicLicenceRateMap}. */
	private static final LicLicenceRateMap EMPTY_INSTANCE = new LicLicenceRateMap(
			ImmutableSortedMap.<LicLicenceRateName, LicLicenceRate> of() );

	/** Returns empty instance of {@code LicLicenceRateMap}. */
	public static LicLicenceRateMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns {@code LicLicenceRateMap} copied from the given map of {@code LicLicenceRateName} {@code LicLicenceRate} instances.
	 *
	 * @param map
	 *        must not be {@code null}
	 *
	 * @throws NullPointerException
	 *         if {@code map} is {@code null}
	 */
	public static LicLicenceRateMap copyOf(
			final SortedMap<LicLicenceRateName, LicLicenceRate> map ) {
		PbArguments.checkNotNull( map, "map" );

		if( map.isEmpty() ) {
			// An empty input returns the shared empty instance instead of a new map.
			return getEmptyInstance();
		}

		// The sorted copy keeps the input's comparator and detaches the result from later changes
		// to the input.
		return new LicLicenceRateMap( ImmutableSortedMap.copyOfSorted( map ) );
	}

	/** Restores {@code LicLicenceRateMap} from its store representation. */
	public static LicLicenceRateMap restore(final PbStore store) {
		return LicLicenceRateMap.Builder.restore( store ).build();
	}

	/**
	 * Constructs a {@code LicLicenceRateMap} from an {@code ImmutableSortedMap}.
	 *
	 * @param map
	 *        an {@code ImmutableSortedMap} that is gifted to this instance
	 */
	private LicLicenceRateMap(final ImmutableSortedMap<LicLicenceRateName, LicLicenceRate> map) {
		super( map );
	}

	/** Returns store representation of this {@code LicLicenceRateMap}. */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Each rate is stored under its name's text, so the name must also be a valid store
		// address, which the name class enforces.
		for( final Map.Entry<LicLicenceRateName, LicLicenceRate> entry : entrySet() ) {
			storeBuilder.setStore( PbStoreAddress.newInstance( entry.getKey().toString() ), entry
					.getValue().store() );
		}

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Returns a {@code LicLicenceRateMap} retrofitted from the given
	 * {@code ImmutableSortedMap}.
	 *
	 * @param map
	 *        an {@code ImmutableSortedMap} that is immutable and shared between
	 *        this and the returned instance
	 */
	@Override
	protected LicLicenceRateMap copyOfImpl(
			final ImmutableSortedMap<LicLicenceRateName, LicLicenceRate> map ) {
		return new LicLicenceRateMap( map );
	}

	/**
	 * Returns a builder copied from a {@code LicLicenceRateName LicLicenceRate}
	 * map.
	 *
	 * @param map
	 *        an {@code ImmutableSortedMap} that is immutable and shared between
	 *        this instance and the returned builder
	 */
	@Override
	protected Builder copyToBuilderImpl(
			final ImmutableSortedMap<LicLicenceRateName, LicLicenceRate> map ) {
		return new Builder( map );
	}

	public final static class Builder
			extends
			PbBaseTreeMap.Builder<LicLicenceRateName, LicLicenceRate, LicLicenceRateMap, Builder> {

		/** Returns a new {@code Builder} instance. */
		public static Builder newInstance() {
			return new Builder();
		}

		/** Returns a {@code Builder} copied from a map. */
		public static Builder copyOf(final SortedMap<LicLicenceRateName, LicLicenceRate> map) {
			return new Builder( map );
		}

		/** Returns a {@code Builder} copied from a map. */
		public static Builder copyOf(final LicLicenceRateMap map) {
			return new Builder( map );
		}

		/** Restores a {@code Builder} from its store representation. */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull( store, "store" );

			final Builder builder = newInstance();

			for( final PbStore.Entry entry : store.entries() ) {

				final PbOptional<PbStore> rateStore = entry.getOptionalStore();
				// Entries holding a plain value instead of a nested store are skipped silently.
				if( !rateStore.isPresent() ) {
					continue;
				}

				final PbOptional<LicLicenceRateName> name = LicLicenceRateName.fromString( entry
						.getAddress().toString() );
				// Addresses that are not valid rate names are skipped too, so restoring never
				// fails on unknown content.
				if( !name.isPresent() ) {
					continue;
				}

				// A later entry with the same name replaces an earlier one.
				builder.put( name.get(), LicLicenceRate.restore( rateStore.get() ) );
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final SortedMap<LicLicenceRateName, LicLicenceRate> map) {
			super( map );
		}

		private Builder(final LicLicenceRateMap map) {
			super( map );
		}

		/** Returns store representation of this {@code Builder}. */
		public PbStore store() {
			return build().store();
		}

		/** Returns a map retrofitted from the given map. */
		@Override
		protected LicLicenceRateMap copyOfImpl(
				final TreeMap<LicLicenceRateName, LicLicenceRate> map ) {
			// Routes through the public copy so an empty builder yields the shared empty instance.
			return LicLicenceRateMap.copyOf( map );
		}

	}

}
