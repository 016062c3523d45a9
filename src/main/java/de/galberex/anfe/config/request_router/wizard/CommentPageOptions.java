/*
 * Holds the comment entered on a wizard page and converts it to and from a key-value store. An
 * empty comment is not written, and restore() leaves the builder's empty string in place when the
 * key is missing, so both paths yield the same instance. The static restore method runs the store
 * through the Builder and builds the result. The Builder's equality, hashing and text all come
 * from a freshly built instance, whose hash is computed once and then cached.
 */
package de.galberex.anfe.config.request_router.wizard;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CommentPageOptions
{
	/**
	 * Never null; the builder initialises it to "" and its setter rejects null.
	 */
	private final String comment;

	public String
	getComment()
	{
		return comment;
	}

	public static CommentPageOptions
	restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	public PbStore
	store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Omitting empty text means the default instance stores to an empty store, and restoring
		// that store gives back an equal instance.
		if (!comment.isEmpty())
		{
			storeBuilder.setValue(Values.COMMENT.getAddress(),
			    comment);
		}

		return storeBuilder.build();
	}

	@Override
	public String
	toString()
	{
		return store().toString();
	}

	//
	// builder
	//

	public Builder
	newBuilder()
	{
		return Builder.copyOf(this);
	}

	public static final class Builder
	{
		public static Builder
		newInstance()
		{
			return new Builder();
		}

		public static Builder
		copyOf(final CommentPageOptions source)
		{
			return new Builder(source);
		}

		public static Builder
		restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final PbOptional<String> comment =
			    store.getValue(Values.COMMENT.getAddress());

			// When the key is absent the comment stays "", the same value a stored empty string
			// would give.
			if (comment.isPresent())
			{
				builder.setComment(comment.get());
			}

			return builder;
		}

		//
		// impl
		//

		private String comment;

		private Builder()
		{
			// "" stands for "no comment", so the field never needs a null check.
			this.comment = "";
		}

		private Builder(final CommentPageOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			this.comment = source.comment;
		}

		public String
		getComment()
		{
			return this.comment;
		}

		public Builder
		setComment(final String value)
		{
			PbArguments.checkNotNull(value, "comment");

			this.comment = value;

			return this;
		}

		public CommentPageOptions
		build()
		{
			return new CommentPageOptions(this);
		}

		public PbStore
		store()
		{
			return this.build().store();
		}

		@Override
		public int
		hashCode()
		{
			// A new instance is built on every call, so the hash follows the comment currently
			// set.
			return this.build().hashCode();
		}

		@Override
		public boolean
		equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}

			if (!(obj instanceof Builder))
			{
				return false;
			}

			final Builder other = (Builder)obj;

			return this.build().equals(other.build());
		}

		@Override
		public String
		toString()
		{
			return this.build().toString();
		}
	}

	//
	// impl
	//

	private enum Values
	implements PbStoreField
	{
		/**
		 * The persisted key for the comment text; stores that use a different key restore to an
		 * empty comment.
		 */
		COMMENT("comment");

		//
		// interface
		//

		@Override
		public PbStoreAddress
		getAddress()
		{
			return this.address;
		}

		//
		// impl
		//

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	private CommentPageOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		comment = builder.comment;
	}

	private static final CommentPageOptions DEFAULT_INSTANCE =
	    new CommentPageOptions(Builder.newInstance());

	public static CommentPageOptions
	getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	//
	// object
	//

	@Override
	public int
	hashCode()
	{
		int result = hash;

		if (result == 0)
		{
			result = 1;

			final int prime = 31;

			// An empty comment hashes to 31 * 1 + 0 = 31; only a total of 0 would leave the cache
			// unset and force recomputation.
			result = prime * result + comment.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean
	equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof CommentPageOptions))
		{
			return false;
		}

		final CommentPageOptions other = (CommentPageOptions)obj;

		// Differing cached hashes prove the comments differ, so the string comparison is needed
		// only otherwise.
		if ((hash != 0) &&
		    (other.hash != 0) &&
		    (hash != other.hash))
		{
			return false;
		}

		if (!comment.equals(other.comment))
		{
			return false;
		}

		return true;
	}

	private int hash;
}
