/*
 * A value type with final fields that holds an optional match type and an optional tag set, plus a
 * mutable Builder that builds it and converts it to and from a PbStore. store() writes only the
 * fields that are present, under the addresses named by the Values and Stores enums.
 * Builder.restore reads those same addresses and sets only what it finds. Equality and hashing
 * compare both optionals, and the hash is computed lazily and then cached. The Builder answers
 * hashing, equality, storing and printing through a freshly built instance.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxPbTagMatch
{
	/**
	 * The shared instance has both fields empty, so store() on it sets no address.
	 */
	public static AnfeIpcxPbTagMatch getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxPbTagMatch restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	/**
	 * Takes the builder's field references at this moment, so later setter calls on the builder do
	 * not affect this instance. The null checks in the setters keep both fields non-null.
	 */
	public AnfeIpcxPbTagMatch(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		type = builder.type;
		tagSet = builder.tagSet;
	}

	public PbOptional<AnfeIpcxPbTagMatchType> getType()
	{
		return type;
	}

	public PbOptional<AnfeIpcxPbTagSet> getTagSet()
	{
		return tagSet;
	}

	/**
	 * The type is written through toString, which yields the enum's short name (OR becomes "or").
	 * The tag set is nested as a sub-store. An absent field leaves its address unset; no
	 * placeholder is written.
	 */
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (type.isPresent())
		{
			storeBuilder.setValue(Values.TYPE.getAddress(), type.get().toString());
		}
		if (tagSet.isPresent())
		{
			storeBuilder.setStore(Stores.TAG_SET.getAddress(), tagSet.get().store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * The result is cached in hash, with 0 meaning not yet computed. A real hash of 0 is simply
	 * recomputed each time, with the same result. Example: if both fields hash to 0, the result is
	 * 31*(31*1+0)+0 = 961.
	 */
	@Override
	public int hashCode()
	{
		int result = hash;
		if (result == 0)
		{
			int prime = 31;
			result = 1;
			result = prime * result + type.hashCode();
			result = prime * result + tagSet.hashCode();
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
		if (!(obj instanceof AnfeIpcxPbTagMatch))
		{
			return false;
		}
		AnfeIpcxPbTagMatch other = (AnfeIpcxPbTagMatch) obj;
		// This shortcut applies only when both hashes are already cached: differing cached hashes
		// prove inequality. Otherwise the check falls through to comparing the fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}

		if (!type.equals(other.type))
		{
			return false;
		}
		if (!tagSet.equals(other.tagSet))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// Printing goes through store(), so the text shows exactly the fields that would be
		// persisted.
		return store().toString();
	}

	/**
	 * The Builder is mutable and not synchronized. Each setter returns this for chaining and
	 * rejects a null optional, while an empty optional clears the field.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxPbTagMatch source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// The type is read as text because store() writes it with toString. When fromString
			// yields empty, type stays empty and no exception is raised.
			PbOptional<AnfeIpcxPbTagMatchType> type = AnfeIpcxPbTagMatchType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent())
			{
				builder.setType(type.get());
			}
			PbOptional<PbStore> tagSetStore = store.getStore(Stores.TAG_SET.getAddress());
			if (tagSetStore.isPresent())
			{
				builder.setTagSet(AnfeIpcxPbTagSet.restore(tagSetStore.get()));
			}
			return builder;
		}

		private Builder()
		{

		}

		/**
		 * Copies references, not contents, so the optionals are shared with the source instance.
		 */
		private Builder(AnfeIpcxPbTagMatch source)
		{
			PbArguments.checkNotNull(source, "source");
			this.type = source.type;
			this.tagSet = source.tagSet;
		}

		public PbOptional<AnfeIpcxPbTagMatchType> getType()
		{
			return type;
		}

		public Builder setType(PbOptional<AnfeIpcxPbTagMatchType> type)
		{
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		public Builder setType(AnfeIpcxPbTagMatchType type)
		{
			return this.setType(PbOptional.of(type));
		}

		public PbOptional<AnfeIpcxPbTagSet> getTagSet()
		{
			return tagSet;
		}

		public Builder setTagSet(PbOptional<AnfeIpcxPbTagSet> tagSet)
		{
			PbArguments.checkNotNull(tagSet, "tagSet");
			this.tagSet = tagSet;
			return this;
		}

		public Builder setTagSet(AnfeIpcxPbTagSet tagSet)
		{
			return this.setTagSet(PbOptional.of(tagSet));
		}

		public AnfeIpcxPbTagMatch build()
		{
			return new AnfeIpcxPbTagMatch(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		/**
		 * Builds a throwaway instance on each call. The builder's hash is therefore never cached
		 * and always reflects its current fields.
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
			// Two builders are equal when the instances they would build are equal, so equality
			// follows later setter calls.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}

		private PbOptional<AnfeIpcxPbTagMatchType> type = PbOptional.empty();
		private PbOptional<AnfeIpcxPbTagSet> tagSet = PbOptional.empty();
	}

	private final PbOptional<AnfeIpcxPbTagMatchType> type;
	private final PbOptional<AnfeIpcxPbTagSet> tagSet;
	private int hash;

	private static final AnfeIpcxPbTagMatch DEFAULT_INSTANCE = new AnfeIpcxPbTagMatch(Builder.newInstance());

	/**
	 * Values holds the address of the plain text field and Stores the address of the nested store.
	 * Both store() and restore use these same constants, which keeps the two paths on matching
	 * keys.
	 */
	private static enum Values implements PbStoreField
	{
		TYPE("type");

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
		TAG_SET("tagSet");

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
