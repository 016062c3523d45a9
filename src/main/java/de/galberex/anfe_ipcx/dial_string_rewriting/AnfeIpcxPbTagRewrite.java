/*
 * A value type with final fields that holds an optional clear-tags flag and an optional list of
 * rewrite operations, plus a Builder that builds it and converts it to and from a PbStore. store()
 * writes the flag as a boolean value and the operation list as a nested store, skipping absent
 * fields. Builder.restore reads the same addresses back. Unlike the tag match type, restoring here
 * declares PbRestorationException, which the reads it calls may raise. The hash is cached after
 * first use, and the Builder answers equality, hashing and printing through a freshly built
 * instance.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxPbTagRewrite
{
	/**
	 * Both fields are empty here, so store() sets no address.
	 */
	public static AnfeIpcxPbTagRewrite getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxPbTagRewrite restore(PbStore store) throws PbRestorationException
	{
		return Builder.restore(store).build();
	}

	/**
	 * Takes the builder's references at this moment, so later builder changes do not reach this
	 * instance. The null checks in the setters keep both fields non-null.
	 */
	public AnfeIpcxPbTagRewrite(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		clearTags = builder.clearTags;
		operations = builder.operations;
	}

	public PbOptional<Boolean> getClearTags()
	{
		return clearTags;
	}

	public PbOptional<AnfeIpcxPbTagRewriteOperationList> getOperations()
	{
		return operations;
	}

	/**
	 * The flag is written with setValueBool so that getValueBool can read it back in
	 * Builder.restore. A present false is stored, whereas an absent flag leaves its address unset.
	 */
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (clearTags.isPresent())
		{
			storeBuilder.setValueBool(Values.CLEAR_TAGS.getAddress(), clearTags.get());
		}
		if (operations.isPresent())
		{
			storeBuilder.setStore(Stores.OPERATIONS.getAddress(), operations.get().store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * A lazy cache with 0 as the unset marker, computed from clearTags first and then operations.
	 * If both fields hash to 0 the result is 961. Reordering the two terms would change every
	 * hash.
	 */
	@Override
	public int hashCode()
	{
		int result = hash;
		if (result == 0)
		{
			int prime = 31;
			result = 1;
			result = prime * result + clearTags.hashCode();
			result = prime * result + operations.hashCode();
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
		if (!(obj instanceof AnfeIpcxPbTagRewrite))
		{
			return false;
		}
		AnfeIpcxPbTagRewrite other = (AnfeIpcxPbTagRewrite) obj;
		// Cached hashes only reject early when both are set and differ; otherwise the fields
		// decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}

		if (!clearTags.equals(other.clearTags))
		{
			return false;
		}
		if (!operations.equals(other.operations))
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

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxPbTagRewrite source)
		{
			return new Builder(source);
		}

		/**
		 * Reads the flag first, then the nested operations store. A failure in either step
		 * propagates as PbRestorationException, and no partial builder is returned.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<Boolean> clearTags = store.getValueBool(Values.CLEAR_TAGS.getAddress());
			if (clearTags.isPresent())
			{
				builder.setClearTags(clearTags.get());
			}
			PbOptional<PbStore> operationsStore = store.getStore(Stores.OPERATIONS.getAddress());
			if (operationsStore.isPresent())
			{
				builder.setOperations(AnfeIpcxPbTagRewriteOperationList.restore(operationsStore.get()));
			}
			return builder;
		}

		private Builder()
		{

		}

		/**
		 * Shares the source's optionals by reference. Setters later replace these references
		 * instead of changing the shared optionals.
		 */
		private Builder(AnfeIpcxPbTagRewrite source)
		{
			PbArguments.checkNotNull(source, "source");
			this.clearTags = source.clearTags;
			this.operations = source.operations;
		}

		public PbOptional<Boolean> getClearTags()
		{
			return clearTags;
		}

		public Builder setClearTags(PbOptional<Boolean> clearTags)
		{
			PbArguments.checkNotNull(clearTags, "clearTags");
			this.clearTags = clearTags;
			return this;
		}

		/**
		 * To clear the flag, pass PbOptional.empty() to the other overload instead.
		 */
		public Builder setClearTags(Boolean clearTags)
		{
			return this.setClearTags(PbOptional.of(clearTags));
		}

		public PbOptional<AnfeIpcxPbTagRewriteOperationList> getOperations()
		{
			return operations;
		}

		public Builder setOperations(PbOptional<AnfeIpcxPbTagRewriteOperationList> operations)
		{
			PbArguments.checkNotNull(operations, "operations");
			this.operations = operations;
			return this;
		}

		public Builder setOperations(AnfeIpcxPbTagRewriteOperationList operations)
		{
			return this.setOperations(PbOptional.of(operations));
		}

		public AnfeIpcxPbTagRewrite build()
		{
			return new AnfeIpcxPbTagRewrite(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		/**
		 * No caching here: each call builds a new instance, so the value follows the builder's
		 * current fields.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (!(obj instanceof Builder))
			{
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}

		private PbOptional<Boolean> clearTags = PbOptional.empty();
		private PbOptional<AnfeIpcxPbTagRewriteOperationList> operations = PbOptional.empty();
	}

	private final PbOptional<Boolean> clearTags;
	private final PbOptional<AnfeIpcxPbTagRewriteOperationList> operations;
	private int hash;

	private static final AnfeIpcxPbTagRewrite DEFAULT_INSTANCE = new AnfeIpcxPbTagRewrite(Builder.newInstance());

	/**
	 * store() and restore share these constants, so writes and reads use the same key. CLEAR_TAGS
	 * is a plain value, while OPERATIONS is a nested store.
	 */
	private static enum Values implements PbStoreField
	{
		CLEAR_TAGS("clearTags");

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

		private final PbStoreAddress address;
	}

	private static enum Stores implements PbStoreField
	{
		OPERATIONS("operations");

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

		private final PbStoreAddress address;
	}
}
