package de.galberex.anfe.common.rpc;

import de.galberex.anfe.GwtClientExceptionContext;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Request data carrying a client exception context. Unlike the other data classes, there is no
 * default instance, because the context is required.
 */
public final class CommonTraceExceptionRequestData
{

	public static CommonTraceExceptionRequestData restore(PbStore store) throws PbRestorationException
	{

		return Builder.restore(store).build();
	}

	/**
	 * Lazily cached hash, where zero means not yet computed. See equals for the fast check that
	 * uses it.
	 */
	private int hash;

	private final GwtClientExceptionContext context;

	private CommonTraceExceptionRequestData(Builder builder)
	{

		PbArguments.checkNotNull(builder, "builder");
		context = builder.context;
	}

	public GwtClientExceptionContext getContext()
	{

		return context;
	}

	/**
	 * Decompose this as a store.
	 */
	public PbStore store()
	{

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// context is never null, because every builder path goes through setContext or copies from
		// a valid instance.
		storeBuilder.setStore(Stores.CONTEXT.getAddress(), context.store());
		return storeBuilder.build();
	}

	/**
	 * Create a builder initialised from this object's state.
	 */
	public Builder newBuilder()
	{

		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{

		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + context.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{

		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof CommonTraceExceptionRequestData))
		{
			return false;
		}
		final CommonTraceExceptionRequestData other = (CommonTraceExceptionRequestData) obj;
		// If both cached hashes are set and differ, the objects cannot be equal; a zero hash skips
		// this test.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}
		if (!context.equals(other.context))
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

	/**
	 * Checked builder of {@link CommonTraceExceptionRequestData}. All setters check
	 * their parameter for validity. A builder initialised from another object is
	 * created using {@link CommonTraceExceptionRequestData#newBuilder()}.
	 */
	public static final class Builder
	{

		public static Builder newInstance(GwtClientExceptionContext context)
		{

			return new Builder(context);
		}

		public static Builder copyOf(CommonTraceExceptionRequestData source)
		{

			return new Builder(source);
		}

		/**
		 * Throws PbRestorationException when the context address is missing, so the handler can
		 * answer with a bad request.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException
		{

			PbArguments.checkNotNull(store, "store");
			final PbOptional<PbStore> context = store.getStore(Stores.CONTEXT.getAddress());
			if (!context.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Stores.CONTEXT.getAddress());
			}
			final Builder builder = newInstance(GwtClientExceptionContext.restore(context.get()));
			return builder;
		}

		private GwtClientExceptionContext context;

		private Builder(GwtClientExceptionContext context)
		{

			// Routes through setContext so the constructor applies the same null check as the
			// setter.
			setContext(context);
		}

		private Builder(CommonTraceExceptionRequestData source)
		{

			PbArguments.checkNotNull(source, "source");
			context = source.context;
		}

		public GwtClientExceptionContext getContext()
		{

			return context;
		}

		public Builder setContext(GwtClientExceptionContext context)
		{

			PbArguments.checkNotNull(context, "context");
			this.context = context;
			return this;
		}

		/**
		 * Create an immutable data object from this builder.
		 */
		public CommonTraceExceptionRequestData build()
		{

			return new CommonTraceExceptionRequestData(this);
		}

		/**
		 * Decompose this as a store.
		 */
		public PbStore store()
		{

			return build().store();
		}

		/**
		 * Convenience method. Create an instance and forward the hash code request to
		 * that instance.
		 */
		@Override
		public int hashCode()
		{

			return build().hashCode();
		}

		/**
		 * Convenience method. Create an instance and forward the equals request to
		 * that instance.
		 */
		@Override
		public boolean equals(Object obj)
		{

			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof CommonTraceExceptionRequestData.Builder))
			{
				return false;
			}
			final CommonTraceExceptionRequestData.Builder other = (CommonTraceExceptionRequestData.Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Convenience method. Create an instance and forward the toString request to
		 * that instance.
		 */
		@Override
		public String toString()
		{

			return build().toString();
		}

	}

	private enum Stores implements PbStoreField
	{

		CONTEXT("context");

		private final PbStoreAddress address;

		private Stores(String address)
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

}
