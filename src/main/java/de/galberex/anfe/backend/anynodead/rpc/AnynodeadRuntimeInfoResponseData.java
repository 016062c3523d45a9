/*
 * Holds one optional runtime-info value and converts it to and from a PbStore. Its Builder is the
 * only way to construct it. store writes the value under the "runtimeInfo" address only when it is
 * present, and Builder.restore reads from the same address, so an empty value round-trips as an
 * absent field. Equality and hashing depend only on the runtime info. The hash is computed lazily
 * and cached in a field. The Builder's store, hashCode, equals and toString each build a fresh
 * instance and delegate to it.
 */
package de.galberex.anfe.backend.anynodead.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class AnynodeadRuntimeInfoResponseData
{
	/**
	 * Built from an empty builder, so its runtime info is empty.
	 */
	private static final AnynodeadRuntimeInfoResponseData DEFAULT_INSTANCE
		= new AnynodeadRuntimeInfoResponseData(Builder.newInstance());
	

	public static AnynodeadRuntimeInfoResponseData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}


	public static AnynodeadRuntimeInfoResponseData restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	
	/**
	 * Maps each stored field to its store address. RUNTIME_INFO is the only entry and is used by
	 * both store and Builder.restore.
	 */
	private enum Stores implements PbStoreField
	{
		RUNTIME_INFO("runtimeInfo");
		
		
		private final PbStoreAddress address;
		
		
		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
	

	private final PbOptional<PbRuntimeInfo> runtimeInfo;

	/**
	 * Cached hash, where 0 means not yet computed. A computed value that happens to be 0 is simply
	 * recomputed on each call.
	 */
	private int hash;


	private AnynodeadRuntimeInfoResponseData(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");


		runtimeInfo = builder.runtimeInfo;
	}


	public PbOptional<PbRuntimeInfo> getRuntimeInfo()
	{
		return runtimeInfo;
	}


	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An empty value writes no field at all, and restore turns that back into an empty
		// optional.
		if(runtimeInfo.isPresent())
		{
			storeBuilder.setStore(Stores.RUNTIME_INFO.getAddress(), runtimeInfo.get().store());
		}

		return storeBuilder.build();
	}


	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	@Override
	public int hashCode()
	{
		int result = hash;

		if(result == 0)
		{
			final int prime = 31;
			result = 1;

			// Starting from 1, the result is 31 + runtimeInfo.hashCode().
			result = prime * result + runtimeInfo.hashCode();
			
			hash = result;
		}

		return result;
	}


	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof AnynodeadRuntimeInfoResponseData))
		{
			return false;
		}
		final AnynodeadRuntimeInfoResponseData other = (AnynodeadRuntimeInfoResponseData) obj;
		// If both hashes are already cached and they differ, the objects cannot be equal. An
		// uncached (0) hash skips this shortcut.
		if(hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}
		if(!runtimeInfo.equals(other.runtimeInfo))
		{
			return false;
		}

		return true;
	}


	@Override
	public String toString()
	{
		// The text form is that of the stored PbStore.
		return store().toString();
	}


	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}


		public static Builder copyOf(final AnynodeadRuntimeInfoResponseData source)
		{
			return new Builder(source);
		}


		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");


			final Builder builder = newInstance();

			// When the field is absent, the builder keeps its default empty value.
			final PbOptional<PbStore> runtimeInfoStore = store.getStore(Stores.RUNTIME_INFO.getAddress());
			if(runtimeInfoStore.isPresent())
			{
				builder.setRuntimeInfo(PbRuntimeInfo.restore(runtimeInfoStore.get()));
			}

			return builder;
		}


		/**
		 * Defaults to empty, so newInstance().build() yields an instance with no runtime info.
		 */
		private PbOptional<PbRuntimeInfo> runtimeInfo = PbOptional.empty();


		private Builder()
		{
			// empty
		}


		private Builder(final AnynodeadRuntimeInfoResponseData source)
		{
			PbArguments.checkNotNull(source, "source");


			this.runtimeInfo = source.runtimeInfo;
		}


		public PbOptional<PbRuntimeInfo> getRuntimeInfo()
		{
			return runtimeInfo;
		}


		public Builder setRuntimeInfo(final PbOptional<PbRuntimeInfo> runtimeInfo)
		{
			// Null is rejected, but an empty optional is accepted and clears the value.
			PbArguments.checkNotNull(runtimeInfo, "runtimeInfo");


			this.runtimeInfo = runtimeInfo;

			return this;
		}


		public Builder setRuntimeInfo(final PbRuntimeInfo runtimeInfo)
		{
			// Wraps the value with PbOptional.of and delegates to the optional setter.
			return setRuntimeInfo(PbOptional.of(runtimeInfo));
		}


		public AnynodeadRuntimeInfoResponseData build()
		{
			return new AnynodeadRuntimeInfoResponseData(this);
		}


		public final PbStore store()
		{
			return build().store();
		}


		@Override
		public final int hashCode()
		{
			// A new instance is built on every call, so the result tracks later setter calls and
			// nothing is cached on the builder.
			return build().hashCode();
		}


		@Override
		public final boolean equals(final Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			if(!(obj instanceof Builder))
			{
				return false;
			}
			final Builder other = (Builder) obj;

			// Two builders are equal when the instances they would build now are equal.
			return build().equals(other.build());
		}


		@Override
		public final String toString()
		{
			return build().toString();
		}
	}
}
