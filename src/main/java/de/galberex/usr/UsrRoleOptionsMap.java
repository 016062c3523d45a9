/*
 * Holds an immutable sorted map from PbIdentifier keys to UsrRoleOptions values, and writes it to
 * or reads it from a PbStore. Each entry becomes a nested store under the key's text. Restoring
 * goes through the Builder, which parses the addresses back into identifiers and builds the
 * result. copyOf and the Builder's copyOfImpl return the single shared instance for empty input,
 * so an empty restore result is that instance too.
 */
package de.galberex.usr;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An immutable application user role option map, where the user role option
 * instances are addressed by the associated PbIdentifier.
 * 
 */
public final class UsrRoleOptionsMap extends
		PbBaseTreeMap<PbIdentifier, UsrRoleOptions, UsrRoleOptionsMap.Builder, UsrRoleOptionsMap> implements
		PbToStoreConvertible {

	/**
	 * Built once from an empty ImmutableSortedMap and handed out by getEmptyInstance and by copyOf
	 * whenever the input is empty.
	 */
	private static final UsrRoleOptionsMap EMPTY_INSTANCE = new UsrRoleOptionsMap(
			ImmutableSortedMap.<PbIdentifier, UsrRoleOptions> of());

	public static UsrRoleOptionsMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * An empty input returns the shared empty instance; otherwise an immutable copy is taken.
	 */
	public static UsrRoleOptionsMap copyOf(SortedMap<PbIdentifier, UsrRoleOptions> map) {
		// A null map fails here, before the emptiness check.
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return getEmptyInstance();
		}
		return new UsrRoleOptionsMap(ImmutableSortedMap.copyOfSorted(map));
	}

	public static UsrRoleOptionsMap restore(PbStore store, PbRestoreOptions options) {
		// Any entry that cannot be read is skipped, so a store whose entries all fail gives an
		// empty map instead of an exception.
		return Builder.restore(store, options).build();
	}

	/**
	 * Only the factories and copyOfImpl call this, each with an immutable map.
	 */
	private UsrRoleOptionsMap(ImmutableSortedMap<PbIdentifier, UsrRoleOptions> map) {
		super(map);
	}

	/**
	 * Stores each option under its identifier text, the layout that restore expects.
	 */
	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (Map.Entry<PbIdentifier, UsrRoleOptions> entry : entrySet()) {
			// Uses key.toString() as the address; Builder.restore turns it back with
			// PbIdentifier.fromString.
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()),
					entry.getValue().store(options));
		}
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		// Produces the text form of the store layout, built with the string-output options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected UsrRoleOptionsMap copyOfImpl(ImmutableSortedMap<PbIdentifier, UsrRoleOptions> map) {
		// Base class hook that wraps an existing immutable map; unlike copyOf it does not swap in
		// the shared empty instance.
		return new UsrRoleOptionsMap(map);
	}

	@Override
	protected UsrRoleOptionsMap.Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, UsrRoleOptions> map) {
		// Base class hook that starts a mutable builder from this map's contents.
		return new UsrRoleOptionsMap.Builder(map);
	}

	/**
	 * Collects entries mutably; build produces a UsrRoleOptionsMap by way of copyOfImpl and
	 * copyOf.
	 */
	public static final class Builder extends
			PbBaseTreeMap.Builder<PbIdentifier, UsrRoleOptions, UsrRoleOptionsMap, UsrRoleOptionsMap.Builder>
			implements PbToStoreConvertible {

		public static UsrRoleOptionsMap.Builder newInstance() {
			return new UsrRoleOptionsMap.Builder();
		}

		public static UsrRoleOptionsMap.Builder copyOf(SortedMap<PbIdentifier, UsrRoleOptions> map) {
			return new UsrRoleOptionsMap.Builder(map);
		}

		public static UsrRoleOptionsMap.Builder copyOf(UsrRoleOptionsMap source) {
			return new UsrRoleOptionsMap.Builder(source);
		}

		/**
		 * Entries with a bad key or no nested store are skipped, and so is any option whose
		 * display name is missing. The map is returned with what remains.
		 */
		public static UsrRoleOptionsMap.Builder restore(PbStore store, PbRestoreOptions options) {
			// options is not checked; it goes unchanged to each UsrRoleOptions.restore call.
			PbArguments.checkNotNull(store, "store");
			UsrRoleOptionsMap.Builder builder = UsrRoleOptionsMap.Builder.newInstance();
			for (PbStoreEntry entry : store) {
				PbOptional<PbIdentifier> key = PbIdentifier.fromString(entry.getAddress().toString());
				if (!key.isPresent()) {
					continue;
				}
				// Entries that hold no nested store cannot describe an option and are skipped.
				PbOptional<PbStore> valueStore = entry.getStore();
				if (!valueStore.isPresent()) {
					continue;
				}
				UsrRoleOptions value;
				try {
					value = UsrRoleOptions.restore(valueStore.get(), options);
				}
				catch (PbRestorationException e) {
					// A value that fails to restore drops only its own entry; the loop continues
					// with the next one.
					continue;
				}
				builder.put(key.get(), value);
			}
			return builder;
		}

		private Builder() {
		}

		private Builder(SortedMap<PbIdentifier, UsrRoleOptions> map) {
			super(map);
		}

		private Builder(UsrRoleOptionsMap source) {
			super(source);
		}

		@Override
		public PbStore store(PbStoreOptions options) {
			// Builds first, so the result reflects the entries collected so far.
			return build().store(options);
		}

		@Override
		protected UsrRoleOptionsMap copyOfImpl(TreeMap<PbIdentifier, UsrRoleOptions> map) {
			// Copies the TreeMap into an immutable map, so later changes to the builder do not
			// reach the built map.
			return UsrRoleOptionsMap.copyOf(map);
		}
	}
}
