/*
 * Holds an immutable pair of optional strings, prefix and suffix, and converts it to and from a
 * PbStore keyed by the addresses in Values. Instances come from Builder: restore reads each key
 * that is present into a fresh builder and builds it, while newBuilder copies the current fields
 * into a builder for editing. store writes only present values, so a round trip through store and
 * restore keeps absent fields absent. The hash is computed lazily and cached in a mutable field,
 * which equals also reads to reject unequal pairs early.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTelMatchPlain
{
	public static AnfeIpcxTelMatchPlain getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * A key missing from the store leaves that field empty rather than failing.
	 */
	public static AnfeIpcxTelMatchPlain restore(final PbStore store)
	{
		return Builder.restore(store)
			.build();
	}

	/**
	 * Copies the builder's current PbOptional references; later setter calls on the builder
	 * replace its references, so they do not reach an instance already built.
	 */
	public AnfeIpcxTelMatchPlain(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.prefix = builder.prefix;
		this.suffix = builder.suffix;
	}

	public PbOptional<String> getPrefix()
	{
		return this.prefix;
	}

	public PbOptional<String> getSuffix()
	{
		return this.suffix;
	}

	/**
	 * An absent field writes no key, so the default instance stores an empty store.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.prefix.isPresent())
		{
			storeBuilder.setValue(Values.PREFIX.getAddress(), this.prefix.get());
		}

		if (this.suffix.isPresent())
		{
			storeBuilder.setValue(Values.SUFFIX.getAddress(), this.suffix.get());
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
		// Zero marks "not yet computed"; if the real hash happens to be zero, it is recomputed on
		// every call.
		int result = this.hash;

		if (result == 0)
		{
			final int prime = 31;
			result = 1;

			result = prime * result + this.prefix.hashCode();
			result = prime * result + this.suffix.hashCode();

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

		if (!(obj instanceof AnfeIpcxTelMatchPlain))
		{
			return false;
		}

		final AnfeIpcxTelMatchPlain other = (AnfeIpcxTelMatchPlain) obj;

		// Both hashes are derived from the same two fields, so two cached, non-zero, differing
		// hashes prove inequality; in every other case the fields are compared directly.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}

		if (!this.prefix.equals(other.prefix))
		{
			return false;
		}

		if (!this.suffix.equals(other.suffix))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// Because this goes through store, absent fields do not appear in the text at all.
		return this.store().toString();
	}

	private final PbOptional<String> prefix;
	private final PbOptional<String> suffix;
	/**
	 * Lazily filled cache for hashCode; zero means empty.
	 */
	private int hash;

	private static final AnfeIpcxTelMatchPlain DEFAULT_INSTANCE;

	static
	{
		// Built from a fresh builder, so both prefix and suffix are empty.
		DEFAULT_INSTANCE = new AnfeIpcxTelMatchPlain(Builder.newInstance());
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxTelMatchPlain source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<String> prefix = store.getValue(Values.PREFIX.getAddress());

			if (prefix.isPresent())
			{
				builder.setPrefix(prefix.get());
			}

			final PbOptional<String> suffix = store.getValue(Values.SUFFIX.getAddress());

			if (suffix.isPresent())
			{
				builder.setSuffix(suffix.get());
			}

			return builder;
		}

		private Builder()
		{
			this.prefix = PbOptional.empty();
			this.suffix = PbOptional.empty();
		}

		/**
		 * Shares the source's PbOptional references instead of rebuilding them.
		 */
		private Builder(final AnfeIpcxTelMatchPlain source)
		{
			PbArguments.checkNotNull(source, "source");

			this.prefix = source.prefix;
			this.suffix = source.suffix;
		}

		public PbOptional<String> getPrefix()
		{
			return this.prefix;
		}

		public Builder setPrefix(final PbOptional<String> prefix)
		{
			PbArguments.checkNotNull(prefix, "prefix");

			this.prefix = prefix;

			return this;
		}

		public Builder setPrefix(final String prefix)
		{
			return this.setPrefix(PbOptional.of(prefix));
		}

		public PbOptional<String> getSuffix()
		{
			return this.suffix;
		}

		public Builder setSuffix(final PbOptional<String> suffix)
		{
			PbArguments.checkNotNull(suffix, "suffix");

			this.suffix = suffix;

			return this;
		}

		public Builder setSuffix(final String suffix)
		{
			return this.setSuffix(PbOptional.of(suffix));
		}

		/**
		 * Creates a new instance on each call, so the builder stays usable for more edits and
		 * further builds.
		 */
		public AnfeIpcxTelMatchPlain build()
		{
			return new AnfeIpcxTelMatchPlain(this);
		}

		public PbStore store()
		{
			return this.build().store();
		}

		/**
		 * Builds a throwaway instance on each call, so the result always reflects the current
		 * fields and is never cached here.
		 */
		@Override
		public int hashCode()
		{
			return this.build().hashCode();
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

			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}

		private PbOptional<String> prefix;
		private PbOptional<String> suffix;
	}

	/**
	 * The strings passed here are the persisted keys: renaming one changes the stored format and
	 * makes older stores restore with that field empty.
	 */
	private static enum Values implements PbStoreField
	{
		PREFIX("prefix"),
		SUFFIX("suffix");

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}
}
