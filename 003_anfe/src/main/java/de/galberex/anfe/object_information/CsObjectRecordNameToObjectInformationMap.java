/*
 * Holds an immutable sorted map from record names to object information and converts it to and
 * from a PbStore. store writes each entry as a sub-store whose address is the key's text.
 * Builder.restore reads that layout back by parsing each address and restoring each value, and it
 * skips any entry it cannot read. Every empty result shares one instance. The map and its Builder
 * turn into each other through the copyOfImpl and copyToBuilderImpl hooks.
 */
package de.galberex.anfe.object_information;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CsObjectRecordNameToObjectInformationMap
		extends
		PbBaseTreeMap<CsObjectRecordName, ObjectInformation, CsObjectRecordNameToObjectInformationMap.Builder, CsObjectRecordNameToObjectInformationMap>
		implements PbToStoreConvertible {

	/**
	 * The options argument is dropped and restore is called, so restoring through the factory also
	 * skips bad entries instead of failing.
	 */
	public static final PbRestoreFactory<CsObjectRecordNameToObjectInformationMap> RESTORE_FACTORY = (store, options) -> restore(store);

	/**
	 * This instance is returned for every empty result, both from getEmptyInstance and from copyOf
	 * on an empty map.
	 */
	private static final CsObjectRecordNameToObjectInformationMap EMPTY_INSTANCE = new CsObjectRecordNameToObjectInformationMap(
			ImmutableSortedMap.of());

	public static CsObjectRecordNameToObjectInformationMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * A null map is rejected. A non-empty map is copied with ImmutableSortedMap.copyOfSorted,
	 * which keeps the source map's comparator and order.
	 */
	public static CsObjectRecordNameToObjectInformationMap copyOf(final SortedMap<CsObjectRecordName, ObjectInformation> map) {

		PbArguments.checkNotNull(map, "map");

		if (map.isEmpty())
			return getEmptyInstance();

		return new CsObjectRecordNameToObjectInformationMap(ImmutableSortedMap.copyOfSorted(map));
	}

	/**
	 * Entries that cannot be read are left out rather than raising an error; see Builder.restore.
	 */
	public static CsObjectRecordNameToObjectInformationMap restore(final PbStore store) {

		return Builder.restore(store).build();
	}

	private CsObjectRecordNameToObjectInformationMap(final ImmutableSortedMap<CsObjectRecordName, ObjectInformation> map) {

		super(map);
	}

	/**
	 * Options are only checked for null, and each value is stored without them. Reading the result
	 * back needs CsObjectRecordName.fromString to accept the text that the key's toString
	 * produces, or that entry is lost on restore.
	 */
	@Override
	public PbStore store(final PbStoreOptions options) {

		PbArguments.checkNotNull(options, "options");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (final Map.Entry<CsObjectRecordName, ObjectInformation> entry : entrySet())
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue().store());

		return storeBuilder.build();
	}

	/**
	 * Because store ignores its options beyond the null check, this text is the same as the store
	 * output.
	 */
	@Override
	public String toString() {

		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected CsObjectRecordNameToObjectInformationMap copyOfImpl(ImmutableSortedMap<CsObjectRecordName, ObjectInformation> map) {

		return new CsObjectRecordNameToObjectInformationMap(map);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<CsObjectRecordName, ObjectInformation> map) {

		return new Builder(map);
	}

	public static final class Builder
			extends
			PbBaseTreeMap.Builder<CsObjectRecordName, ObjectInformation, CsObjectRecordNameToObjectInformationMap, Builder>
			implements PbToStoreConvertible {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder copyOf(final SortedMap<CsObjectRecordName, ObjectInformation> map) {

			return new Builder(map);
		}

		public static Builder copyOf(final CsObjectRecordNameToObjectInformationMap source) {

			return new Builder(source);
		}

		/**
		 * The builder is returned instead of a built map, so callers can add entries before build.
		 * For example, if one of three entries has an address that does not parse, the result
		 * holds the other two.
		 */
		public static Builder restore(final PbStore store) {

			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			for (final PbStoreEntry entry : store.entries()) {

				final PbOptional<PbStore> subStore = entry.getStore();
				// Entries that carry a plain value instead of a sub-store cannot hold object
				// information.
				if (!subStore.isPresent())
					continue;

				final PbOptional<CsObjectRecordName> objectName = CsObjectRecordName
						.fromString(entry.getAddress().toString());

				// An address that does not parse as a record name has no key to file the value
				// under.
				if (!objectName.isPresent())
					continue;

				final ObjectInformation objectInformation;
				try {
					objectInformation = ObjectInformation.restore(subStore.get());
				}
				catch (final PbConversionException e) {
					// A value that fails to restore drops only its own entry, and the rest of the
					// store is still read.
					continue;
				}

				builder.put(objectName.get(), objectInformation);
			}

			return builder;
		}

		private Builder() {

			super();
		}

		private Builder(final SortedMap<CsObjectRecordName, ObjectInformation> map) {

			super(map);
		}

		private Builder(final CsObjectRecordNameToObjectInformationMap source) {

			super(source);
		}

		/**
		 * A map is built from the current contents first, so the output matches what build would
		 * produce at this moment.
		 */
		@Override
		public PbStore store(final PbStoreOptions options) {

			return build().store(options);
		}

		/**
		 * Going through copyOf means an empty builder yields the shared empty instance.
		 */
		@Override
		protected CsObjectRecordNameToObjectInformationMap copyOfImpl(TreeMap<CsObjectRecordName, ObjectInformation> map) {

			return CsObjectRecordNameToObjectInformationMap.copyOf(map);
		}
	}
}
