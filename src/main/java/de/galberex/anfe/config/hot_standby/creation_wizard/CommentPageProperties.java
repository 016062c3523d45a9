/*
 * Holds a default comment string for a wizard page and converts it to and from a key-value store.
 * The empty string counts as "no default": store() omits it, and restore() falls back to the
 * builder's empty string when the key is absent. Because of this, an absent key and an empty value
 * restore to equal instances. A Builder is compared, hashed and printed by building an instance
 * each time, and the instance caches its hash after the first computation.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CommentPageProperties
{
	/**
	 * Never null; the builder starts it as "" and its setter rejects null.
	 */
	private final String commentDefault;

	public String
	getCommentDefault()
	{
		return commentDefault;
	}

	public static CommentPageProperties
	restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	public PbStore
	store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Skipping empty text keeps the default instance's store empty; restore maps the missing
		// key back to "".
		if (!commentDefault.isEmpty())
		{
			storeBuilder.setValue(Values.COMMENT_DEFAULT.getAddress(),
			    commentDefault);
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
		copyOf(final CommentPageProperties source)
		{
			return new Builder(source);
		}

		public static Builder
		restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();

			final PbOptional<String> commentDefault =
			    store.getValue(Values.COMMENT_DEFAULT.getAddress());

			// A stored empty string also ends up as "", the same result as a missing key.
			if (commentDefault.isPresent())
			{
				builder.setCommentDefault(commentDefault.get());
			}

			return builder;
		}

		//
		// impl
		//

		private String commentDefault;

		private Builder()
		{
			// The empty string, not null, marks the absence of a default, so store() and
			// hashCode() can call methods on the field directly.
			this.commentDefault = "";
		}

		private Builder(final CommentPageProperties source)
		{
			PbArguments.checkNotNull(source, "source");

			this.commentDefault = source.commentDefault;
		}

		public String
		getCommentDefault()
		{
			return this.commentDefault;
		}

		public Builder
		setCommentDefault(final String value)
		{
			PbArguments.checkNotNull(value, "commentDefault");

			this.commentDefault = value;

			return this;
		}

		public CommentPageProperties
		build()
		{
			return new CommentPageProperties(this);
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
			// A fresh instance is built per call, so the result reflects the comment currently set
			// on this builder.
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
		 * The only persisted key; text stored under any other key is ignored by restore.
		 */
		COMMENT_DEFAULT("commentDefault");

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

	private CommentPageProperties(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		commentDefault = builder.commentDefault;
	}

	private static final CommentPageProperties DEFAULT_INSTANCE =
	    new CommentPageProperties(Builder.newInstance());

	public static CommentPageProperties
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

			// For example, "" has String hash 0, giving 31 * 1 + 0 = 31, which is nonzero and
			// therefore cached.
			result = prime * result + commentDefault.hashCode();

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

		if (!(obj instanceof CommentPageProperties))
		{
			return false;
		}

		final CommentPageProperties other = (CommentPageProperties)obj;

		// Two cached and differing hashes settle inequality without comparing the strings.
		if ((hash != 0) &&
		    (other.hash != 0) &&
		    (hash != other.hash))
		{
			return false;
		}

		if (!commentDefault.equals(other.commentDefault))
		{
			return false;
		}

		return true;
	}

	private int hash;
}
