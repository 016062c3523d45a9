/*
 * Holds an immutable group of options for an incoming-number manipulation page and converts it to
 * and from a PbStore. Instances are made only through the nested Builder, which can start from
 * defaults, copy an existing instance or be restored from a store; build() passes the builder's
 * current fields to the private constructor. store() writes a visibility flag, an auto-adjustment
 * value, an optional rewrite table and a nested store of per-region tables. Builder.restore reads
 * the same addresses back and keeps the defaults for anything absent. The hash is computed on
 * first use and cached, and equals uses the cached values as an early reject.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

public final class IncomingManipulationsPageOptions {
	/**
	 * Built from a fresh Builder, so it carries the defaults: visible, no rewrite table,
	 * auto-adjustment NONE and an empty region map.
	 */
	private static final IncomingManipulationsPageOptions DEFAULT_INSTANCE = new IncomingManipulationsPageOptions(Builder.newInstance());

	private final boolean visible;
	private final PbOptional<TelRewriteTable> rewriteTable;
	private final IncomingManipulationsAutoAdjustment autoAdjustment;
	private final ImmutableMap<Region, TelRewriteTable> regionTables;

	/**
	 * Cached hash code, where zero means not yet computed; a field combination whose hash really
	 * is zero is recomputed on every call.
	 */
	private int hash;

	public static IncomingManipulationsPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fields missing from the store fall back to the Builder defaults instead of causing a
	 * failure.
	 */
	public static IncomingManipulationsPageOptions restore(final PbStore store) {
		return Builder.restore(store)
		              .build();
	}

	/**
	 * Fields are read from the builder as they stand, and builder setters only reassign
	 * references, so later setter calls on the same builder leave this instance unchanged.
	 */
	private IncomingManipulationsPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		visible = builder.visible;
		rewriteTable = builder.rewriteTable;
		autoAdjustment = builder.autoAdjustment;
		regionTables = builder.regionTables;
	}

	public boolean isVisible() {
		return visible;
	}

	public PbOptional<TelRewriteTable> getRewriteTable() {
		return rewriteTable;
	}

	public IncomingManipulationsAutoAdjustment getAutoAdjustment() {
		return autoAdjustment;
	}

	public ImmutableMap<Region, TelRewriteTable> getRegionTables() {
		return regionTables;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);

		// The table is written only when present, so an empty optional leaves the address absent
		// and restore keeps the empty default.
		if (rewriteTable.isPresent()) {
			storeBuilder.setStore(Stores.REWRITE_TABLE.getAddress(), rewriteTable.get().store());
		}

		// Restore reads this value back through IncomingManipulationsAutoAdjustment.fromString, so
		// the stored form has to be one that parser accepts.
		storeBuilder.setValue(Values.AUTO_ADJUSTMENT.getAddress(), autoAdjustment);

		// Region tables go into their own sub-store with one child store per region, keyed by the
		// lower-cased region name; for example, a region name "AB" is keyed "ab". An empty map
		// still produces an empty sub-store.
		final PbStore.Builder regionTablesStoreBuilder = PbStore.Builder.newInstance();
		regionTables.forEach((region, table) -> regionTablesStoreBuilder.setStore(region.getRegion()
		                                                                                .toLowerCase(),
		                                                                          table.store()));
		storeBuilder.setStore(Stores.REGION_TABLES.getAddress(), regionTablesStoreBuilder.build());

		return storeBuilder.build();
	}

	/**
	 * Returns a new options object of the same type that carries over only the rewrite table;
	 * visibility, auto-adjustment and region tables revert to the Builder defaults.
	 */
	public de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions.Builder.newInstance()
		                                                                                   .setRewriteTable(rewriteTable)
		                                                                                   .build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Uses the usual multiply-by-31 combination of all four fields and stores the result in
		// hash so it is computed only once.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(visible);
			result = prime * result + rewriteTable.hashCode();
			result = prime * result + autoAdjustment.hashCode();
			result = prime * result + regionTables.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IncomingManipulationsPageOptions)) {
			return false;
		}

		final IncomingManipulationsPageOptions other = (IncomingManipulationsPageOptions) obj;
		// Cached hashes are compared only when both sides have computed them; differing values
		// prove the objects are unequal, but equal values prove nothing, so the field checks still
		// run.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (visible != other.visible) {
			return false;
		}
		if (!rewriteTable.equals(other.rewriteTable)) {
			return false;
		}
		if (!autoAdjustment.equals(other.autoAdjustment)) {
			return false;
		}
		if (!regionTables.equals(other.regionTables)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form, so the text includes default values as well as set ones.
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final IncomingManipulationsPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from defaults and overrides a field only where the store holds a usable value; an
		 * auto-adjustment string that fromString cannot parse leaves NONE in place.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}

			final PbOptional<PbStore> rewriteTableStore = store.getStore(Stores.REWRITE_TABLE.getAddress());
			if (rewriteTableStore.isPresent()) {
				builder.setRewriteTable(TelRewriteTable.restore(rewriteTableStore.get()));
			}

			final PbOptional<IncomingManipulationsAutoAdjustment> autoAdjustment = IncomingManipulationsAutoAdjustment.fromString(store.getValue(Values.AUTO_ADJUSTMENT.getAddress()));
			if (autoAdjustment.isPresent()) {
				builder.setAutoAdjustment(autoAdjustment.get());
			}

			final PbOptional<PbStore> regionTablesStore = store.getStore(Stores.REGION_TABLES.getAddress());
			if (regionTablesStore.isPresent()) {
				// Each sub-store is keyed as store() writes it: the lower-cased region name.
				final ImmutableMap.Builder<Region, TelRewriteTable> regionTables = ImmutableMap.builder();
				// Every entry is checked against every Region; entries that hold a plain value, or
				// whose address matches no region name, are skipped without error.
				for (final PbStore.Entry entry : regionTablesStore.get().entries()) {
					for (final Region region : Region.values()) {
						if (entry.hasStore() && entry.getAddress().toString().equals(region.getRegion().toLowerCase())) {
							regionTables.put(region, TelRewriteTable.restore(entry.getStore()));
						}
					}
				}
				// Called even when no entry matched, which gives an empty map, the same as the
				// default.
				builder.setRegionTables(regionTables.build());
			}

			return builder;
		}

		/**
		 * Mutable working copy; every setter replaces one field and returns this for chaining, and
		 * null arguments are rejected, so fields are never null.
		 */
		private boolean visible;
		private PbOptional<TelRewriteTable> rewriteTable;
		private IncomingManipulationsAutoAdjustment autoAdjustment;
		private ImmutableMap<Region, TelRewriteTable> regionTables;

		private Builder() {
			// Initialize with default values
			visible = true;
			rewriteTable = PbOptional.empty();
			autoAdjustment = IncomingManipulationsAutoAdjustment.NONE;
			regionTables = ImmutableMap.of();
		}

		private Builder(final IncomingManipulationsPageOptions source) {
			PbArguments.checkNotNull(source, "source");

			// Initialize with the given source options
			visible = source.visible;
			rewriteTable = source.rewriteTable;
			autoAdjustment = source.autoAdjustment;
			regionTables = source.regionTables;
		}

		public boolean isVisible() {
			return visible;
		}

		public Builder setVisible(final boolean visible) {
			this.visible = visible;
			return this;
		}

		public PbOptional<TelRewriteTable> getRewriteTable() {
			return rewriteTable;
		}

		/**
		 * Null is rejected; pass PbOptional.empty() to clear the table.
		 */
		public Builder setRewriteTable(final PbOptional<TelRewriteTable> rewriteTable) {
			PbArguments.checkNotNull(rewriteTable, "rewriteTable");
			this.rewriteTable = rewriteTable;
			return this;
		}

		public Builder setRewriteTable(final TelRewriteTable rewriteTable) {
			return setRewriteTable(PbOptional.of(rewriteTable));
		}

		public IncomingManipulationsAutoAdjustment getAutoAdjustment() {
			return autoAdjustment;
		}

		public Builder setAutoAdjustment(final IncomingManipulationsAutoAdjustment autoAdjustment) {
			PbArguments.checkNotNull(autoAdjustment, "autoAdjustment");
			this.autoAdjustment = autoAdjustment;
			return this;
		}

		public ImmutableMap<Region, TelRewriteTable> getRegionTables() {
			return regionTables;
		}

		public Builder setRegionTables(final ImmutableMap<Region, TelRewriteTable> regionTables) {
			PbArguments.checkNotNull(regionTables, "regionTables");
			this.regionTables = regionTables;
			return this;
		}

		public IncomingManipulationsPageOptions build() {
			return new IncomingManipulationsPageOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a snapshot on each call, so the result follows the current setter state and
		 * changes whenever a setter is called.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			// Two builders are equal exactly when the options they would build at this moment are
			// equal.
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Store addresses of the scalar entries; these strings are the persisted keys, so changing one
	 * stops restore from finding data stored under the old key.
	 */
	private static enum Values implements PbStoreField {
		VISIBLE("visible"), AUTO_ADJUSTMENT("autoAdjustment");

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Store addresses of the nested sub-stores, which are also persisted keys.
	 */
	private static enum Stores implements PbStoreField {
		REWRITE_TABLE("rewriteTable"), REGION_TABLES("regionTables");

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
