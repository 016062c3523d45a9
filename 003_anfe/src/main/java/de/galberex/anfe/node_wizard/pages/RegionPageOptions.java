package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Represents a {@link RegionPageOptions} object.
 */
public class RegionPageOptions {
	/**
	 * Built when the class loads, with no region selected.
	 */
	private static final RegionPageOptions DEFAULT_INSTANCE = new RegionPageOptions(Builder.newInstance());
	
	/**
	 * @return A default instance of {@link RegionPageOptions} for comparison.
	 */
	public static RegionPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores a {@link RegionPageOptions} object from a {@link Store}.
	 * @param store A restoration store.
	 * @return A new {@link RegionPageOptions} object.
	 */
	public static RegionPageOptions restore(final Store store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Empty means no region has been selected yet.
	 */
	private final Optional<Region> regionSelected;
	private int hash; /* Zero by default. */
	
	/**
	 * Constructor.
	 * @param builder The builder to use for constructing the {@link RegionPageOptions}.
	 */
	private RegionPageOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		this.regionSelected = builder.regionSelected;
	}
	
	/**
	 * @return The region that has been selected.
	 */
	public Optional<Region> getRegionSelected() {
		return this.regionSelected;
	}
	
	/**
	 * Returns a store that can later be used to restore the {@link RegionPageOptions}.
	 * @return The store into which the {@link RegionPageOptions} was saved.
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		
		if (this.regionSelected.isPresent()) {
			// Only the selected region is written. The other entries in Values and Stores are not
			// read or written by this class.
			storeBuilder.setValue(Values.REGION_SEELECTED.getAddress(), this.regionSelected.get());
		}
		
		return storeBuilder.build();
	}
	
	/**
	 * @return A new builder instance containing a copy of this {@link RegionPageOptions}.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Copy to a local first; 0 is the sentinel for a hash that has not been computed yet. The
		// hash caching here is safe because the fields are final, unlike in a subclass that could
		// add state.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.regionSelected.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof RegionPageOptions)) {
			return false;
		}
		
		final RegionPageOptions other = (RegionPageOptions)obj;
		
		// This check only applies when both hashes are already cached.
		if (this.hash != 0 && other.hash != 0
				&& this.hash != other.hash) {
			return false;
		}
		
		// Any subclass instance passes the instanceof test above, so this comparison only covers
		// the region.
		if (!this.regionSelected.equals(other.regionSelected)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// When no region is selected, this gives the text of an empty store.
		return store().toString();
	}
	
	/**
	 * Represents a builder of {@link RegionPageOptions}.
	 */
	public static final class Builder {
		/**
		 * @return A new {@link Builder} instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Copies a {@link RegionPageOptions} object into a builder.
		 * @param source The source {@link RegionPageOptions} object.
		 * @return A new {@link Builder} instance initialized with the value of the given object. 
		 */
		public static Builder copyOf(final RegionPageOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Restores a {@link RegionPageOptions.Builder} object from a {@link Store}.
		 * @param store The store to restore the builder from.
		 * @return A new {@link RegionPageOptions.Builder} object.
		 */
		public static Builder restore(final Store store) {
			// A null store fails here.
			Arguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			// The region is set only when Region.fromString yields one. A missing or unknown name
			// leaves the selection empty.
			final Optional<Region> regionSelected = Region.fromString(store.getValue(Values.REGION_SEELECTED.getAddress()));
			
			if (regionSelected.isPresent()) {
				builder.setRegionSelected(regionSelected);
			}
			
			return builder;
		}
		
		private Optional<Region> regionSelected;
		
		/**
		 * Constructor.
		 */
		private Builder() {
			this.regionSelected = Optional.empty();
		}
		
		/**
		 * Constructor.
		 * @param source The {@link RegionPageOptions} to base this builder on.
		 */
		private Builder(final RegionPageOptions source) {
			Arguments.checkNotNull(source, "source");
			// The Optional is shared by reference with the source.
			this.regionSelected = source.regionSelected;
		}
		
		/**
		 * @return The region that has been selected.
		 */
		public Optional<Region> getRegionSelected() {
			return this.regionSelected;
		}
		
		/**
		 * Sets the selected region.
		 * @param regionSelected The region that has been selected.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setRegionSelected(final Optional<Region> regionSelected) {
			Arguments.checkNotNull(regionSelected, "regionSelected");
			this.regionSelected = regionSelected;
			return this;
		}
		
		/**
		 * Sets the selected region.
		 * @param regionSelected The region that has been selected.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setRegionSelected(final Region regionSelected) {
			// Wraps the region as present. To clear the selection, pass Optional.empty() to the
			// other overload.
			return setRegionSelected(Optional.of(regionSelected));
		}
		
		/**
		 * @return A new {@link RegionPageOptions} object that was built from this builder.
		 */
		public RegionPageOptions build() {
			return new RegionPageOptions(this);
		}
		
		/**
		 * Returns a store that can later be used to restore the {@link RegionPageOptions}.
		 * This is equivalent to calling {@link RegionPageOptions.store()} on the {@link RegionPageOptions}
		 * object returned by a call to {@link Builder.build()}.
		 * @return The store into which the {@link RegionPageOptions} was saved.
		 */
		public Store store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// This builds a new object on every call, so the result changes whenever a setter is
			// called.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			
			// A builder is only ever equal to another builder.
			if (!(obj instanceof RegionPageOptions.Builder)) {
				return false;
			}
			
			final Builder other = (Builder)obj;
			
			/* TODO Won't be performant as long as the hash doesn't get buffered. */
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Defines values that can be used in a store.
	 */
	private enum Values implements StoreField {
		PAGE_VISIBLE("pageVisible"),
		/**
		 * The key is "regionSelected", and it is used for both storing and restoring. Renaming it
		 * makes older stores restore with no region selected.
		 */
		REGION_SEELECTED("regionSelected");
		
		/* Object. */
		
		private final StoreAddress address;
		
		/**
		 * Constructor.
		 * @param address The key of the address.
		 */
		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
	
	/**
	 * Defines store values that can be used in other stores .
	 */
	private enum Stores implements StoreField {
		/**
		 * A nested store key. It is not read or written by this class.
		 */
		REGIONS_VISIBLE("regionsVisible");
		
		/* Object. */
		
		private final StoreAddress address;
		
		/**
		 * Constructor.
		 * @param address The key of the address.
		 */
		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
}
