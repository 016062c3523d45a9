/*
 * Holds immutable options for a pump's two flows: a required master-to-slave flow options value,
 * an optional slave-to-master one, and a store of entries this class does not read.
 * Builder.restore splits an incoming PbStore into the known flow sub-stores and everything else.
 * The store method writes the known parts first and then merges the unread entries back in, so
 * entries survive a restore followed by a store. Instances are made only through Builder, whose
 * field values the constructor takes as they are. The newBuilder method seeds a builder from an
 * existing instance, and the hash code is computed lazily and cached.
 */
package de.galberex.xzwo.media.pump;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A pump's options.
 */
public final class MediaPumpOptions {
	/**
	 * Built from a fresh builder, so it holds the default master-slave flow options, an empty
	 * slave-master optional and an empty unknown store.
	 */
	private static final MediaPumpOptions DEFAULT_INSTANCE = new MediaPumpOptions(Builder.newInstance());
	
	public static MediaPumpOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static MediaPumpOptions restore(
		PbStore store
		)
	{
		return Builder.restore(store).build();
	}
	
	private final MediaPumpFlowOptions masterSlaveFlowOptions;
	private final PbOptional<MediaPumpFlowOptions> slaveMasterFlowOptions;
	private final PbStore unknownOptions;
	/**
	 * Cached hash code, where zero means it has not been computed yet; only hashCode fills it in.
	 */
	private int hash;
	
	private MediaPumpOptions(
		Builder builder
		)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		masterSlaveFlowOptions = builder.masterSlaveFlowOptions;
		slaveMasterFlowOptions = builder.slaveMasterFlowOptions;
		unknownOptions = builder.unknownOptions;
	}
	
	/**
	 * Returns the master to slave flow's options.
	 * @return the flow's options.
	 */
	public MediaPumpFlowOptions getMasterSlaveFlowOptions() {
		return masterSlaveFlowOptions;
	}
	
	/**
	 * Returns the slave to master flow's options.
	 * @return the flow's options if set;
	 *         otherwise an empty optional.
	 */
	public PbOptional<MediaPumpFlowOptions> getSlaveMasterFlowOptions() {
		return slaveMasterFlowOptions;
	}
	
	public PbStore getUnknownOptions() {
		return unknownOptions;
	}
	
	public PbStore store(
		boolean includeDefaults
		)
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The master-slave flow is written on every call because the field always holds a value;
		// includeDefaults is passed down to the flow's own store method.
		storeBuilder.setStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress(), masterSlaveFlowOptions.store(includeDefaults));
		
		// An empty optional writes nothing, so a restore of the result leaves the slave-master
		// optional empty again.
		if (slaveMasterFlowOptions.isPresent()) {
			storeBuilder.setStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress(), slaveMasterFlowOptions.get().store(includeDefaults));
		}
		
		// Unread entries are merged in after the known sub-stores are set, which includes any
		// unread entries that restore kept under a flow's address.
		storeBuilder.merge(unknownOptions, true);
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// If the computed value is zero it stays uncached, and every later call recomputes it.
		int result = hash;
		
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + masterSlaveFlowOptions.hashCode();
			result = prime * result + slaveMasterFlowOptions.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		
		return result;
	}

	@Override
	public boolean equals(
		Object obj
		)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof MediaPumpOptions))
			return false;
		
		MediaPumpOptions other = (MediaPumpOptions)obj;
		
		// Two cached hashes that differ prove the objects unequal without comparing fields. A zero
		// on either side means that hash was not computed yet, so the shortcut is skipped.
		if (
			(hash != 0)
				&&
			(other.hash != 0)
				&&
			(hash != other.hash)
			)
		{
			return false;
		}
		
		if (!masterSlaveFlowOptions.equals(other.masterSlaveFlowOptions))
			return false;
		
		if (!slaveMasterFlowOptions.equals(other.slaveMasterFlowOptions))
			return false;
		
		if (!unknownOptions.equals(other.unknownOptions))
			return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		// Uses store(false), so the text shows the stored form without defaults included.
		return store(false).toString();
	}
	
	/** Builder of a pump's options. */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(
			MediaPumpOptions source
			)
		{
			return new Builder(source);
		}
		
		public static Builder restore(
			PbStore store
			)
		{
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			// Starts from a copy of the whole input and then deletes every known address, leaving
			// only entries this class does not read.
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			
			// Values declares no constants, so this loop deletes nothing.
			for (Values value : Values.values()) {
				unknownOptionsBuilder.delValue(value.getAddress());
			}
			
			for (Stores storeToMove : Stores.values()) {
				unknownOptionsBuilder.delStore(storeToMove.getAddress());
			}
			
			PbOptional<PbStore> masterSlaveFlowOptionsStore = store.getStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress());
			
			// A missing master-slave store leaves the builder's default flow options in place.
			if (masterSlaveFlowOptionsStore.isPresent()) {
				builder.setMasterSlaveFlowOptions(MediaPumpFlowOptions.restore(masterSlaveFlowOptionsStore.get()));
				
				// The flow's own unread entries are kept under the flow's address in this class's
				// unknown store, so store can write them back. An empty result is skipped, so no
				// empty sub-store is added.
				PbStore masterSlaveFlowOptionsUnknownOptionsStore = MediaPumpFlowOptions.restoreUnknownOptions(masterSlaveFlowOptionsStore.get());
				
				if (!masterSlaveFlowOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.MASTER_SLAVE_FLOW_OPTIONS.getAddress(), masterSlaveFlowOptionsUnknownOptionsStore);
				}
			}
			
			PbOptional<PbStore> slaveMasterFlowOptionsStore = store.getStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress());
			
			// A missing slave-master store leaves the optional empty, as set by the builder's
			// constructor.
			if (slaveMasterFlowOptionsStore.isPresent()) {
				builder.setSlaveMasterFlowOptions(MediaPumpFlowOptions.restore(slaveMasterFlowOptionsStore.get()));
				
				PbStore slaveMasterFlowOptionsUnknownOptionsStore = MediaPumpFlowOptions.restoreUnknownOptions(slaveMasterFlowOptionsStore.get());
				
				if (!slaveMasterFlowOptionsUnknownOptionsStore.isEmpty()) {
					unknownOptionsBuilder.setStore(Stores.SLAVE_MASTER_FLOW_OPTIONS.getAddress(), slaveMasterFlowOptionsUnknownOptionsStore);
				}
			}
			
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			
			return builder;
		}
		
		private MediaPumpFlowOptions masterSlaveFlowOptions;
		private PbOptional<MediaPumpFlowOptions> slaveMasterFlowOptions;
		private PbStore unknownOptions;
		
		/**
		 * These defaults are the same values that the default instance holds.
		 */
		private Builder() {
			masterSlaveFlowOptions = MediaPumpFlowOptions.getDefaultInstance();
			slaveMasterFlowOptions = PbOptional.empty();
			unknownOptions = PbStore.getEmptyInstance();
		}
		
		private Builder(
			MediaPumpOptions source
			)
		{
			PbArguments.checkNotNull(source, "source");
			
			masterSlaveFlowOptions = source.masterSlaveFlowOptions;
			slaveMasterFlowOptions = source.slaveMasterFlowOptions;
			unknownOptions = source.unknownOptions;
		}
		
		/**
		 * Returns the master to slave flow's options.
		 * @return the flow's options.
		 */
		public MediaPumpFlowOptions getMasterSlaveFlowOptions() {
			return masterSlaveFlowOptions;
		}
		
		/**
		 * Sets the master to slave flow's options.
		 * @param masterSlaveFlowOptions the options to set.
		 * @return this builder.
		 */
		public Builder setMasterSlaveFlowOptions(
			MediaPumpFlowOptions masterSlaveFlowOptions
			)
		{
			PbArguments.checkNotNull(masterSlaveFlowOptions, "masterSlaveFlowOptions");
			
			this.masterSlaveFlowOptions = masterSlaveFlowOptions;
			
			return this;
		}
		
		/**
		 * Returns the slave to master flow's options.
		 * @return the flow's options if set;
		 *         otherwise an empty optional.
		 */
		public PbOptional<MediaPumpFlowOptions> getSlaveMasterFlowOptions() {
			return slaveMasterFlowOptions;
		}
		
		/**
		 * Sets the slave to master flow's options.
		 * @param slaveMasterFlowOptions the flow's options or an
		 *                               empty optional.
		 * @return this builder.
		 */
		public Builder setSlaveMasterFlowOptions(
			PbOptional<MediaPumpFlowOptions> slaveMasterFlowOptions
			)
		{
			PbArguments.checkNotNull(slaveMasterFlowOptions, "slaveMasterFlowOptions");
			
			this.slaveMasterFlowOptions = slaveMasterFlowOptions;
			
			return this;
		}
		
		/**
		 * Sets the slave to master flow's options.
		 * @param slaveMasterFlowOptions the flow's options.
		 * @return this builder.
		 */
		public Builder setSlaveMasterFlowOptions(
			MediaPumpFlowOptions slaveMasterFlowOptions
			)
		{
			// Wraps the value in a present optional and hands it to the overload that takes an
			// optional.
			return setSlaveMasterFlowOptions(PbOptional.of(slaveMasterFlowOptions));
		}
		
		public PbStore getUnknownOptions() {
			return unknownOptions;
		}
		
		public Builder setUnknownOptions(
			PbStore unknownOptions
			)
		{
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			
			this.unknownOptions = unknownOptions;
			
			return this;
		}
		
		public MediaPumpOptions build() {
			return new MediaPumpOptions(this);
		}
		
		public PbStore store(
			boolean includeDefaults
			)
		{
			// Builds a new instance on each call, so the output reflects the setters called so
			// far.
			return build().store(includeDefaults);
		}
		
		@Override
		public int hashCode() {
			// Hashing and equality go through build, so two builders are equal exactly when they
			// would build equal options, and the results change as setters are called.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(
			Object obj
			)
		{
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			
			Builder other = (Builder)obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Lists plain values read directly from the store; with no constants, restore has no top-level
	 * values to strip.
	 */
	private static enum Values implements PbStoreField {
		;
		
		private final PbStoreAddress address;
		
		private Values(
			String address
			)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Addresses of the two flow sub-stores, used by both store and restore. Restore deletes each
	 * one from its copy of the input, so neither appears among the unread entries.
	 */
	private static enum Stores implements PbStoreField {
		MASTER_SLAVE_FLOW_OPTIONS("masterSlaveFlowOptions"),
		SLAVE_MASTER_FLOW_OPTIONS("slaveMasterFlowOptions");
		
		private final PbStoreAddress address;
		
		private Stores(
			String address
			)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
