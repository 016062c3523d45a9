package de.galberex.xzwo.maint;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameSet;

/**
 * The configuration of an {@link de.galberex.xzwo.in.InStack IN stack}.
 */
public final class MaintInStackConfig
{


	/**
	 * Returns the default instance.
	 */
	public static MaintInStackConfig getDefaultInstance()
	{

		// Shared by every caller and built from an untouched builder, so it holds no address and
		// an empty domain name set.
		return DEFAULT_INSTANCE;

	}//getDefaultInstance


	/**
	 * Restores the instance from the specified store.
	 *
	 * @param store The store previously produced by
	 *              {@link #store() store()}.
	 */
	public static MaintInStackConfig restore(final PbStore store)
	{

		// Fields missing from the store keep the builder defaults, so an empty store restores to a
		// value equal to the default instance.
		return Builder.restore(store).build();

	}//restore


	/**
	 * Creates a new instance of {@link MaintInStackConfig
	 * MaintInStackConfig}.
	 *
	 * @param builder Builder containing the instance's values.
	 */
	private MaintInStackConfig(final Builder builder)
	{

		// The fields are copied by reference. The instance shares the builder's optional and set
		// objects rather than copying them.
		PbArguments.checkNotNull(builder, "builder");

		this.address = builder.address;
		this.domainNames = builder.domainNames;

	}//MaintInStackConfig


	/**
	 * Optional IP address under which the {@link de.galberex.xzwo.in.InStack
	 * IN stack} is reachable.
	 */
	public PbOptional<InAddress> getAddress()
	{

		return this.address;

	}//getAddress


	/**
	 * The domain names associated with the IN stack.
	 */
	public IdnaDomainNameSet getDomainNames()
	{

		return this.domainNames;

	}//getDomainNames


	/**
	 * Stores the instance.
	 */
	public PbStore store()
	{

		// Absent or empty fields are left out of the store entirely. restore() falls back to the
		// same defaults, so the round trip still yields an equal instance.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.address.isPresent()) {
			storeBuilder.setValue(Values.ADDRESS.getAddress(), this.address
					.get());
		}

		// An empty domain name set is never written. A stored empty set and a missing entry
		// therefore restore to the same value.
		if (!this.domainNames.isEmpty()) {
			storeBuilder.setStore(Stores.DOMAIN_NAMES.getAddress(),
					this.domainNames.store());
		}

		return storeBuilder.build();

	}//store


	/**
	 * Returns a new instance of {@link Builder Builder} based upon this
	 * instance.
	 */
	public Builder newBuilder()
	{

		// The new builder starts with this instance's field objects. Setting a field on it
		// replaces the reference and leaves this instance unchanged.
		return Builder.copyOf(this);

	}//newBuilder


	@Override
	public int hashCode()
	{

		// The cached value is 0 until first computed. If the real hash is 0, it is recomputed on
		// every call, which is correct but not cached.
		int result = this.hash;

		if (result == 0) {

			final int prime = 31;

			result = 1;
			result = prime * result + this.address.hashCode();
			result = prime * result + this.domainNames.hashCode();

			// Concurrent callers may each compute and write the same value. The fields are final
			// and an int write is atomic, so no lock is needed.
			this.hash = result;

		}

		return result;

	}//hashCode


	@Override
	public boolean equals(final Object obj)
	{

		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof MaintInStackConfig)) {
			return false;
		}

		final MaintInStackConfig other = (MaintInStackConfig) obj;

		// Hashes are compared only when both sides have cached one, because 0 means not yet
		// computed. Unequal cached hashes prove inequality, while equal ones still need the field
		// checks below.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}
		else if (!this.address.equals(other.address)) {
			return false;
		}
		else if (!this.domainNames.equals(other.domainNames)) {
			return false;
		}

		return true;

	}//equals


	@Override
	public String toString()
	{

		// The text form is the stored form, so absent fields do not appear at all.
		return store().toString();

	}//toString
	
	
	/**
	 * Builder for {@link MaintInStackConfig MaintInStackConfig}.
	 */
	public static final class Builder
	{
		
		/**
		 * Creates a new instance of {@link Builder Builder}.
		 */
		public static Builder newInstance()
		{
			
			return new Builder();
			
		}//newInstance
	
		
		/**
		 * Creates a new instance of {@link Builder Builder} based upon
		 * the specified {@link MaintInStackConfig MaintInStackConfig}'s fields.
		 * 
		 * @param source Instance containing the values to copy.
		 */
		public static Builder copyOf(final MaintInStackConfig source)
		{
			
			return new Builder(source);
			
		}//copyOf
		
		
		/**
		 * Restores a new instance of {@link Builder Builder} from the
		 * store previously produced by {@link MaintInStackConfig#store store()}.
		 * 
		 * @param store The store produced by the 
		 *              {@link MaintInStackConfig#store store()} call.
		 */
		public static Builder restore(final PbStore store)
		{
			
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			// An address value missing from the store is skipped, and the builder keeps its empty
			// default.
			final PbOptional<InAddress> address =
				InAddress.fromString(store.getValue(Values.ADDRESS.getAddress()));
			if (address.isPresent()) {
				builder.setAddress(address);
			}

			final PbOptional<PbStore> domainNamesStore =
				store.getStore(Stores.DOMAIN_NAMES.getAddress());
			// A missing domain names store leaves the empty set default in place, matching
			// store(), which omits an empty set.
			if (domainNamesStore.isPresent()) {
				builder.setDomainNames(IdnaDomainNameSet.restore(domainNamesStore.get()));
			}
			
			return builder;
			
		}//restore
	
		
		/** Optional IP address under which the {@link de.galberex.xzwo.in
		 * .InStack IN stack} is reachable.
		 */
		private PbOptional<InAddress> address = PbOptional.empty();
		
		/** The domain names associated with the IN stack.
		 */
		private IdnaDomainNameSet domainNames =
			IdnaDomainNameSet.getEmptyInstance();


		/**
		 * Creates a new instance of {@link Builder Builder}.
		 */
		private Builder()
		{
			
			super();
			
		}//Builder
		
		
		/**
		 * Creates a new instance of {@link Builder Builder} using
		 * the values from the specified {@link MaintInStackConfig MaintInStackConfig}.
		 * 
		 * @param source Instance containing the values to set.
		 */
		private Builder(final MaintInStackConfig source)
		{
			
			super();
			
			PbArguments.checkNotNull(source, "source");
			
			// This shares the source's field objects. No copy is made.
			this.address = source.address;
			this.domainNames = source.domainNames;
			
		}//Builder
	
	
		/**
		 * Returns the optional {@link InAddress InAddress}.
		 *
		 * @see MaintInStackConfig#getAddress
		 */
		public PbOptional<InAddress> getAddress()
		{
	
			return this.address;
			
		}//getAddress
	
	
		/**
		 * Sets whether an {@link InAddress InAddress} is present.
		 * 
		 * @param address New address tracking whether a value is present.
		 * 
		 * @see #getAddress
		 */
		public Builder setAddress(final PbOptional<InAddress> address)
		{
	
			PbArguments.checkNotNull(address, "address");
			
			// An empty optional is accepted and clears the address, so this overload is also the
			// way to unset it.
			this.address = address;			
			
			return this;
			
		}//setAddress


		/**
		 * Sets an {@link InAddress InAddress}.
		 * 
		 * @param address New address.
		 * 
		 * @see #getAddress
		 */
		public Builder setAddress(final InAddress address)
		{
	
			return setAddress(PbOptional.of(address));
			
		}//setAddress
	
	
		/**
		 * Sets an {@link InAddress InAddress} from its string representation.
		 * 
		 * @param address String representation of the address.
		 * 
		 * @see #getAddress
		 */
		public Builder setAddress(final String address)
		{
	
			// Parsing is done by InAddress.newInstance. Any rejection of a malformed string
			// happens there, before the builder is changed.
			return setAddress(InAddress.newInstance(address));
			
		}//setAddress
		
		
		/**
		 * Returns the domain name set.
		 *
		 * @see MaintInStackConfig#getDomainNames
		 */
		public IdnaDomainNameSet getDomainNames()
		{
	
			return this.domainNames;
			
		}//getDomainNames
	
	
		/**
		 * Sets the {@link #getDomainNames domain name set}.
		 * 
		 * @param domainNames New domain name set.
		 * 
		 * @see #getDomainNames
		 */
		public Builder setDomainNames(final IdnaDomainNameSet domainNames)
		{
	
			PbArguments.checkNotNull(domainNames, "domainNames");
			
			// Passing the empty set here produces the same stored form as never setting it.
			this.domainNames = domainNames;			
			
			return this;
			
		}//setDomainNames
	
	
		/**
		 * Builds an instance of {@link MaintInStackConfig MaintInStackConfig} 
		 * from this builder's values.
		 * 
		 * @see MaintInStackConfig#MaintInStackConfig
		 */
		public MaintInStackConfig build()
		{
			
			return new MaintInStackConfig(this);
			
		}//build
	
	
		/**
		 * Stores this builder's values.
		 */
		public PbStore store()
		{

			// Each call builds a throwaway instance, so nothing is cached between calls.
			return build().store();
			
		}//store
		
		
		@Override
		public int hashCode()
		{
			
			// A fresh instance is built on every call, so this hash is never cached. A builder
			// changed after being put into a hash-based collection will no longer be found there.
			return build().hashCode();

		}//hashCode
	
		
		@Override
		public boolean equals(final Object obj)
		{
			
			if (this == obj) {
				return true;
			}
			else if (!(obj instanceof Builder)) {
				return false;
			}
			
			final Builder other = (Builder) obj;
			
			// Two builders are equal when they would build equal instances, regardless of how
			// their fields were set.
			return build().equals(other.build());
			
		}//equals
		
		
		@Override
		public String toString()
		{
			
			return build().toString();
			
		}//toString
	
	}//Builder


	/**
	 * This runs during class initialization. It depends only on Builder defaults and the
	 * constructor, not on Values or Stores, which are declared later.
	 */
	private static final MaintInStackConfig DEFAULT_INSTANCE =
		new MaintInStackConfig(Builder.newInstance());

	
	/** Optional IP address under which the {@link de.galberex.xzwo.in
	 * .InStack IN stack} is reachable.
	 */
	private final PbOptional<InAddress> address;
	
	/** The domain names associated with the IN stack.
	 */
	private final IdnaDomainNameSet domainNames;
	
	
	/** Memorized hash code; 0 (zero) means it has not been computed yet.
	 */
	private int hash;


	/**
	 * Declares all store values this class has.
	 */
	private static enum Values
		implements PbStoreField
	{
		
		/** Defines the store field "address". */
		ADDRESS("address");


		/**
		 * Creates a new instance of 
		 * {@link Values MaintInStackConfig.Values}.
		 * 
		 * @param address Name of the store value as it appears in the
		 *                store itself.
		 */
		private Values(final String address)
		{

			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);

		}//Values
		
		
		@Override
		public PbStoreAddress getAddress()
		{
			
			return this.address;
			
		}//getAddress


		private final PbStoreAddress address;

	}//Values


	/**
	 * Declares all store stores this class has.
	 */
	private static enum Stores
		implements PbStoreField
	{
		
		/** Defines the store field "domainNames". */
		DOMAIN_NAMES("domainNames");


		/**
		 * Creates a new instance of 
		 * {@link Stores MaintInStackConfig.Stores}.
		 * 
		 * @param address Name of the store value as it appears in the
		 *                store itself.
		 */
		private Stores(final String address)
		{

			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);

		}//Stores
		
		
		@Override
		public PbStoreAddress getAddress()
		{
			
			return this.address;
			
		}//getAddress


		private final PbStoreAddress address;

	}//Stores


}//MaintInStackConfig
