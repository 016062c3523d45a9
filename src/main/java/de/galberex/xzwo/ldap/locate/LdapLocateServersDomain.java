/*
 * Pairs a domain name with its list of server infos as an immutable value. A Builder handles
 * changes, and the PbStore form holds the domain as a value and the list as a nested store.
 * restore is lenient: absent fields keep the Builder defaults of an empty domain and the shared
 * empty list, and malformed server entries are dropped by the list restore. Builder equality,
 * hashing and text each build a fresh instance and delegate to it.
 */
package de.galberex.xzwo.ldap.locate;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LdapLocateServersDomain
{
	/**
	 * Built from a default Builder, so it has an empty domain and the shared empty server list.
	 */
	private final static LdapLocateServersDomain DEFAULT_INSTANCE =
			new LdapLocateServersDomain(Builder.newInstance());

	public static LdapLocateServersDomain getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static LdapLocateServersDomain restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	private LdapLocateServersDomain(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		// Takes the builder's current references, so later builder changes do not alter this
		// instance. Both are non-null, because the Builder's setters and constructors reject null.
		this.domain = builder.domain;
		this.infos = builder.infos;
	}
	
	public String getDomain()
	{
		return this.domain;
	}
	
	public LdapLocateServerInfoList getSrvs()
	{
		return this.infos;
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.DOMAIN.getAddress(), this.domain);
		// The list goes under a separate store address, which Builder.restore reads with getStore
		// rather than getValue.
		storeBuilder.setStore(Stores.SRVS.getAddress(), this.infos.store());
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		// Uses the same lazy caching as the server info: 0 means not computed yet.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.domain.hashCode();
			result = prime * result + this.infos.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof LdapLocateServersDomain))
		{
			return false;
		}
		final LdapLocateServersDomain other = (LdapLocateServersDomain) obj;
		// Differing cached hashes settle inequality before the list comparison, which may walk
		// every server entry.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}
		if (!this.domain.equals(other.domain))
		{
			return false;
		}
		if (!this.infos.equals(other.infos))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	private enum Values implements PbStoreField
	{
		DOMAIN("domain");
		
		private final PbStoreAddress address;
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
	/**
	 * Kept apart from Values because its address names a nested store, not a plain value.
	 */
	private enum Stores implements PbStoreField
	{
		SRVS("srvs");
		
		private final PbStoreAddress address;
		
		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
	private final String domain;
	private final LdapLocateServerInfoList infos;
	private int hash;
	
	public final static class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(final LdapLocateServersDomain destination)
		{
			return new Builder(destination);
		}
		
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<String> domain = store.getValue(Values.DOMAIN.getAddress());
			// A missing domain leaves the empty string in place instead of failing, so restore
			// never throws for absent fields.
			if (domain.isPresent())
			{
				builder.setDomain(domain.get());
			}
			final PbOptional<PbStore> infosStore = store.getStore(Stores.SRVS.getAddress());
			if (infosStore.isPresent())
			{
				builder.setSrvs(LdapLocateServerInfoList.restore(infosStore.get()));
			}
			return builder;
		}
		
		private Builder()
		{
			this.domain = "";
			this.infos = LdapLocateServerInfoList.getEmptyInstance();
		}
		
		private Builder(final LdapLocateServersDomain serversDomain)
		{
			PbArguments.checkNotNull(serversDomain, "source");
			this.domain = serversDomain.domain;
			// References are taken over as they are, so the new builder builds an instance equal
			// to the source.
			this.infos = serversDomain.infos;
		}
		
		public String getDomain()
		{
			return this.domain;
		}
		
		public Builder setDomain(final String domain)
		{
			PbArguments.checkNotNull(domain, "domain");
			this.domain = domain;
			return this;
		}
		
		public LdapLocateServerInfoList getSrvs()
		{
			return this.infos;
		}
		
		public Builder setSrvs(final LdapLocateServerInfoList infos)
		{
			PbArguments.checkNotNull(infos, "infos");
			this.infos = infos;
			return this;
		}
		
		public LdapLocateServersDomain build()
		{
			return new LdapLocateServersDomain(this);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		@Override
		public int hashCode()
		{
			// Builds a new instance on each call, so the hash follows the builder's current state
			// and changes when a setter is used. A builder kept in a hash-based collection must
			// not be changed.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof Builder))
			{
				return false;
			}
			final Builder other = (Builder) obj;
			// Two builders are equal when they would build equal instances, whatever their
			// identity.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
		
		private String domain;
		private LdapLocateServerInfoList infos;
	}
}
