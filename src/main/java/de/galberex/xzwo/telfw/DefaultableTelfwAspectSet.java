/*
 * Holds tri-state boolean settings (explicit true, explicit false, or default) for every value of
 * the TelfwAspect enum and for free-form TelfwUnknownAspect names, and converts them to and from a
 * PbStore. Instances are immutable and are created through the Builder, which keeps only
 * non-default values and sends unknown names that resolve to a TelfwAspect into the known map.
 * Lookups fall back to PbDefaultable.getDefault() for anything absent. store() writes only the
 * explicit entries, while storeAndIncludeDefaults fills the gaps from a TelfwAspectSet. The hash
 * is computed lazily and cached.
 */
package de.galberex.xzwo.telfw;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map containing {@link PbDefaultable} instances of booleans for all known {@link TelfwAspect} as well as an
 * unknown aspects as {@link TelfwUnknownAspect}.
 *
 * @see TelfwAspectSet
 */
public final class DefaultableTelfwAspectSet {
	/**
	 * Shared empty instance; Builder.build() returns it whenever both maps are empty, so every
	 * empty set is this same object.
	 */
	private static final DefaultableTelfwAspectSet DEFAULT_INSTANCE = new DefaultableTelfwAspectSet(
			ImmutableMap.<TelfwAspect, PbDefaultable<Boolean>>of(),
			ImmutableSortedMap.<TelfwUnknownAspect, PbDefaultable<Boolean>>of());

	public static DefaultableTelfwAspectSet getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Goes through the Builder so the same default-dropping and name-routing rules apply as for
	 * values set by hand.
	 */
	public static DefaultableTelfwAspectSet restore(PbStore store) {
		return DefaultableTelfwAspectSet.Builder.restore(store).build();
	}

	/**
	 * Public and static so the Builder can run the same lookup on its mutable EnumMap; a missing
	 * key yields PbDefaultable.getDefault() instead of null.
	 */
	public static PbDefaultable<Boolean> getKnownAspect(
			Map<TelfwAspect, PbDefaultable<Boolean>> knownAspects, TelfwAspect aspect) {
		PbArguments.checkNotNull(knownAspects, "knownAspects");
		PbArguments.checkNotNull(aspect, "aspect");

		PbDefaultable<Boolean> value = knownAspects.get(aspect);
		if (value != null) {
			return value;
		}
		return PbDefaultable.getDefault();
	}

	/**
	 * Looks in the unknown map first, then, if the name parses as a TelfwAspect, in the known map,
	 * and otherwise returns the default. The known-map step matters because
	 * Builder.setUnknownAspect stores names matching an enum value under the known aspect, so
	 * those values are only found there.
	 */
	private static PbDefaultable<Boolean> getUnknownAspect(
			Map<TelfwAspect, PbDefaultable<Boolean>> knownAspects,
			Map<TelfwUnknownAspect, PbDefaultable<Boolean>> unknownAspects, TelfwUnknownAspect aspect) {
		PbArguments.checkNotNull(knownAspects, "knownAspects");
		PbArguments.checkNotNull(unknownAspects, "unknownAspects");
		PbArguments.checkNotNull(aspect, "aspect");

		PbDefaultable<Boolean> value = unknownAspects.get(aspect);
		if (value != null) {
			return value;
		}

		PbOptional<TelfwAspect> aspectEnum = PbIdEnums.fromString(aspect.toString(), TelfwAspect.values());

		if (aspectEnum.isPresent()) {
			value = knownAspects.get(aspectEnum.get());
			if (value != null) {
				return value;
			}
		}

		return PbDefaultable.getDefault();
	}

	private final ImmutableMap<TelfwAspect, PbDefaultable<Boolean>> knownAspects;
	private final ImmutableSortedMap<TelfwUnknownAspect, PbDefaultable<Boolean>> unknownAspects;
	/**
	 * Lazily cached result of hashCode(); 0 means not yet computed, so a set whose real hash is 0
	 * is recomputed on every call.
	 */
	private int hash;

	/**
	 * Private: instances come only from build() or DEFAULT_INSTANCE, which is what guarantees the
	 * maps contain no default values.
	 */
	private DefaultableTelfwAspectSet(ImmutableMap<TelfwAspect, PbDefaultable<Boolean>> knownAspects,
			ImmutableSortedMap<TelfwUnknownAspect, PbDefaultable<Boolean>> unknownAspects) {
		PbArguments.checkNotNull(knownAspects, "knownAspects");
		PbArguments.checkNotNull(unknownAspects, "unknownAspects");

		this.knownAspects = knownAspects;
		this.unknownAspects = unknownAspects;
	}

	public ImmutableMap<TelfwAspect, PbDefaultable<Boolean>> getKnownAspects() {
		return knownAspects;
	}

	public ImmutableSortedMap<TelfwUnknownAspect, PbDefaultable<Boolean>> getUnknownAspects() {
		return unknownAspects;
	}

	public PbDefaultable<Boolean> getKnownAspect(TelfwAspect aspect) {
		return getKnownAspect(knownAspects, aspect);
	}

	public PbDefaultable<Boolean> getUnknownAspect(TelfwUnknownAspect aspect) {
		return getUnknownAspect(knownAspects, unknownAspects, aspect);
	}

	public PbDefaultable<Boolean> getUnknownAspect(String aspect) {
		return getUnknownAspect(TelfwUnknownAspect.newInstance(aspect));
	}

	/**
	 * Returns a store representation of this map.
	 * <p>
	 * Each entry of {@link #getKnownAspects()} is stored at address {@link TelfwAspect#toString()}, each entry of
	 * {@link #getUnknownAspects()} is stored at address {@link TelfwUnknownAspect#asStoreAddress()}.
	 * <p>
	 * Entries with default {@link PbDefaultable} values are not stored.
	 */
	public PbStore store() {
		// Guards the int addition used to presize the store builder on the next line against
		// overflow.
		PbIntegers.assertAddOk(knownAspects.size(), "knownAspects.size()", unknownAspects.size(),
				"unknownAspects.size()");

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance(knownAspects.size() + unknownAspects.size());

		for (Iterator<Map.Entry<TelfwAspect, PbDefaultable<Boolean>>> iterator = knownAspects.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<TelfwAspect, PbDefaultable<Boolean>> entry = iterator.next();
			// Holds because the Builder removes entries instead of storing default values; get()
			// on the next line relies on a concrete value being present.
			PbAsserts.assertNotDefault(entry.getValue(), "entry.getValue()");

			// Known aspects are written under their toString() and unknown aspects under
			// asStoreAddress(); Builder.restore reverses this by trying TelfwAspect.fromString on
			// each address first.
			storeBuilder.setValueBool(entry.getKey().toString(), entry.getValue().get());
		}

		for (Iterator<Map.Entry<TelfwUnknownAspect, PbDefaultable<Boolean>>> iterator = unknownAspects.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<TelfwUnknownAspect, PbDefaultable<Boolean>> entry = iterator.next();
			PbAsserts.assertNotDefault(entry.getValue(), "entry.getValue()");

			storeBuilder.setValueBool(entry.getKey().asStoreAddress(), entry.getValue().get());
		}

		return storeBuilder.build();
	}

	/**
	 * Returns a store representation of this map and includes all values from {@code defaults} that are missing in
	 * this map.
	 * <p>
	 * Each entry of {@link #getKnownAspects()} is stored at address {@link TelfwAspect#toString()}, each entry of
	 * {@link #getUnknownAspects()} or the given {@code defaults}, that is not in {@code #getUnknownAspects()} are
	 * stored at address {@link TelfwUnknownAspect#asStoreAddress()}.
	 * <p>
	 * Known aspects from {@code defaults}, that are missing in {@link #getKnownAspects()} are stored at address
	 * {@link TelfwAspect#toString()}.
	 */
	public PbStore storeAndIncludeDefaults(TelfwAspectSet defaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Writes every known aspect, not only the set ones: orDefault keeps this set's value when
		// it is not default and otherwise takes the value from defaults. For example, an aspect
		// absent here with true in defaults is stored as true.
		for (TelfwAspect aspect : TelfwAspect.values()) {
			storeBuilder.setValueBool(aspect.toString(),
					getKnownAspect(aspect).orDefault(defaults.getKnownAspect(aspect)));
		}

		for (Iterator<Map.Entry<TelfwUnknownAspect, PbDefaultable<Boolean>>> iterator = unknownAspects.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<TelfwUnknownAspect, PbDefaultable<Boolean>> entry = iterator.next();
			PbAsserts.assertNotDefault(entry.getValue(), "entry.getValue()");

			storeBuilder.setValueBool(entry.getKey().asStoreAddress(), entry.getValue().get());
		}

		// A default unknown aspect is added only when this set has no entry for that key, so this
		// set's own values win over defaults.
		for (Iterator<Map.Entry<TelfwUnknownAspect, Boolean>> iterator = defaults.getUnknownAspects().entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry<TelfwUnknownAspect, Boolean> entry = iterator.next();

			if (!unknownAspects.containsKey(entry.getKey())) {
				storeBuilder.setValueBool(entry.getKey().asStoreAddress(), entry.getValue());
			}
		}

		return storeBuilder.build();
	}

	/**
	 * The Builder gets its own copies of both maps, so changing it never alters this immutable
	 * instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		// Computes the 31-based combination of both maps once and stores it in hash for later
		// calls.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + knownAspects.hashCode();
			result = prime * result + unknownAspects.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof DefaultableTelfwAspectSet)) {
			return false;
		}
		DefaultableTelfwAspectSet other = (DefaultableTelfwAspectSet) obj;

		// Shortcut that applies only when both hashes are already cached; differing cached hashes
		// prove the maps differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!knownAspects.equals(other.knownAspects)) {
			return false;
		}

		if (!unknownAspects.equals(other.unknownAspects)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Uses the store representation, so default entries do not appear in the text.
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(DefaultableTelfwAspectSet source) {
			return new Builder(source);
		}

		/**
		 * Entries without a boolean value are skipped. Each address is matched to a TelfwAspect by
		 * its string, and any other address becomes an unknown aspect.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			for (Iterator<PbStore.Entry> iterator = store.entries().iterator(); iterator.hasNext();) {
				PbStore.Entry entry = iterator.next();

				PbOptional<Boolean> value = entry.getValueAsBool();
				if (!value.isPresent()) {
					continue;
				}

				PbOptional<TelfwAspect> aspect = TelfwAspect.fromString(entry.getAddress().toString());
				if (aspect.isPresent()) {
					builder.setKnownAspect(aspect.get(), value.get());
				} else {
					builder.setUnknownAspect(TelfwUnknownAspect.newInstance(entry.getAddress()), value.get());
				}
			}

			return builder;
		}

		/**
		 * Mutable working maps. The TreeMap stays sorted, which lets build() use copyOfSorted; the
		 * EnumMap iterates in enum declaration order.
		 */
		private final EnumMap<TelfwAspect, PbDefaultable<Boolean>> knownAspects;
		private final TreeMap<TelfwUnknownAspect, PbDefaultable<Boolean>> unknownAspects;

		private Builder() {
			knownAspects = new EnumMap<>(TelfwAspect.class);
			unknownAspects = new TreeMap<>();
		}

		private Builder(DefaultableTelfwAspectSet source) {
			PbArguments.checkNotNull(source, "source");

			// Copies both maps so this builder and the source instance never share mutable state.
			knownAspects = PbEnumMaps.copyOf(source.knownAspects, TelfwAspect.class);
			unknownAspects = new TreeMap<>(source.unknownAspects);
		}

		public PbDefaultable<Boolean> getKnownAspect(TelfwAspect aspect) {
			return DefaultableTelfwAspectSet.getKnownAspect(knownAspects, aspect);
		}

		public Builder setKnownAspect(TelfwAspect aspect, PbDefaultable<Boolean> value) {
			PbArguments.checkNotNull(aspect, "aspect");
			PbArguments.checkNotNull(value, "value");

			// A default value removes the entry, which keeps the invariant that store() asserts.
			if (value.isDefault()) {
				knownAspects.remove(aspect);
			} else {
				knownAspects.put(aspect, value);
			}

			return this;
		}

		public Builder setKnownAspect(TelfwAspect aspect, Boolean value) {
			return setKnownAspect(aspect, Booleans.defaultableOf(value));
		}

		public Builder setKnownAspect(TelfwAspect aspect, boolean value) {
			return setKnownAspect(aspect, Booleans.defaultableOf(value));
		}

		/**
		 * A default value clears every known aspect; otherwise every enum value gets the same
		 * value. Unknown aspects are left untouched in both cases.
		 */
		public Builder setAllKnownAspects(PbDefaultable<Boolean> value) {
			PbArguments.checkNotNull(value, "value");

			if (value.isDefault()) {
				knownAspects.clear();
			} else {
				for (TelfwAspect aspect : TelfwAspect.values()) {
					knownAspects.put(aspect, value);
				}
			}

			return this;
		}

		public Builder setAllKnownAspects(Boolean value) {
			return setAllKnownAspects(Booleans.defaultableOf(value));
		}

		public Builder setAllKnownAspects(boolean value) {
			return setAllKnownAspects(Booleans.defaultableOf(value));
		}

		public PbDefaultable<Boolean> getUnknownAspect(TelfwUnknownAspect aspect) {
			return DefaultableTelfwAspectSet.getUnknownAspect(knownAspects, unknownAspects, aspect);
		}

		public PbDefaultable<Boolean> getUnknownAspect(String aspect) {
			return getUnknownAspect(TelfwUnknownAspect.newInstance(aspect));
		}

		public Builder setUnknownAspect(TelfwUnknownAspect aspect, PbDefaultable<Boolean> value) {
			PbArguments.checkNotNull(aspect, "aspect");
			PbArguments.checkNotNull(value, "value");

			// A name that resolves to a TelfwAspect is stored as that known aspect instead, so the
			// same setting cannot be held under both an unknown and a known key through this
			// method.
			PbOptional<TelfwAspect> aspectEnum = PbIdEnums.fromString(aspect.toString(), TelfwAspect.values());

			if (aspectEnum.isPresent()) {
				setKnownAspect(aspectEnum.get(), value);
			} else if (value.isDefault()) {
				unknownAspects.remove(aspect);
			} else {
				unknownAspects.put(aspect, value);
			}

			return this;
		}

		public Builder setUnknownAspect(TelfwUnknownAspect aspect, Boolean value) {
			return setUnknownAspect(aspect, Booleans.defaultableOf(value));
		}

		public Builder setUnknownAspect(TelfwUnknownAspect aspect, boolean value) {
			return setUnknownAspect(aspect, Booleans.defaultableOf(value));
		}

		public Builder setUnknownAspect(String aspect, PbDefaultable<Boolean> value) {
			return setUnknownAspect(TelfwUnknownAspect.newInstance(aspect), value);
		}

		public Builder setUnknownAspect(String aspect, Boolean value) {
			return setUnknownAspect(aspect, Booleans.defaultableOf(value));
		}

		public Builder setUnknownAspect(String aspect, boolean value) {
			return setUnknownAspect(aspect, Booleans.defaultableOf(value));
		}

		/**
		 * Takes immutable copies, so later changes to this builder do not affect the returned set;
		 * an empty builder yields the shared default instance.
		 */
		public DefaultableTelfwAspectSet build() {
			if (knownAspects.isEmpty() && unknownAspects.isEmpty()) {
				return getDefaultInstance();
			}

			return new DefaultableTelfwAspectSet(Maps.immutableEnumMap(knownAspects),
					ImmutableSortedMap.copyOfSorted(unknownAspects));
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new set on each call, so two builders are equal, and hash alike, exactly when
		 * their built sets are equal.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
