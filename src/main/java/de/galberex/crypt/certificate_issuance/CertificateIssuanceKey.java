/*
 * Abstract base for keys that identify certificate issuances, each tagged with a type string.
 * Restoring reads that type from a store and dispatches to a factory held in a static, concurrent
 * registry keyed by type. Subclasses add their own data and build their hash, equality, ordering
 * and store output on the protected helpers, which cover only the type. Builders delegate store,
 * hash, equality and text to a freshly built key.
 */
package de.galberex.crypt.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.util.concurrent.ConcurrentHashMap;

public abstract class CertificateIssuanceKey implements Comparable<CertificateIssuanceKey>, PbToStoreConvertible {
	
	/**
	 * This function registers restore factories for building functionality instances from a store.
	 * The factory must be able to build an instance with full functionality.
	 * 
	 */
	public static <T extends Builder> void registerRestoreFactory(String type, PbRestoreThrowableFactory<T> restoreFactory) {
		
		PbArguments.checkNotNull(type, "type");
		PbArguments.checkNotNull(restoreFactory, "restoreFactory");
		
		// A second registration for the same type replaces the earlier factory.
		restoreFactories.put(type, restoreFactory);
	}

	/**
	 * This function removes restore factories from the registry.
	 * 
	 */
	public static <T extends Builder> void deregisterRestoreFactory(String type) {
		
		PbArguments.checkNotNull(type, "type");
		
		// Removing a type that was never registered does nothing. After removal, restoring that
		// type fails in Builder.restore.
		restoreFactories.remove(type);
	}
	
	/**
	 * The known restore factories
	 */
	private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>> restoreFactories = new ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends Builder>>();
	
	/**
	 * Names the single store field this base writes, the type, with its address created once per
	 * constant.
	 */
	private static enum Values implements PbStoreField {
		
		TYPE("type");
		
		private final PbStoreAddress address;
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
	
	/**
	 * Restores a builder through the registered factory, then builds the key from it.
	 */
	public static CertificateIssuanceKey restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
	{
		return Builder.restore(store, options).build();
	}

	/**
	 * Holds no data itself; only checks that a builder was supplied.
	 */
	protected CertificateIssuanceKey(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
	}
	
	// ############################################################
	// ######################### Getters ##########################
	// ############################################################
	
	/**
	 * This function provides the type of the object.
	 * It is the same as the one given when registering the restore factory
	 * 
	 * @return the type
	 */
	public abstract String getType();
	
	// ############################################################
	// ######################### Stuff ############################
	// ############################################################

	@Override
	public abstract PbStore store(PbStoreOptions options);
	
	/**
	 * This function creates a new builder of this functionality.
	 * The new builder is initialized with the same data as the current instance.
	 * 
	 * @return A new builder
	 */
	public abstract Builder newBuilder();

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);
	
	@Override
	public abstract String toString();

	/**
	 * Writes the type under the "type" address, the same address Builder.restore reads to pick the
	 * factory.
	 */
	protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options)
	{
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		
		storeBuilder.setValue(Values.TYPE.getAddress(), getType());
	}
	
	/**
	 * Folds the type's hash into a running result. With prime 31 and result 1 it returns 31 +
	 * type.hashCode(), which the subclass then extends with its own fields.
	 */
	protected int hashCodeImpl(int prime, int result)
	{
		result = prime * result + getType().hashCode();
		
		return result;
	}

	/**
	 * Compares only the type; equal types return true, so subclasses must check their own fields
	 * as well.
	 */
	protected boolean equalsImpl(CertificateIssuanceKey other)
	{
		PbArguments.checkNotNull(other, "other");

		if(!getType().equals(other.getType())) return false;
		
		return true;
	}
	
	/**
	 * Orders by type alone through PbObjects.compare; keys of equal type compare as 0 here,
	 * leaving further ordering to the subclass.
	 */
	protected int compareImpl(CertificateIssuanceKey other)
	{
		return PbObjects.compare(getType(), other.getType());
	}

	public static abstract class Builder implements PbToStoreConvertible {
		
		/**
		 * A store with a type that has no registered factory fails with the same missing-address
		 * error for the type field as a store that lacks the type.
		 */
		public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			
			String type = restoreTypeImpl(store);
			
			PbRestoreThrowableFactory<? extends Builder> restoreFactory = restoreFactories.get(type);
			
			if(restoreFactory == null)
			{
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}
			
			return restoreFactory.restore(store, options);
		}
		
		/**
		 * Only validates its arguments; it holds no base fields to restore.
		 */
		protected static void restoreImpl(Builder builder, PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");
		}
		
		private static String restoreTypeImpl(PbStore store) throws PbRestorationException
		{
			PbOptional<String> type = store.getValue(Values.TYPE.getAddress());
			
			if(!type.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
			}
			
			return type.get();
		}

		protected Builder() {
			
		}

		protected Builder(CertificateIssuanceKey source) {
				
			PbArguments.checkNotNull(source, "source");
		}

		public abstract String getType();
		
		
		public abstract CertificateIssuanceKey build();

		@Override
		public final PbStore store(PbStoreOptions options) {
			
			// store, hashCode, equals and toString each build a new key per call. Two distinct
			// builders holding the same data are therefore equal and hash alike.
			return build().store(options);
		}
		
		@Override
		public final int hashCode() {
		
			return build().hashCode();
		}
		
		@Override
		public final boolean equals(Object obj) {
			
			if (this == obj) return true;
			
			if (!(obj instanceof Builder))
			{
				return false;
			}
			
			Builder other = (Builder) obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public final String toString() {
			
			return build().toString();
		}
	}
}
