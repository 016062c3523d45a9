/*
 * Keeps an immutable sorted map from PbIdentifier keys to UsrPermissions values and converts it to
 * and from a PbStore. Instances are made only through the static factories, the Builder, or the
 * base class hooks copyOfImpl and copyToBuilderImpl. store writes one nested store per entry,
 * addressed by the key's text. restore reads that layout back through Builder.restore and then
 * builds the result. Both factory paths reach copyOf, which shares one object for every empty map.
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
 * An immutable user role permission map, where the role permission instances
 * are addressed by the associated PbIdentifier.
 * 
 */
public final class UsrPermissionsMap extends
		PbBaseTreeMap<PbIdentifier, UsrPermissions, UsrPermissionsMap.Builder, UsrPermissionsMap> implements
		PbToStoreConvertible {

	/**
	 * copyOf returns this shared instance for every empty input, so all empty maps are one object.
	 */
	private static final UsrPermissionsMap EMPTY_INSTANCE = new UsrPermissionsMap(ImmutableSortedMap.<PbIdentifier, UsrPermissions> of());

	/**
	 * Returns the same object on every call; copyOf and Builder.copyOfImpl also hand it out for
	 * empty input.
	 */
	public static UsrPermissionsMap getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static UsrPermissionsMap copyOf(SortedMap<PbIdentifier, UsrPermissions> map) {
		PbArguments.checkNotNull(map, "map");
		if (map.isEmpty()) {
			return getEmptyInstance();
		}
		// Copied into an immutable map, so later changes to the caller's map do not show here.
		return new UsrPermissionsMap(ImmutableSortedMap.copyOfSorted(map));
	}

	/**
	 * Delegates to Builder.restore, so unreadable entries are dropped instead of failing, and then
	 * builds the immutable result.
	 */
	public static UsrPermissionsMap restore(PbStore store, PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	/**
	 * Private, so outside code cannot wrap an arbitrary map; the argument is already immutable and
	 * is passed to the base class unchanged.
	 */
	private UsrPermissionsMap(ImmutableSortedMap<PbIdentifier, UsrPermissions> map) {
		super(map);
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (Map.Entry<PbIdentifier, UsrPermissions> entry : entrySet()) {
			// Each value is stored as its own nested store with the same options, under an address
			// made from the key's toString text.
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()),
					entry.getValue().store(options));
		}
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		// Renders the same store layout as store, using the options meant for string output.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected UsrPermissionsMap copyOfImpl(ImmutableSortedMap<PbIdentifier, UsrPermissions> map) {
		// Wraps the given immutable map directly, with no further copy and no check for emptiness.
		return new UsrPermissionsMap(map);
	}

	@Override
	protected UsrPermissionsMap.Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, UsrPermissions> map) {
		return new UsrPermissionsMap.Builder(map);
	}

	/**
	 * Mutable counterpart used to collect entries; build turns its contents into an immutable
	 * UsrPermissionsMap through copyOfImpl.
	 */
	public static final class Builder extends
			PbBaseTreeMap.Builder<PbIdentifier, UsrPermissions, UsrPermissionsMap, UsrPermissionsMap.Builder>
			implements PbToStoreConvertible {

		public static UsrPermissionsMap.Builder newInstance() {
			return new UsrPermissionsMap.Builder();
		}

		public static UsrPermissionsMap.Builder copyOf(SortedMap<PbIdentifier, UsrPermissions> map) {
			return new UsrPermissionsMap.Builder(map);
		}

		public static UsrPermissionsMap.Builder copyOf(UsrPermissionsMap source) {
			return new UsrPermissionsMap.Builder(source);
		}

		/**
		 * Entries whose address is not a valid identifier, that hold no nested store, or whose
		 * value fails to restore are skipped silently. Such input gives a smaller map instead of
		 * an error.
		 */
		public static UsrPermissionsMap.Builder restore(PbStore store, PbRestoreOptions options) {
			// A null store is rejected here, while options is handed unchecked to
			// UsrPermissions.restore.
			PbArguments.checkNotNull(store, "store");
			UsrPermissionsMap.Builder builder = UsrPermissionsMap.Builder.newInstance();
			for (PbStoreEntry entry : store) {
				// The address text is parsed back into an identifier, which reverses the toString
				// used by store.
				PbOptional<PbIdentifier> key = PbIdentifier.fromString(entry.getAddress().toString());
				if (!key.isPresent()) {
					continue;
				}
				PbOptional<PbStore> valueStore = entry.getStore();
				if (!valueStore.isPresent()) {
					continue;
				}
				UsrPermissions value;
				try {
					// Only PbRestorationException is caught; any other exception from restoring a
					// value stops the whole restore.
					value = UsrPermissions.restore(valueStore.get(), options);
				}
				catch (PbRestorationException e) {
					continue;
				}
				builder.put(key.get(), value);
			}
			return builder;
		}

		private Builder() {
		}

		private Builder(SortedMap<PbIdentifier, UsrPermissions> map) {
			super(map);
		}

		private Builder(UsrPermissionsMap source) {
			super(source);
		}

		@Override
		public PbStore store(PbStoreOptions options) {
			// Takes an immutable snapshot first, so the stored form matches what build would
			// return at this moment.
			return build().store(options);
		}

		@Override
		protected UsrPermissionsMap copyOfImpl(TreeMap<PbIdentifier, UsrPermissions> map) {
			// Routing through copyOf copies the builder's TreeMap, so later puts do not change the
			// built map, and an empty builder yields the shared empty instance.
			return UsrPermissionsMap.copyOf(map);
		}
	}
}
