/*
 * Immutable load-balancing connection description holding an optional record-name id, display
 * name, flag set and target list, built by a mutable Builder and converted to and from a PbStore.
 * The constructor passes LOAD_BALANCING to the superclass, and store writes that type first, then
 * each present scalar field as a value and the flag set and target list as nested stores produced
 * by their own store methods. Builder.restore reads the scalar keys and hands any nested store to
 * AnfeIpcxSiplbFlagSet.restore or AnfeIpcxSiplbTargetList.restore, leaving a field empty when its
 * key is absent. hashCode caches its result, and the Builder compares, hashes and prints by
 * building an instance.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSipLoadBalancingOptions extends AnfeIpcxTransportConnection implements PbToStoreConvertible {
	public final static AnfeIpcxSipLoadBalancingOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public final static AnfeIpcxSipLoadBalancingOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * All four fields empty, so its store holds only the type key.
	 */
	private final static AnfeIpcxSipLoadBalancingOptions DEFAULT_INSTANCE = new AnfeIpcxSipLoadBalancingOptions(Builder.newInstance());
			
	/**
	 * Keys for plain string values; TYPE is written by store but never read by Builder.restore,
	 * since the constructor fixes the type whatever the store holds.
	 */
	private enum Values implements PbStoreField {
		TYPE("type"),
		ID("id"),
		DISPLAY_NAME("displayName");
		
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
	 * Keys for nested stores, set with setStore and read with getStore rather than as string
	 * values.
	 */
	private enum Stores implements PbStoreField {
		PROPERTIES("properties"),
		TARGETS("targets");
		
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
	
	private final PbOptional<CsObjectRecordName> id;
	private final PbOptional<String> displayName;
	
	private final PbOptional<AnfeIpcxSiplbFlagSet> properties;
	private final PbOptional<AnfeIpcxSiplbTargetList> targets;
	
	/**
	 * Filled lazily by hashCode; 0 means not computed yet.
	 */
	private int hash;
	
	public AnfeIpcxSipLoadBalancingOptions(final Builder builder) {
		// The type is fixed here and not taken from the builder, so every instance, including one
		// restored from a store, gets LOAD_BALANCING.
		super(AnfeIpcxTransportConnectionType.LOAD_BALANCING);
		
		PbArguments.checkNotNull(builder, "builder");
		
		id = builder.id;
		displayName = builder.displayName;
		properties = builder.properties;
		targets = builder.targets;
	}
	
	@Override
	public PbOptional<CsObjectRecordName> getId() {
		return id;
	}
	
	@Override
	public PbOptional<String> getDisplayName() {
		return displayName;
	}
	
	public PbOptional<AnfeIpcxSiplbFlagSet> getProperties() {
		return properties;
	}
	
	public PbOptional<AnfeIpcxSiplbTargetList> getTargets() {
		return targets;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Written on every call, unlike the optional fields, so even the default instance produces
		// a non-empty store.
		storeBuilder.setValue(AnfeIpcxSipLoadBalancingOptions.Values.TYPE.getAddress(), type.toString());
		
		if (id.isPresent()) {
			storeBuilder.setValue(AnfeIpcxSipLoadBalancingOptions.Values.ID.getAddress(), id.get().toString());
		}
		
		if (displayName.isPresent()) {
			storeBuilder.setValue(AnfeIpcxSipLoadBalancingOptions.Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		
		if (properties.isPresent()) {
			// The flag set is stored as a whole sub-store under the properties key;
			// Builder.restore turns that sub-store back into a flag set.
			storeBuilder.setStore(Stores.PROPERTIES.getAddress(), properties.get().store());
		}
		
		if (targets.isPresent()) {
			storeBuilder.setStore(Stores.TARGETS.getAddress(), targets.get().store());
		}
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		// The type is left out of the hash and of equals; it is the same for every instance, so it
		// could not tell two instances apart.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + id.hashCode();
			result = prime * result + displayName.hashCode();
			result = prime * result + properties.hashCode();
			result = prime * result + targets.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof AnfeIpcxSipLoadBalancingOptions)) {
			return false;
		}
		
		final AnfeIpcxSipLoadBalancingOptions other = (AnfeIpcxSipLoadBalancingOptions)obj;
		
		// Both cached hashes set and different means the fields differ, so the comparisons below
		// are skipped; otherwise all four fields are compared.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!id.equals(other.id)) {
			return false;
		}

		if (!displayName.equals(other.displayName)) {
			return false;
		}
		
		if (!properties.equals(other.properties)) {
			return false;
		}
		
		if (!targets.equals(other.targets)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	public final static class Builder {
		public final static Builder newInstance() {
			return new Builder();
		}
		
		public final static Builder copyOf(final AnfeIpcxSipLoadBalancingOptions source) {
			return new Builder(source);
		}
		
		public final static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			// An absent id key, or text that fromString does not turn into a record name, leaves
			// the id empty.
			final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(AnfeIpcxSipLoadBalancingOptions.Values.ID.getAddress()));
			
			if (id.isPresent()) {
				builder.setId(id.get());
			}
			
			final PbOptional<String> displayName = store.getValue(AnfeIpcxSipLoadBalancingOptions.Values.DISPLAY_NAME.getAddress());
			
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			
			// Only a nested store under this key counts; getStore reads the sub-store that store
			// wrote with setStore.
			final PbOptional<PbStore> propertiesStore = store.getStore(Stores.PROPERTIES.getAddress());
			
			if (propertiesStore.isPresent()) {
				// The nested store is restored into a flag set before being set, so the builder
				// holds a value object, not the raw store.
				builder.setProperties(AnfeIpcxSiplbFlagSet.restore(propertiesStore.get()));
			}
			
			final PbOptional<PbStore> targetsStore = store.getStore(Stores.TARGETS.getAddress());
			
			if (targetsStore.isPresent()) {
				builder.setTargets(AnfeIpcxSiplbTargetList.restore(targetsStore.get()));
			}
			
			return builder;
		}
		
		private PbOptional<CsObjectRecordName> id;
		private PbOptional<String> displayName;
		
		private PbOptional<AnfeIpcxSiplbFlagSet> properties;
		private PbOptional<AnfeIpcxSiplbTargetList> targets;
		
		private Builder() {
			id = PbOptional.empty();
			displayName = PbOptional.empty();
			
			properties = PbOptional.empty();
			targets = PbOptional.empty();
		}
	
		/**
		 * The source's fields are final, so sharing its optional references lets setters on this
		 * builder leave the source unchanged.
		 */
		private Builder(final AnfeIpcxSipLoadBalancingOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			id = source.id;
			displayName = source.displayName;
			
			properties = source.properties;
			targets = source.targets;
		}
	
		public PbOptional<CsObjectRecordName> getId() {
			return id;
		}
	
		public Builder setId(final PbOptional<CsObjectRecordName> id) {
			PbArguments.checkNotNull(id, "id");
			
			this.id = id;
			
			return this;
		}

		public Builder setId(final CsObjectRecordName id) {
			return setId(PbOptional.of(id));
		}

		public PbOptional<String> getDisplayName() {
			return displayName;
		}
	
		public Builder setDisplayName(final PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			
			this.displayName = displayName;
			
			return this;
		}

		public Builder setDisplayName(final String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		public PbOptional<AnfeIpcxSiplbFlagSet> getProperties() {
			return properties;
		}
	
		/**
		 * Accepts an optional so the flag set can be cleared again by passing an empty optional.
		 */
		public Builder setProperties(final PbOptional<AnfeIpcxSiplbFlagSet> properties) {
			PbArguments.checkNotNull(properties, "properties");
			
			this.properties = properties;
			
			return this;
		}
		
		public Builder setProperties(final AnfeIpcxSiplbFlagSet properties) {
			return setProperties(PbOptional.of(properties));
		}
		
		public PbOptional<AnfeIpcxSiplbTargetList> getTargets() {
			return targets;
		}
	
		public Builder setTargets(final PbOptional<AnfeIpcxSiplbTargetList> targets) {
			PbArguments.checkNotNull(targets, "targets");
			
			this.targets = targets;
			
			return this;
		}
		
		public Builder setTargets(final AnfeIpcxSiplbTargetList targets) {
			return setTargets(PbOptional.of(targets));
		}
		
		/**
		 * Each call makes a new instance through the constructor, which sets the type again, so
		 * the builder carries no type of its own.
		 */
		public AnfeIpcxSipLoadBalancingOptions build() {
			return new AnfeIpcxSipLoadBalancingOptions(this);
		}
		
		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}
		
		@Override
		public int hashCode() {
			// Hashes a freshly built instance, so nothing is cached and the result follows the
			// builder's current fields.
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
			
			final Builder other = (Builder)obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
