/*
 * Holds immutable page options made of a SiplbTargetAndNameList, a visibility flag and a
 * Region-keyed map of further lists, and the nested Builder is the only way to create them. A
 * Builder starts from defaults, from an existing instance via newBuilder, or from a PbStore via
 * restore; store turns an instance back into a PbStore under the keys held by the private Valc and
 * Sttc enums. The Region map is carried through builders and copies but is never written to or
 * read from a store.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SiplbTargetOrderPageOptions {
	/**
	 * Built from an untouched Builder, so it has an empty target list, visible false and an empty
	 * region map.
	 */
	private static final SiplbTargetOrderPageOptions DEFAULT_INSTANCE = new SiplbTargetOrderPageOptions(
		Builder.newInstance());

	public static SiplbTargetOrderPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SiplbTargetOrderPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Passed along by Builder copies but left out of store, equals and hashCode.
	 */
	private final ImmutableMap<Region, SiplbTargetAndNameList> regionSpecificTargets;
	private final SiplbTargetAndNameList targetList;
	private final boolean visible;
	/**
	 * Lazily cached result of hashCode; 0 means not yet computed, so a state whose hash really is
	 * 0 is recomputed on each call.
	 */
	private int hash;

	/**
	 * Takes the builder's references as they are, so later setter calls on the same builder do not
	 * change this instance.
	 */
	private SiplbTargetOrderPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.regionSpecificTargets = builder.regionSpecificTargets;
		this.targetList = builder.targetList;
		this.visible = builder.visible;
	}

	public SiplbTargetAndNameList getTargetList() {
		return this.targetList;
	}

	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Both keys are written unconditionally, even for an empty list and visible false.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Sttc.TARGET_LIST.getAddress(), this.targetList.store());
		storeBuilder.setValueBool(Valc.VISIBLE.getAddress(), this.visible);
		return storeBuilder.build();
	}

	/**
	 * Returns a new instance that keeps only the target list; visible falls back to false and the
	 * region map to empty.
	 */
	public de.galberex.anfe.config.telephony.presets.SiplbTargetOrderPageOptions toNodeWizardOptons() {
		return de.galberex.anfe.config.telephony.presets.SiplbTargetOrderPageOptions.Builder
			.newInstance()
			.setTargetList(this.targetList)
			.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Example: a target list hashing to h with visible true gives 31 * (31 + h) +
		// Booleans.hashCode(true), which is then kept in hash.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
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
		if (!(obj instanceof SiplbTargetOrderPageOptions)) {
			return false;
		}
		final SiplbTargetOrderPageOptions other = (SiplbTargetOrderPageOptions) obj;
		// When both hashes are already cached and differ, the objects cannot be equal, so the
		// field comparison is skipped; if either side is still 0 it falls through.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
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

	/**
	 * Plain values and nested stores get separate key enums; each constant parses its key once
	 * into a PbStoreAddress.
	 */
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
		TARGET_LIST("targetList");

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

		public static Builder copyOf(final SiplbTargetOrderPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Each key is optional and a missing one leaves the default, so an empty store yields a
		 * builder equal to newInstance(); a present target list store is parsed by
		 * SiplbTargetAndNameList.restore.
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
			return builder;
		}

		// region specific targets are not persisted in store

		private ImmutableMap<Region, SiplbTargetAndNameList> regionSpecificTargets = ImmutableMap.of();
		private SiplbTargetAndNameList targetList = SiplbTargetAndNameList.getEmptyInstance();
		private boolean visible = false;

		private Builder() {
		}

		/**
		 * Copies the source's references, including the region map, so build() on an unchanged
		 * copy gives an equal instance.
		 */
		private Builder(final SiplbTargetOrderPageOptions source) {
			PbArguments.checkNotNull(source, "source");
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

		public SiplbTargetOrderPageOptions build() {
			return new SiplbTargetOrderPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh instance on every call, so nothing is cached and the result follows the
		 * current setter state.
		 */
		@Override
		public int hashCode() {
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
			// Two builders are equal when the instances they would build are equal, which compares
			// only the target list and the flag.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
