package de.galberex.anfe.config.tracing;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.pb.PbFlagSet;
import de.galberex.xzwo.trio.TrioFlag;
import de.galberex.xzwo.trio.file.TrioFileOptions;

/**
 * Immutable options holding the flags and any unrecognised store entries, built only through the
 * builder.
 */
public final class TracingFileOptions
{
	public static enum Values implements StoreField
	{
		FLAGS("flags");

		private final StoreAddress address;

		private Values(final String address)
		{
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress()
		{
			return this.address;
		}
	}

	/**
	 * Built from an empty builder, so its flags are defaulted and its unknown options are empty.
	 */
	private static final TracingFileOptions DEFAULT_INSTANCE = Builder.newInstance().build();

	public static TracingFileOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static TracingFileOptions restore(final Store store)
	{
		return Builder.restore(store).build();
	}

	public static PbFlagSet<TrioFlag> getFlagsDefault()
	{
		return TrioFileOptions.getFlagsDefault();
	}

	private final Defaultable<PbFlagSet<TrioFlag>> flags;
	private final Store unknownOptions;
	private int hash;

	private TracingFileOptions(final Builder builder)
	{
		Arguments.checkNotNull(builder, "builder");
		this.flags = builder.flags;
		this.unknownOptions = builder.unknownOptions;
	}

	public Defaultable<PbFlagSet<TrioFlag>> getFlags()
	{
		return this.flags;
	}

	public Store getUnknownOptions()
	{
		return this.unknownOptions;
	}

	public Store store(final boolean includeDefaults)
	{
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		// Flags equal to the default are left out unless defaults are requested, which keeps
		// stored output minimal.
		if (!this.flags.isDefault() || includeDefaults)
		{
			storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()));
		}
		// Unknown options are merged last so that entries read from a store survive a restore and
		// store round trip.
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
		// The hash is computed lazily and cached; a result that happens to be zero is recomputed
		// on every call, which is harmless because the fields are final.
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
		// Cached hashes are compared only when both are non-zero, so a zero value means the hash
		// is not yet computed and never proves inequality.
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

		public static Builder restore(final Store store)
		{
			Arguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final Store.Builder unknownOptionsBuilder = store.newBuilder();
			// Every known field is deleted from a copy of the store, so the unknown options keep
			// only entries this class does not model and storing does not duplicate them.
			for (final Values field : Values.values())
			{
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			final Defaultable<PbFlagSet<TrioFlag>> flags =
					PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), TrioFlag.values(), TrioFlag.class);
			// A defaulted value is not set, leaving the builder's own default, so a store without
			// flags restores to the same state as a new builder.
			if (!flags.isDefault())
			{
				builder.setFlags(flags);
			}

			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private Defaultable<PbFlagSet<TrioFlag>> flags;
		private Store unknownOptions;

		private Builder()
		{
			this.flags = Defaultable.getDefault();
			this.unknownOptions = Store.getEmptyInstance();
		}

		private Builder(final TracingFileOptions source)
		{
			Arguments.checkNotNull(source, "source");
			this.flags = source.flags;
			this.unknownOptions = source.unknownOptions;
		}

		public Defaultable<PbFlagSet<TrioFlag>> getFlags()
		{
			return this.flags;
		}

		public Builder setFlags(final Defaultable<PbFlagSet<TrioFlag>> flags)
		{
			Arguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		public Builder setFlags(final PbFlagSet<TrioFlag> flags)
		{
			return setFlags(Defaultable.of(flags));
		}

		public Builder setFlags(final Iterable<TrioFlag> flags)
		{
			Arguments.checkNotNull(flags, "flags");
			return setFlags(PbFlagSet.of(flags));
		}

		/**
		 * At least one flag is required by the signature; the varargs array itself must not be
		 * null.
		 */
		public Builder setFlags(final TrioFlag flag0, final TrioFlag... otherFlags)
		{
			Arguments.checkNotNull(flag0, "flag0");
			Arguments.checkNotNull(otherFlags, "otherFlags");
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public Builder setUnknownOptions(final Store unknownOptions)
		{
			Arguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public TracingFileOptions build()
		{
			return new TracingFileOptions(this);
		}

		public Store store(final boolean includeDefaults)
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
