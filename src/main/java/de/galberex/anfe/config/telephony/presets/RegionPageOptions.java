/*
 * Holds an immutable set of options for a region selection page: whether the page is visible,
 * which regions are offered, a text and a host IRI per region, an optional description and an
 * optional selected region. Instances are made only through the nested Builder, which starts from
 * defaults, copies an existing instance, or reads a PbStore in restore. store writes the same
 * fields back under the addresses named in the Values and Stores enums, so restore and store must
 * stay in step for a round trip to keep every field. Equality and hashing cover all six value
 * fields, and the hash is cached after first use.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

public class RegionPageOptions {
	//
	///
	/////////////////////////////////////////////////////////////////////////////
	/// Fields
	/////////////////////////////////////////////////////////////////////////////
	//

	//
	///
	///// Defaults
	//

	private static final RegionPageOptions DEFAULT_INSTANCE = new RegionPageOptions(Builder.newInstance());

	//
	///
	///// Fields
	//

	private final boolean pageVisible;

	/**
	 * Regions offered on the page; persisted as an indexed list and read back through
	 * Region.fromString, so a stored name that no longer maps to a Region is dropped on restore.
	 */
	private final ImmutableSet<Region> regionsVisible;

	/**
	 * Per-region text; restore only looks up keys equal to some Region constant's toString, so an
	 * entry stored under any other key is lost.
	 */
	private final ImmutableMap<Region, String> regionDescription;

	/**
	 * Per-region host, persisted as its string form and parsed again with SipsnIri.fromString on
	 * restore.
	 */
	private final ImmutableMap<Region, SipsnIri> regionHosts;

	/**
	 * When empty, store leaves the value out entirely, and restore keeps it empty when the address
	 * is missing.
	 */
	private final PbOptional<String> description;

	private final PbOptional<Region> regionSelected;

	/**
	 * Cached hash, not part of equality; 0 means not yet computed, so an instance whose real hash
	 * is 0 recomputes it on every call.
	 */
	private int hash;

	//
	///
	/////////////////////////////////////////////////////////////////////////////
	/// Factory
	/////////////////////////////////////////////////////////////////////////////
	//

	public static RegionPageOptions getDefaultInstance() {
		// Built from a fresh Builder, so it carries the Builder's field defaults: page hidden,
		// empty set and maps, empty optionals.
		return DEFAULT_INSTANCE;
	}

	public static RegionPageOptions restore(final PbStore store) {
		// Any address absent from the store keeps its Builder default in the result.
		return Builder.restore(store).build();
	}

	//
	///
	/////////////////////////////////////////////////////////////////////////////
	/// Constructors
	/////////////////////////////////////////////////////////////////////////////
	//

	private RegionPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// The Builder holds immutable collections and optionals, so copying references is enough;
		// later setter calls on the builder replace its own fields and do not alter this instance.
		this.pageVisible = builder.pageVisible;
		this.regionsVisible = builder.regionsVisible;
		this.regionDescription = builder.regionDescription;
		this.regionHosts = builder.regionHosts;
		this.description = builder.description;
		this.regionSelected = builder.regionSelected;
	}

	//
	///
	/////////////////////////////////////////////////////////////////////////////
	/// Methods
	/////////////////////////////////////////////////////////////////////////////
	//

	/**
	 * Default: {@literal false}
	 * 
	 * @return the {@link #pageVisible}
	 */
	public boolean isPageVisible() {
		return pageVisible;
	}

	/**
	 * Default: {@literal empty}
	 * 
	 * @return the {@link #regionsVisible}
	 */
	public ImmutableSet<Region> getRegionsVisible() {
		return regionsVisible;
	}

	/**
	 * Default: {@literal empty}
	 * 
	 * @return the {@link #regionDescription}
	 */
	public ImmutableMap<Region, String> getRegionDescription() {
		return regionDescription;
	}

	/**
	 * Default: {@literal empty}
	 * 
	 * @return the {@link #regionHosts}
	 */
	public ImmutableMap<Region, SipsnIri> getRegionHosts() {
		return regionHosts;
	}

	/**
	 * Default: {@literal empty}
	 * 
	 * @return the {@link #description}
	 */
	public PbOptional<String> getDescription() {
		return description;
	}

	/**
	 * Default: {@literal empty}
	 * 
	 * @return the {@link #regionSelected}
	 */
	public PbOptional<Region> getRegionSelected() {
		return regionSelected;
	}

	/**
	 * Writes the flag and the two optionals as plain values, and the set and both maps as nested
	 * stores. Empty optionals are not written, which restore reads back as empty.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValueBool(Values.PAGE_VISIBLE.getAddress(), this.pageVisible);

		{
			final PbStore.Builder regionsVisibileStoreBuilder = PbStore.Builder.newInstance();

			// Each region gets an address built from its position in the set's iteration order and
			// the set size; three regions, for example, go to indices 0, 1 and 2 with size 3.
			int index = 0;
			for (final Region region : regionsVisible) {
				regionsVisibileStoreBuilder.setValue(PbStoreAddress.fromIndex(index++, regionsVisible.size()), region);
			}

			storeBuilder.setStore(Stores.REGIONS_VISIBLE.getAddress(), regionsVisibileStoreBuilder.build());
		}

		// The region descriptions and hosts are keyed by the region's constant name.
		{
			final PbStore.Builder regionDescriptionStoreBuilder = PbStore.Builder.newInstance();
			regionDescription.forEach((region, text) -> regionDescriptionStoreBuilder.setValue(region.toString(), text));
			storeBuilder.setStore(Stores.REGION_DESCRPTION.getAddress(), regionDescriptionStoreBuilder.build());
		}
		{
			final PbStore.Builder regionHostsStoreBuilder = PbStore.Builder.newInstance();
			// The host is saved as its toString text, so it must parse again through
			// SipsnIri.fromString for restore to keep it.
			regionHosts.forEach((region, host) -> regionHostsStoreBuilder.setValue(region.toString(), host.toString()));
			storeBuilder.setStore(Stores.REGION_HOSTS.getAddress(), regionHostsStoreBuilder.build());
		}

		if (description.isPresent()) {
			storeBuilder.setValue(Values.DESCRIPTION.getAddress(), description.get());
		}
		if (regionSelected.isPresent()) {
			storeBuilder.setValue(Values.REGION_SEELECTED.getAddress(), regionSelected.get());
		}

		return storeBuilder.build();
	}

	/**
	 * Returns a new instance of this same class carrying only regionSelected; every other field
	 * takes its default, so pageVisible is false and the regions, maps and description are empty.
	 */
	public de.galberex.anfe.config.telephony.presets.RegionPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.RegionPageOptions.Builder.newInstance().setRegionSelected(regionSelected).build();
	}

	/**
	 * Starts a builder pre-filled with this instance's values, the way to make a changed copy.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	//
	///
	///// Object Contract Methods
	//

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached
		int result = hash;
		// Each field's hash is folded in with the factor 31 in declaration order; reordering these
		// lines changes hash values but not equality.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(pageVisible);
			result = prime * result + regionsVisible.hashCode();
			result = prime * result + regionDescription.hashCode();
			result = prime * result + regionHosts.hashCode();
			result = prime * result + description.hashCode();
			result = prime * result + regionSelected.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof RegionPageOptions)) {
			return false;
		}

		final RegionPageOptions other = (RegionPageOptions) obj;

		// Cached hashes that differ rule out equality early
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// The remaining checks compare field by field; the set and maps compare by content under
		// the Set and Map contracts, so a differing insertion order does not make two instances
		// unequal.
		if (pageVisible != other.pageVisible) {
			return false;
		}
		if (!regionsVisible.equals(other.regionsVisible)) {
			return false;
		}
		if (!regionDescription.equals(other.regionDescription)) {
			return false;
		}
		if (!regionHosts.equals(other.regionHosts)) {
			return false;
		}
		if (!description.equals(other.description)) {
			return false;
		}
		if (!regionSelected.equals(other.regionSelected)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form, so every call builds a fresh PbStore.
		return store().toString();
	}

	//
	///
	/////////////////////////////////////////////////////////////////////////////
	/// Inner Classes
	/////////////////////////////////////////////////////////////////////////////
	//

	private enum Values implements PbStoreField {
		/**
		 * Addresses of the scalar values. The strings are the persisted keys and restore reads the
		 * same ones, so changing a string means data written earlier is no longer found.
		 */
		PAGE_VISIBLE("pageVisible"),
		REGION_SEELECTED("regionSelected"),
		DESCRIPTION("description"),
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of the nested stores for the visible set and the two maps; the same rule holds as
	 * for the scalar addresses.
	 */
	private enum Stores implements PbStoreField {
		REGIONS_VISIBLE("regionsVisible"),
		REGION_DESCRPTION("regionDescription"),
		REGION_HOSTS("regionHosts"),
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	//
	///
	/////////////////////////////////////////////////////////////////////////////
	/// Builder Class
	/////////////////////////////////////////////////////////////////////////////
	//

	public static final class Builder {
		//
		///
		/////////////////////////////////////////////////////////////////////////////
		/// Factory
		/////////////////////////////////////////////////////////////////////////////
		//

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final RegionPageOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Starts from defaults and overrides only what the store holds, so a missing or
			// partial store leaves the defaults in place for the missing parts.
			final Builder builder = newInstance();

			final PbOptional<Boolean> pageVisible = store.getValueBool(Values.PAGE_VISIBLE.getAddress());
			if (pageVisible.isPresent()) {
				builder.setPageVisible(pageVisible.get());
			}

			final PbOptional<PbStore> regionsVisibleStore = store.getStore(Stores.REGIONS_VISIBLE.getAddress());
			if (regionsVisibleStore.isPresent()) {
				final ImmutableSet.Builder<Region> regionsVisibleBuilder = ImmutableSet.builder();

				// Entries whose text Region.fromString cannot map are skipped, and repeated
				// regions collapse to one because the set builder keeps each element once.
				for (final String regionStr : regionsVisibleStore.get().values()) {
					final PbOptional<Region> region = Region.fromString(regionStr);
					if (region.isPresent()) {
						regionsVisibleBuilder.add(region.get());
					}
				}

				builder.setRegionsVisible(regionsVisibleBuilder.build());
			}

			final PbOptional<PbStore> regionDescriptionStore = store.getStore(Stores.REGION_DESCRPTION.getAddress());
			if (regionDescriptionStore.isPresent()) {
				final ImmutableMap.Builder<Region, String> regionDescriptionBuilder = ImmutableMap.builder();
				// Walks every Region constant and looks it up by its toString key, so the map
				// follows enum declaration order rather than stored order.
				for (final Region region : Region.values()) {
					final PbOptional<String> text = regionDescriptionStore.get().getValue(region.toString());
					if (text.isPresent()) {
						regionDescriptionBuilder.put(region, text.get());
					}
				}
				builder.setRegionDescription(regionDescriptionBuilder.build());
			}

			final PbOptional<PbStore> regionHostsStore = store.getStore(Stores.REGION_HOSTS.getAddress());
			if (regionHostsStore.isPresent()) {
				final ImmutableMap.Builder<Region, SipsnIri> regionHostsBuilder = ImmutableMap.builder();
				for (final Region region : Region.values()) {
					// A region is kept only when SipsnIri.fromString returns a present value for
					// the looked-up text.
					final PbOptional<SipsnIri> host = SipsnIri.fromString(regionHostsStore.get().getValue(region.toString()));
					if (host.isPresent()) {
						regionHostsBuilder.put(region, host.get());
					}
				}
				builder.setRegionHosts(regionHostsBuilder.build());
			}

			final PbOptional<String> description = store.getValue(Values.DESCRIPTION.getAddress());
			if (description.isPresent()) {
				builder.setDescription(description);
			}

			// The selected region is set only when the stored text maps to a Region through
			// Region.fromString.
			final PbOptional<Region> regionSelected = Region.fromString(store.getValue(Values.REGION_SEELECTED.getAddress()));
			if (regionSelected.isPresent()) {
				builder.setRegionSelected(regionSelected);
			}

			return builder;
		}

		//
		///
		/////////////////////////////////////////////////////////////////////////////
		/// Fields
		/////////////////////////////////////////////////////////////////////////////
		//

		private boolean pageVisible = false;
		/**
		 * These defaults are what getDefaultInstance exposes and what restore falls back to; they
		 * match the Default notes on the outer getters.
		 */
		private ImmutableSet<Region> regionsVisible = ImmutableSet.of();
		private ImmutableMap<Region, String> regionDescription = ImmutableMap.of();
		private ImmutableMap<Region, SipsnIri> regionHosts = ImmutableMap.of();
		private PbOptional<String> description = PbOptional.empty();
		private PbOptional<Region> regionSelected = PbOptional.empty();

		//
		///
		/////////////////////////////////////////////////////////////////////////////
		/// Constructors
		/////////////////////////////////////////////////////////////////////////////
		//

		private Builder() {
			super();
		}

		/**
		 * Only references are copied; the fields are immutable collections and optionals, so
		 * builder and source can share them.
		 */
		private Builder(final RegionPageOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");

			this.pageVisible = source.pageVisible;
			this.regionsVisible = source.regionsVisible;
			this.regionDescription = source.regionDescription;
			this.regionHosts = source.regionHosts;
			this.description = source.description;
			this.regionSelected = source.regionSelected;
		}

		//
		///
		/////////////////////////////////////////////////////////////////////////////
		/// Methods
		/////////////////////////////////////////////////////////////////////////////
		//

		/**
		 * @return the {@link #pageVisible}
		 */
		public boolean isPageVisible() {
			return pageVisible;
		}

		/**
		 * @param pageVisible the {@link #pageVisible} to set
		 * 
		 * @return this Builder
		 */
		public Builder setPageVisible(final boolean pageVisible) {
			PbArguments.checkNotNull(pageVisible, "pageVisible");

			this.pageVisible = pageVisible;

			return this;
		}

		/**
		 * @return the {@link #regionsVisible}
		 */
		public ImmutableSet<Region> getRegionsVisible() {
			return regionsVisible;
		}

		/**
		 * @param regionsVisible the {@link #regionsVisible} to set
		 * 
		 * @return this Builder
		 */
		public Builder setRegionsVisible(final ImmutableSet<Region> regionsVisible) {
			PbArguments.checkNotNull(regionsVisible, "regionsVisible");

			this.regionsVisible = regionsVisible;

			return this;
		}

		/**
		 * @return the {@link #regionDescription}
		 */
		public ImmutableMap<Region, String> getRegionDescription() {
			return regionDescription;
		}

		/**
		 * @param regionDescription the {@link #regionDescription} to set
		 * 
		 * @return this Builder
		 */
		public Builder setRegionDescription(final ImmutableMap<Region, String> regionDescription) {
			PbArguments.checkNotNull(regionDescription, "regionDescription");

			this.regionDescription = regionDescription;

			return this;
		}

		/**
		 * @return the {@link #regionHosts}
		 */
		public ImmutableMap<Region, SipsnIri> getRegionHosts() {
			return regionHosts;
		}

		/**
		 * @param regionHosts the {@link #regionHosts} to set
		 * 
		 * @return this Builder
		 */
		public Builder setRegionHosts(final ImmutableMap<Region, SipsnIri> regionHosts) {
			PbArguments.checkNotNull(regionHosts, "regionHosts");

			this.regionHosts = regionHosts;

			return this;
		}

		/**
		 * @return the {@link #description}
		 */
		public PbOptional<String> getDescription() {
			return description;
		}

		/**
		 * @param description the {@link #description} to set
		 * 
		 * @return this Builder
		 */
		public Builder setDescription(final PbOptional<String> description) {
			PbArguments.checkNotNull(description, "description");

			this.description = description;

			return this;
		}

		/**
		 * @param description the {@link #description} to set
		 * 
		 * @return this Builder
		 */
		public Builder setDescription(final String description) {
			// Wraps the text in a present optional; to clear the description, pass an empty
			// PbOptional to the other overload.
			return setDescription(PbOptional.of(description));
		}

		/**
		 * @return the {@link #regionSelected}
		 */
		public PbOptional<Region> getRegionSelected() {
			return regionSelected;
		}

		/**
		 * @param regionSelected the {@link #regionSelected} to set
		 * 
		 * @return this Builder
		 */
		public Builder setRegionSelected(final PbOptional<Region> regionSelected) {
			PbArguments.checkNotNull(regionSelected, "regionSelected");

			this.regionSelected = regionSelected;

			return this;
		}

		/**
		 * @param regionSelected the {@link #regionSelected} to set
		 * 
		 * @return this Builder
		 */
		public Builder setRegionSelected(final Region regionSelected) {
			return setRegionSelected(PbOptional.of(regionSelected));
		}

		//
		///
		///// Build
		//

		public RegionPageOptions build() {
			// Each call creates a new instance, so a builder can keep being changed and built
			// again without touching earlier results.
			return new RegionPageOptions(this);
		}

		//
		///
		///// Utility Methods
		//

		public PbStore store() {
			return build().store();
		}

		//
		///
		///// Object Contract Methods
		//

		@Override
		public int hashCode() {
			// Hashing and equality go through a freshly built instance, so two builders holding
			// equal values are equal, and a builder's hash changes whenever a setter changes a
			// field.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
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
}
