/*
 * Holds a single defaultable set of trio flags together with every other store entry it does not
 * recognise, and converts both to and from a PbStore. Builder.restore keeps the unrecognised
 * entries, parses the flags, and build() freezes the builder's current values into an immutable
 * instance. store() writes the flags only when they were set explicitly or defaults are requested,
 * then merges the unrecognised entries back in. Equality and hashing cover both fields, and the
 * hash is cached after its first computation.
 */
package de.galberex.anfe.config.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;
import de.galberex.trio.TrioFlag;
import de.galberex.xzwo.trio.file.TrioFileOptions;

public final class TracingFileOptions
{
	public static enum Values implements PbStoreField
	{
		FLAGS("flags");

		private final PbStoreAddress address;

		private Values(final String address)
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
	 * Default flags and an empty unknown-options store.
	 */
	private static final TracingFileOptions DEFAULT_INSTANCE = Builder.newInstance().build();

	public static TracingFileOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static TracingFileOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	/**
	 * Delegates to TrioFileOptions, so both option types resolve an unset flag set to the same
	 * value.
	 */
	public static PbFlagSet<TrioFlag> getFlagsDefault()
	{
		return TrioFileOptions.getFlagsDefault();
	}

	private final PbDefaultable<PbFlagSet<TrioFlag>> flags;
	private final PbStore unknownOptions;
	/**
	 * Lazily computed hash; zero means not yet computed, so a hash that really comes out as zero
	 * is recomputed on every call.
	 */
	private int hash;

	private TracingFileOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.flags = builder.flags;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbDefaultable<PbFlagSet<TrioFlag>> getFlags()
	{
		return this.flags;
	}

	public PbStore getUnknownOptions()
	{
		return this.unknownOptions;
	}

	public PbStore store(final boolean includeDefaults)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Explicitly set flags are always written; default flags are written only when
		// includeDefaults is true, materialised through getFlagsDefault().
		if (!this.flags.isDefault() || includeDefaults)
		{
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
		}
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.flags.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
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
		if (!(obj instanceof TracingFileOptions))
		{
			return false;
		}
		final TracingFileOptions other = (TracingFileOptions) obj;
		// A zero hash means not yet cached. When both hashes are cached and differ, the objects
		// cannot be equal, so the field comparison is skipped.
		if ((this.hash != 0 && other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}
		if (!this.flags.equals(other.flags))
		{
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// Built with includeDefaults false, so the text lists only explicitly set flags plus
		// unknown options.
		return store(false).toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final TracingFileOptions source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// A store builder seeded from the input with every known address deleted leaves
			// exactly the entries this class does not model.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final Values field : Values.values())
			{
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			final PbDefaultable<PbFlagSet<TrioFlag>> flags =
					PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), TrioFlag.values(), TrioFlag.class);
			// A parsed default leaves the builder's own default in place, so an absent entry and a
			// default entry restore to equal options.
			if (!flags.isDefault())
			{
				builder.setFlags(flags);
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private PbDefaultable<PbFlagSet<TrioFlag>> flags;
		private PbStore unknownOptions;

		private Builder()
		{
			this.flags = PbDefaultable.getDefault();
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(final TracingFileOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			this.flags = source.flags;
			this.unknownOptions = source.unknownOptions;
		}

		public PbDefaultable<PbFlagSet<TrioFlag>> getFlags()
		{
			return this.flags;
		}

		public Builder setFlags(final PbDefaultable<PbFlagSet<TrioFlag>> flags)
		{
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		public Builder setFlags(final PbFlagSet<TrioFlag> flags)
		{
			return setFlags(PbDefaultable.of(flags));
		}

		public Builder setFlags(final Iterable<TrioFlag> flags)
		{
			PbArguments.checkNotNull(flags, "flags");
			return setFlags(PbFlagSet.of(flags));
		}

		/**
		 * The signature forces at least one flag; an empty set has to go through the Iterable or
		 * PbFlagSet overloads.
		 */
		public Builder setFlags(final TrioFlag flag0, final TrioFlag... otherFlags)
		{
			PbArguments.checkNotNull(flag0, "flag0");
			PbArguments.checkNotNull(otherFlags, "otherFlags");
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public Builder setUnknownOptions(final PbStore unknownOptions)
		{
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public TracingFileOptions build()
		{
			return new TracingFileOptions(this);
		}

		/**
		 * This method and the overrides below build a fresh instance on each call, so they reflect
		 * the builder's current values rather than a snapshot.
		 */
		public PbStore store(final boolean includeDefaults)
		{
			return build().store(includeDefaults);
		}

		@Override
		public int hashCode()
		{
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
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
