/*
 * Holds the targets page options: a general target list, a visibility flag and a map of per-region
 * target lists, all fixed once built. Instances come from the Builder, which can start fresh, copy
 * an existing instance through newBuilder, or be filled from a PbStore; build hands the builder's
 * current fields to the private constructor. store and Builder.restore use the same addresses from
 * the Valc and Sttc enums, with each region's list filed under that region's toString text.
 * hashCode fills the cached hash field, and equals reads it to reject unequal pairs early.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable options for the targets page.
 */
public class SiplbTargetsPageOptions {
	/**
	 * Built from a fresh builder, so it has an empty target list, is not visible and has an empty
	 * region map; every caller of getDefaultInstance shares this one object.
	 */
	private static final SiplbTargetsPageOptions DEFAULT_INSTANCE = new SiplbTargetsPageOptions(Builder.newInstance());

	public static SiplbTargetsPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SiplbTargetsPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableMap<Region, SiplbTargetAndNameList> regionSpecificTargets;
	private final SiplbTargetAndNameList targetList;
	private final boolean visible;
	/**
	 * Plain, non-final cache written by hashCode. Two threads racing on it both compute and store
	 * the same value.
	 */
	private int hash;

	/**
	 * Field order differs from the builder but has no effect; each field is copied once.
	 */
	private SiplbTargetsPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.targetList = builder.targetList;
		this.visible = builder.visible;
		this.regionSpecificTargets = builder.regionSpecificTargets;
	}

	public ImmutableMap<Region, SiplbTargetAndNameList> getRegionSpecificTargets() {
		return this.regionSpecificTargets;
	}

	public SiplbTargetAndNameList getTargetList() {
		return this.targetList;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// All three entries are always written. An empty region map still yields an empty nested
		// store, so restore always finds the regionSpecificTargets entry.
		storeBuilder.setStore(Sttc.TARGET_LIST.getAddress(), this.targetList.store());
		storeBuilder.setValueBool(Valc.VISIBLE.getAddress(), this.visible);
		// The region specific target lists are keyed by the region's constant name.
		final PbStore.Builder regionSpecificTargetsStoreBuilder = PbStore.Builder.newInstance();
		// Entries follow the map's iteration order. For example, a map holding one region R gives
		// a nested store with a single key, R.toString(), holding R's stored target list.
		this.regionSpecificTargets.forEach((region, targets) -> regionSpecificTargetsStoreBuilder.setStore(region.toString(), targets.store()));
		storeBuilder.setStore(Sttc.REGION_SPECIFIC_TARGETS.getAddress(), regionSpecificTargetsStoreBuilder.build());
		return storeBuilder.build();
	}

	/**
	 * Only the target list reaches the node wizard options.
	 */
	public de.galberex.anfe.config.telephony.presets.SiplbTargetsPageOptions toNodeWizardOptons() {
		// The result has the default visibility (false) and an empty region map, so it equals the
		// original only when those already match.
		return de.galberex.anfe.config.telephony.presets.SiplbTargetsPageOptions.Builder
			.newInstance()
			.setTargetList(this.targetList)
			.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is cached on first use, with zero meaning not computed; the region map is part
		// of it, unlike in the target order page options.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Combines the three field hashes in int arithmetic, which wraps on overflow: ((31 +
			// map) * 31 + list) * 31 + flag.
			result = 31 * result + this.regionSpecificTargets.hashCode();
			result = 31 * result + this.targetList.hashCode();
			result = 31 * result + Booleans.hashCode(this.visible);
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SiplbTargetsPageOptions)) {
			return false;
		}
		final SiplbTargetsPageOptions other = (SiplbTargetsPageOptions) obj;
		// Differing cached hashes prove inequality quickly; when either side is zero the full
		// field comparison decides.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		// The region map is compared first. Two instances with the same list and flag but
		// different region maps are unequal.
		if (!this.regionSpecificTargets.equals(other.regionSpecificTargets)) {
			return false;
		}
		if (!this.targetList.equals(other.targetList)) {
			return false;
		}
		if (this.visible != other.visible) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	private static enum Valc implements PbStoreField {
		VISIBLE("visible");

		private final PbStoreAddress address;

		private Valc(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private static enum Sttc implements PbStoreField {
		TARGET_LIST("targetList"),
		REGION_SPECIFIC_TARGETS("regionSpecificTargets");

		private final PbStoreAddress address;

		private Sttc(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SiplbTargetsPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Absent entries leave the defaults in place: empty target list, not visible, empty region
		 * map.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<PbStore> targetListStore = store.getStore(Sttc.TARGET_LIST.getAddress());
			if (targetListStore.isPresent()) {
				builder.setTargetList(SiplbTargetAndNameList.restore(targetListStore.get()));
			}
			final PbOptional<Boolean> visible = store.getValueBool(Valc.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			// Without this entry the region map stays empty. With an empty nested store it is set
			// to an empty map, which gives the same result.
			final PbOptional<PbStore> regionSpecificTargetsStore = store.getStore(Sttc.REGION_SPECIFIC_TARGETS.getAddress());
			if (regionSpecificTargetsStore.isPresent()) {
				final ImmutableMap.Builder<Region, SiplbTargetAndNameList> regionSpecificTargets = ImmutableMap.builder();
				// Only keys matching some region's toString are read, and any other keys in the
				// nested store are dropped. Because the loop follows Region.values(), the rebuilt
				// map iterates in that order, whatever order was stored, and each region is put at
				// most once.
				for (final Region region : Region.values()) {
					final PbOptional<PbStore> targets = regionSpecificTargetsStore.get().getStore(region.toString());
					if (targets.isPresent()) {
						regionSpecificTargets.put(region, SiplbTargetAndNameList.restore(targets.get()));
					}
				}
				builder.setRegionSpecificTargets(regionSpecificTargets.build());
			}
			return builder;
		}

		private ImmutableMap<Region, SiplbTargetAndNameList> regionSpecificTargets = ImmutableMap.of();
		private SiplbTargetAndNameList targetList = SiplbTargetAndNameList.getEmptyInstance();
		private boolean visible = false;

		private Builder() {
		}

		private Builder(final SiplbTargetsPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			// References are shared, not copied. The map is an ImmutableMap and cannot change
			// through either holder.
			this.regionSpecificTargets = source.regionSpecificTargets;
			this.targetList = source.targetList;
			this.visible = source.visible;
		}

		public ImmutableMap<Region, SiplbTargetAndNameList> getRegionSpecificTargets() {
			return this.regionSpecificTargets;
		}

		public Builder setRegionSpecificTargets(final ImmutableMap<Region, SiplbTargetAndNameList> regionSpecificTargets) {
			PbArguments.checkNotNull(regionSpecificTargets, "regionSpecificTargets");
			this.regionSpecificTargets = regionSpecificTargets;
			return this;
		}

		public SiplbTargetAndNameList getTargetList() {
			return this.targetList;
		}

		public Builder setTargetList(final SiplbTargetAndNameList targetList) {
			PbArguments.checkNotNull(targetList, "targetList");
			this.targetList = targetList;
			return this;
		}

		public boolean isVisible() {
			return this.visible;
		}

		public Builder setVisible(final boolean visible) {
			PbArguments.checkNotNull(visible, "visible");
			this.visible = visible;
			return this;
		}

		public SiplbTargetsPageOptions build() {
			// Takes a snapshot of the current fields. Later setter calls do not affect instances
			// already built.
			return new SiplbTargetsPageOptions(this);
		}

		public PbStore store() {
			// Goes through build, so the builder's stored form is always that of an equal built
			// instance.
			return build().store();
		}

		@Override
		public int hashCode() {
			// Each call builds a new instance, so equal builders give equal hashes even after
			// later changes.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Each side is built first and then compared, so the result follows the builders'
			// current fields and changes whenever a setter runs.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Shows the stored form of a freshly built instance, including the region map.
			return build().toString();
		}
	}
}
