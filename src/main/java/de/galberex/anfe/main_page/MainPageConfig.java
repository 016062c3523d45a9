/*
 * Holds an immutable main-page configuration of two dashboard item counts, each kept as a
 * PbDefaultable so an unset count can be told apart from a set one. Instances come only from
 * Builder, which starts with both counts defaulted, copies an existing config, or reads them back
 * from a PbStore via restore. store writes the counts under the addresses in Values, and fills
 * unset counts with the constants 100 and 10 only when defaults are requested. Builder compares,
 * hashes and prints by building a config each time.
 */
package de.galberex.anfe.main_page;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MainPageConfig {
	/**
	 * Built from a fresh Builder, so both counts are in the default state.
	 */
	private static final MainPageConfig DEFAULT_INSTANCE = new MainPageConfig(Builder.newInstance());
	public static MainPageConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	private static final PbIntUnsigned MAX_DASHBOARD_ITEMS_COUNT_DEFAULT = PbIntUnsigned.valueOf(100);
	public static PbIntUnsigned getMaxDashboardItemsCountDefault() {
		return MAX_DASHBOARD_ITEMS_COUNT_DEFAULT;
	}
	
	private static final PbIntUnsigned COMPACT_VIEW_DASHBOARD_ITEMS_COUNT_DEFAULT = PbIntUnsigned.valueOf(10);
	public static PbIntUnsigned getCompactViewDashboardItemsCountDefault() {
		return COMPACT_VIEW_DASHBOARD_ITEMS_COUNT_DEFAULT;
	}
	
	
	public static MainPageConfig restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	/**
	 * Maps each field to its PbStore address; store and Builder.restore both use these addresses,
	 * so changing a string here changes which stored keys are written and read.
	 */
	private enum Values implements PbStoreField{
		MAX_DASHBOARD_ITEMS_COUNT("maxDashboardItemsCount"),
		COMPACT_VIEW_DASHBOARD_ITEMS_COUNT("compactViewDashboardItemsCount"),
		;

		
		private final PbStoreAddress address;
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	
	private final PbDefaultable<PbIntUnsigned> maxDashboardItemsCount;
	private final PbDefaultable<PbIntUnsigned> compactViewDashboardItemsCount;
	private MainPageConfig(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		maxDashboardItemsCount = builder.maxDashboardItemsCount;
		compactViewDashboardItemsCount = builder.compactViewDashboardItemsCount;
	}
	
	public PbDefaultable<PbIntUnsigned> getMaxDashboardItemsCount() {
		return maxDashboardItemsCount;
	}
	public PbDefaultable<PbIntUnsigned> getCompactViewDashboardItemsCount() {
		return compactViewDashboardItemsCount;
	}

	/**
	 * A count is written when it is not in the default state or when includeDefaults is true; the
	 * isDefault flag decides, not whether the number equals the constant. Example: with both
	 * counts defaulted, store(true) writes 100 and 10, while store(false) writes nothing.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!maxDashboardItemsCount.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.MAX_DASHBOARD_ITEMS_COUNT.getAddress(), maxDashboardItemsCount.orDefault(getMaxDashboardItemsCountDefault()).intValue());
		}
		if (!compactViewDashboardItemsCount.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.COMPACT_VIEW_DASHBOARD_ITEMS_COUNT.getAddress(), compactViewDashboardItemsCount.orDefault(getCompactViewDashboardItemsCountDefault()).intValue());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash, where zero means not yet computed, so a computed hash of exactly zero is
	 * recomputed on each call. The fields are final, so a recomputation always yields the same
	 * value.
	 */
	private int hash;
	@Override
	public int hashCode() {
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			hash = 1;
			hash = prime * hash + maxDashboardItemsCount.hashCode();
			hash = prime * hash + compactViewDashboardItemsCount.hashCode();
			this.hash = hash;
		}
		return hash;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MainPageConfig))
			return false;
		MainPageConfig other = (MainPageConfig) obj;
		// When both hashes are cached and differ the configs cannot be equal; otherwise the fields
		// decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!maxDashboardItemsCount.equals(other.maxDashboardItemsCount))
			return false;
		if (!compactViewDashboardItemsCount.equals(other.compactViewDashboardItemsCount))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Uses store(false), so a config whose counts are all defaulted prints as an empty store.
		return store(false).toString();
	}

	
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		public static Builder copyOf(MainPageConfig source) {
			return new Builder(source);
		}
		/**
		 * Keys missing from the store leave the matching count defaulted, so restore(store(false))
		 * reproduces which counts were set, whereas restoring from store(true) marks both counts
		 * as set.
		 */
		public static Builder restore(PbStore store){
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<Integer> maxDashboardItemsCount = store.getValueInt(Values.MAX_DASHBOARD_ITEMS_COUNT.getAddress());
			if (maxDashboardItemsCount.isPresent()) {
				builder.setMaxDashboardItemsCount(maxDashboardItemsCount.get().intValue());
			}
			PbOptional<Integer> compactViewDashboardItemsCount = store.getValueInt(Values.COMPACT_VIEW_DASHBOARD_ITEMS_COUNT.getAddress());
			if (compactViewDashboardItemsCount.isPresent()) {
				builder.setCompactViewDashboardItemsCount(compactViewDashboardItemsCount.get().intValue());
			}
			return builder;
		}
		
		
		/**
		 * Both counts start defaulted; the int and PbIntUnsigned setters wrap their argument with
		 * PbDefaultable.of, and only the PbDefaultable overload can return a count to the default
		 * state.
		 */
		private PbDefaultable<PbIntUnsigned> maxDashboardItemsCount =PbDefaultable.getDefault();
		private PbDefaultable<PbIntUnsigned> compactViewDashboardItemsCount =PbDefaultable.getDefault();
		
		private Builder() {
		}
		private Builder(MainPageConfig source) {
			PbArguments.checkNotNull(source, "source");
			
			this.maxDashboardItemsCount = source.maxDashboardItemsCount;
			this.compactViewDashboardItemsCount = source.compactViewDashboardItemsCount;
		}
		
		public PbDefaultable<PbIntUnsigned> getMaxDashboardItemsCount() {
			return maxDashboardItemsCount;
		}
		public Builder setMaxDashboardItemsCount(PbDefaultable<PbIntUnsigned> maxDashboardItemsCount) {
			PbArguments.checkNotNull(maxDashboardItemsCount, "maxDashboardItemsCount");
			this.maxDashboardItemsCount = maxDashboardItemsCount;
			return this;
		}
		public Builder setMaxDashboardItemsCount(PbIntUnsigned maxDashboardItemsCount) {
			return setMaxDashboardItemsCount(PbDefaultable.of(maxDashboardItemsCount));
		}
		public Builder setMaxDashboardItemsCount(int maxDashboardItemsCount) {
			return setMaxDashboardItemsCount(PbIntUnsigned.valueOf(maxDashboardItemsCount));
		}
		public PbDefaultable<PbIntUnsigned> getCompactViewDashboardItemsCount() {
			return compactViewDashboardItemsCount;
		}
		public Builder setCompactViewDashboardItemsCount(PbDefaultable<PbIntUnsigned> compactViewDashboardItemsCount) {
			PbArguments.checkNotNull(compactViewDashboardItemsCount, "compactViewDashboardItemsCount");
			this.compactViewDashboardItemsCount = compactViewDashboardItemsCount;
			return this;
		}
		public Builder setCompactViewDashboardItemsCount(PbIntUnsigned compactViewDashboardItemsCount) {
			return setCompactViewDashboardItemsCount(PbDefaultable.of(compactViewDashboardItemsCount));
		}
		public Builder setCompactViewDashboardItemsCount(int compactViewDashboardItemsCount) {
			return setCompactViewDashboardItemsCount(PbIntUnsigned.valueOf(compactViewDashboardItemsCount));
		}
		
		/**
		 * The config copies the builder's current field values, so later setter calls leave
		 * configs that were already built unchanged.
		 */
		public MainPageConfig build() {
			return new MainPageConfig(this);
		}
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}
			
		/**
		 * hashCode, equals and toString each build a new config per call, so two builders are
		 * equal exactly when their built configs are equal.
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
