/*
 * Holds a CAPI domain's configuration: a set of CAPI stack names, an optional IPC server name, and
 * a store of entries this class does not read. Builder.restore splits an incoming store, reading
 * the addresses listed in Values and Stores into typed fields and keeping a copy with those
 * addresses deleted as the unknown options. store() reverses the split by writing the known fields
 * and merging the unknown entries back, so those entries survive a restore followed by a store.
 * The first hashCode call caches its result, and equals uses cached hashes as a quick reject. The
 * Builder answers equals, hashCode and toString by building a fresh options object on every call.
 */
package de.galberex.xzwo.capis.domain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

/**
 * Represents CAPI domain configuration options.
 *
 */
public final class CapisDomainOptions {
	
	/**
	 * Built from an empty builder, so it holds an empty name set, an empty server name and an
	 * empty store.
	 */
	private static final CapisDomainOptions DEFAULT_INSTANCE = new CapisDomainOptions(Builder.newInstance());
	
	public static CapisDomainOptions getDefaultInstance() {
		
		return DEFAULT_INSTANCE;
	}
	
	public static CapisDomainOptions restore(final PbStore store) {
		
		return Builder.restore(store).build();
	}
	
	/**
	 * Zero means the hash has not been computed yet; a hash that really works out to zero is
	 * recomputed on every call.
	 */
	private int hash;
	
	private final CsObjectRecordNameSet capisStackNames;
	
	private final PbOptional<CsObjectRecordName> ipcServerName;
	
	/**
	 * Every entry of a restored store except the addresses named in Values and Stores.
	 */
	private final PbStore unknownOptions;
	
	/**
	 * Values lists plain value addresses and Stores lists nested-store addresses; restore deletes
	 * them from the unknown copy with delValue and delStore, so a new field must go in the enum
	 * that matches its kind.
	 */
	private enum Values
	        implements
	        PbStoreField {
				
				IPC_SERVER_NAME(
				        "ipcServerName");
				
		private final PbStoreAddress address;
		
		private Values(final String address) {
			
			PbArguments.checkNotNull(address,
			        "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			
			return this.address;
		}
	}
	
	private enum Stores
	        implements
	        PbStoreField {
				
				CAPIS_STACK_NAMES(
				        "capisStackNames");
				
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			
			PbArguments.checkNotNull(address,
			        "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			
			return this.address;
		}
	}
	
	private CapisDomainOptions(final Builder builder) {
		
		PbArguments.checkNotNull(builder,
		        "builder");
		
		this.capisStackNames = builder.capisStackNames;
		this.ipcServerName = builder.ipcServerName;
		this.unknownOptions = builder.unknownOptions;
	}
	
	public CsObjectRecordNameSet getCapisStackNames() {
		
		return this.capisStackNames;
	}
	
	public PbOptional<CsObjectRecordName> getIpcServerName() {
		
		return this.ipcServerName;
	}
	
	public PbStore getUnknownOptions() {
		
		return this.unknownOptions;
	}
	
	public PbStore store() {
		
		// Initialize.
		
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Store CAPI stack names.
		if (!this.capisStackNames.isEmpty())
			storeBuilder.setStore(Stores.CAPIS_STACK_NAMES.getAddress(),
			        this.capisStackNames.store());
		
		// Store IPC server name.
		if (this.ipcServerName.isPresent())
			storeBuilder.setValue(Values.IPC_SERVER_NAME.getAddress(),
			        this.ipcServerName.get());
		
		// Store unknown options.
		storeBuilder.merge(this.unknownOptions,
		        true);
		
		// Finished.
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		
		int hash = this.hash;
		
		if (hash == 0) {
			
			// Initialize.
			
			final int prime = 31;
			// The result is 31 × (31 × (31 × 1 + a) + b) + c, where a, b and c are the hashes of
			// the three fields in order.
			hash = 1;
			
			// Delegate.
			
			hash = prime * hash + this.capisStackNames.hashCode();
			hash = prime * hash + this.ipcServerName.hashCode();
			hash = prime * hash + this.unknownOptions.hashCode();
			
			// Finished.
			this.hash = hash;
		}
		
		return hash;
	}
	
	@Override
	public boolean equals(final Object object) {
		
		if (this == object)
			return true;
		
		if (!(object instanceof CapisDomainOptions))
			return false;
		
		final CapisDomainOptions other = (CapisDomainOptions) object;
		
		// Equal objects have equal hashes, so two computed hashes that differ prove inequality
		// without comparing fields; zero means not yet computed, so the check is skipped.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
			return false;
		
		if (!this.capisStackNames.equals(other.capisStackNames))
			return false;
		
		if (!this.ipcServerName.equals(other.ipcServerName))
			return false;
		
		if (!this.unknownOptions.equals(other.unknownOptions))
			return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		
		// The text shows the stored form, so an empty name set and an absent server name do not
		// appear.
		return store().toString();
	}
	
	/**
	 * Builds {@link CapisDomainOptions} instances.
	 *
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			
			return new Builder();
		}
		
		public static Builder copyOf(final CapisDomainOptions source) {
			
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			
			PbArguments.checkNotNull(store,
			        "store");
			
			// Initialize.
			
			final Builder builder = newInstance();
			// Starts from a copy of the whole store; the loops below remove the handled addresses,
			// and what is left becomes the unknown options.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			
			// Remove handled options.
			
			for (final Values field: Values.values())
				unknownOptionsBuilder.delValue(field.getAddress());
			
			for (final Stores field: Stores.values())
				unknownOptionsBuilder.delStore(field.getAddress());
			
			// Restore CAPI stack names.
			final PbOptional<PbStore> capisStackNamesStore = store.getStore(Stores.CAPIS_STACK_NAMES.getAddress());
			
			if (capisStackNamesStore.isPresent())
				builder.setCapisStackNames(CsObjectRecordNameSet.restore(capisStackNamesStore.get()));
			
			// Restore IPC server name.
			final PbOptional<CsObjectRecordName> ipcServerName = CsObjectRecordName.fromString(store.getValue(Values.IPC_SERVER_NAME.getAddress()));
			
			// Only a name that fromString actually yields is set; otherwise the builder keeps its
			// empty default.
			if (ipcServerName.isPresent())
				builder.setIpcServerName(ipcServerName);
			
			// Restore unknown options.
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			
			// Finished.
			return builder;
		}
		
		private CsObjectRecordNameSet capisStackNames;
		
		private PbOptional<CsObjectRecordName> ipcServerName;
		
		private PbStore unknownOptions;
		
		private Builder() {
			
			// These defaults are the same values that the shared default instance holds.
			this.capisStackNames = CsObjectRecordNameSet.getEmptyInstance();
			this.ipcServerName = PbOptional.empty();
			this.unknownOptions = PbStore.getEmptyInstance();
		}
		
		private Builder(final CapisDomainOptions source) {
			
			PbArguments.checkNotNull(source,
			        "source");
			
			// The source's field values are taken over directly, so a built copy equals the source
			// until a setter changes it.
			this.capisStackNames = source.capisStackNames;
			this.ipcServerName = source.ipcServerName;
			this.unknownOptions = source.unknownOptions;
		}
		
		public CsObjectRecordNameSet getCapisStackNames() {
			
			return this.capisStackNames;
		}
		
		public Builder setCapisStackNames(final CsObjectRecordNameSet capisStackNames) {
			
			PbArguments.checkNotNull(capisStackNames,
			        "capisStackNames");
			
			this.capisStackNames = capisStackNames;
			
			return this;
		}
		
		public PbOptional<CsObjectRecordName> getIpcServerName() {
			
			return this.ipcServerName;
		}
		
		public Builder setIpcServerName(final PbOptional<CsObjectRecordName> ipcServerName) {
			
			PbArguments.checkNotNull(ipcServerName,
			        "ipcServerName");
			
			this.ipcServerName = ipcServerName;
			
			return this;
		}
		
		public Builder setIpcServerName(final CsObjectRecordName ipcServerName) {
			
			// Delegate.
			return setIpcServerName(PbOptional.of(ipcServerName));
		}
		
		/**
		 * The string is turned into a record name and wrapped as present, so this overload cannot
		 * clear the server name; pass an empty PbOptional for that.
		 */
		public Builder setIpcServerName(final String ipcServerName) {
			
			// Delegate.
			return setIpcServerName(CsObjectRecordName.newInstance(ipcServerName));
		}
		
		public PbStore getUnknownOptions() {
			
			return this.unknownOptions;
		}
		
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			
			PbArguments.checkNotNull(unknownOptions,
			        "unknownOptions");
			
			this.unknownOptions = unknownOptions;
			
			return this;
		}
		
		public CapisDomainOptions build() {
			
			return new CapisDomainOptions(this);
		}
		
		public PbStore store() {
			
			// Delegate.
			return build().store();
		}
		
		@Override
		public int hashCode() {
			
			// Delegate.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object object) {
			
			if (this == object)
				return true;
			
			if (!(object instanceof Builder))
				return false;
			
			final Builder other = (Builder) object;
			
			// Delegate.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			
			// Delegate.
			return build().toString();
		}
	}
}
