package de.galberex.ipcx.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Class of parameter data which will be sent in the register / deregister calls.
 */
public final class IpcxClientValueEventSessionParams implements PbToStoreConvertible {
	
	/**
	 * Holds two empty stores, the defaults in the Builder.
	 */
	private static final IpcxClientValueEventSessionParams DEFAULT_INSTANCE = new IpcxClientValueEventSessionParams(Builder.newInstance());
	
	public static IpcxClientValueEventSessionParams getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores an {@link IpcxClientValueEventSessionParams} object from a {@link PbStore}.
	 * 
	 * @param store Must be retrieved from an {@link IpcxClientValueEventSessionParams#store(PbStoreOptions)} call. Must not be
	 *            <tt>null</tt>.
	 * @param restoreOptions Restore options.
	 */
	public static IpcxClientValueEventSessionParams restore(PbStore store, PbRestoreOptions restoreOptions) {
		// Addresses missing from the store keep the builder defaults, the empty store, so a
		// partial store still restores.
		return Builder.restore(store, restoreOptions).build();
	}
	
	//
	// Immutable state part
	//
	
	private final PbStore registerParams;
	/**
	 * Both fields are never null: the builder defaults them to empty stores and rejects null in
	 * its setters.
	 */
	private final PbStore deregisterParams;
	
	//
	// Derived state part
	//
	
	/**
	 * Lazy initialized.
	 */
	private int hash;
	
	private IpcxClientValueEventSessionParams(Builder builder) {
		PbArguments
			.checkNotNull(builder, "builder");
		
		registerParams = builder.registerParams;
		deregisterParams = builder.deregisterParams;
	}
	
	/**
	 * Returns the register function parameters.
	 * <p>
	 * Never returns <tt>null</tt>.
	 */
	public PbStore getRegisterParams() {
		return registerParams;
	}
	
	/**
	 * Returns the deregister function parameters.
	 * <p>
	 * Never returns <tt>null</tt>.
	 */
	public PbStore getDeregisterParams() {
		return deregisterParams;
	}
	
	//	Overrides de.galberex.pb.PbToStoreConvertible
	
	@Override
	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setStore(Stores.REGISTER_PARAMS.getAddress(), registerParams);
		storeBuilder.setStore(Stores.DEREGISTER_PARAMS.getAddress(), deregisterParams);
		return storeBuilder.build();
	}
	
	/**
	 * Returns a new builder with the state of <tt>this</tt> object.
	 * 
	 * @see Builder#copyOf(IpcxClientValueEventSessionParams)
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	//	Overrides java.lang.Object
	
	@Override
	public int hashCode() {
		// Zero means "not computed yet". A real hash of 0 is simply recomputed on every call, with
		// the same result.
		int lazyHash = hash;
		if (lazyHash == 0) {
			final int prime = 31;
			lazyHash = 1;
			lazyHash = prime * lazyHash + registerParams.hashCode();
			lazyHash = prime * lazyHash + deregisterParams.hashCode();
			/*
			 * Set update lazy values only at the end so a concurrent call always use a properly lazy value.
			 */
			hash = lazyHash;
		}
		return lazyHash;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IpcxClientValueEventSessionParams)) {
			return false;
		}
		IpcxClientValueEventSessionParams other = (IpcxClientValueEventSessionParams) obj;
		// Takes a shortcut only when both hashes are already cached; a zero means unknown and does
		// not decide anything.
		if ( (hash != 0) && (other.hash != 0) && (hash != other.hash) ) {
			return false;
		}
		
		
		if (!registerParams.equals(other.registerParams)) {
			return false;
		}
		if (!deregisterParams.equals(other.deregisterParams)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	
	
	
	/**
	 * Separate type-safe {@link IpcxClientValueEventSessionParams} object builder.
	 * 
	 * @see IpcxClientValueEventSessionParams
	 */
	public static final class Builder implements PbToStoreConvertible {
		
		/**
		 * Returns a new object with empty state.
		 * 
		 * @see #Builder()
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Returns a new builder with the state of the given <tt>source</tt>.
		 * 
		 * @param source Can not be <tt>null</tt>.
		 */
		public static Builder copyOf(IpcxClientValueEventSessionParams source) {
			return new Builder(source);
		}
		
		/**
		 * Restores a new {@link Builder} object from a {@link PbStore}.
		 * 
		 * @param store Must be retrieved from an {@link IpcxClientValueEventSessionParams#store(PbStoreOptions)} call. Must not be
		 *            <tt>null</tt>.
		 * @param restoreOptions Restore options.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions restoreOptions) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			PbOptional<PbStore> registerParams = store.getStore(Stores.REGISTER_PARAMS.getAddress());
			if (registerParams.isPresent()) {
				builder.setRegisterParams(registerParams.get());
			}
			
			PbOptional<PbStore> deregisterParams = store.getStore(Stores.DEREGISTER_PARAMS.getAddress());
			if (deregisterParams.isPresent()) {
				builder.setDeregisterParams(deregisterParams.get());
			}
			
			return builder;
		}
		
		
		
		
		/**
		 * Defaults to empty stores, so build() never produces null parameters.
		 */
		private PbStore registerParams = PbStore.getEmptyInstance();
		private PbStore deregisterParams = PbStore.getEmptyInstance();
		
		/**
		 * Empty builder.
		 */
		private Builder() {}
		
		/**
		 * Builder filled with data from <tt>source</tt>.
		 */
		private Builder(IpcxClientValueEventSessionParams source) {
			
			PbArguments.checkNotNull(source, "source");
			
			// Copies the references only; PbStore values are shared between the source and the
			// builder.
			registerParams = source.registerParams;
			deregisterParams = source.deregisterParams;
		}
		
		/**
		 * Getter.
		 * <p>
		 * Never returns <tt>null</tt>.
		 */
		public PbStore getRegisterParams() {
			return registerParams;
		}
		
		/**
		 * Setter.
		 * 
		 * @param registerParams Can not be <tt>null</tt>.
		 */
		public Builder setRegisterParams(PbStore registerParams) {
			PbArguments.checkNotNull(registerParams, "registerParams");
			
			this.registerParams = registerParams;
			
			return this;
		}
		
		/**
		 * Getter.
		 * <p>
		 * Never returns <tt>null</tt>.
		 */
		public PbStore getDeregisterParams() {
			return deregisterParams;
		}
		
		/**
		 * Setter.
		 * 
		 * @param deregisterParams Can not be <tt>null</tt>.
		 */
		public Builder setDeregisterParams(PbStore deregisterParams) {
			PbArguments.checkNotNull(deregisterParams, "deregisterParams");
			
			this.deregisterParams = deregisterParams;
			
			return this;
		}
		
		public IpcxClientValueEventSessionParams build() {
			return new IpcxClientValueEventSessionParams(this);
		}
		
		@Override
		public PbStore store(PbStoreOptions options) {
			// Builds a temporary instance on each call, so the store, hashCode, equals and
			// toString results of a builder follow its current state.
			return build().store(options);
		}
		
		@Override
		public int hashCode() {
			// Builders hash by content, so a builder is not a stable key if it is changed after
			// being put into a hashed collection.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof IpcxClientValueEventSessionParams.Builder)) {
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
	
	
	
	
	/**
	 * Enum types for {@link PbStore} mappings.
	 */
	private static enum Stores implements PbStoreField {
		/**
		 * These address strings are the stored format; renaming them breaks restoring stores
		 * written with the old names.
		 */
		REGISTER_PARAMS("registerParams"),
		DEREGISTER_PARAMS("deregisterParams");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
