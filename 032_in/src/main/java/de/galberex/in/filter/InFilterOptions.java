/*
 * Immutable option set for an input filter: a list of filter entries, an optional stack name, a
 * stack-address-permitted flag and a rebuild interval, plus any store entries it does not
 * recognize. Instances come from Builder, which starts from scratch, copies an existing instance,
 * or restores from a PbStore while keeping unrecognized keys aside in unknownOptions. store writes
 * the fields back to a PbStore and merges those unknown keys in last, so options that are read and
 * written again keep them. The Stores and Values enums hold the addresses that both directions
 * use.
 */
package de.galberex.in.filter;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InFilterOptions
{
	/**
	 * Shared instance built from a fresh Builder: an empty entry list, no stack name, both
	 * defaultable fields in the default state and no unknown options.
	 */
	public static InFilterOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static InFilterOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	/**
	 * Default for the stack-address flag, which store substitutes when the flag is unset and
	 * defaults are requested.
	 */
	public static boolean getStackAddressPermittedDefault()
	{
		return true;
	}

	/**
	 * Returns 600000 (10 * 60 * 1000), which store uses when the interval is unset and defaults
	 * are requested.
	 */
	public static PbIntPositive getRebuildIntervalDefault()
	{
		return REBUILD_INTERVAL_DEFAULT;
	}

	private final InFilterEntryList entries;

	private final PbOptional<CsObjectRecordName> stackName;

	private final PbDefaultable<Boolean> stackAddressPermitted;

	private final PbDefaultable<PbIntPositive> rebuildInterval;

	private final PbStore unknownOptions;

	/**
	 * Lazily computed hash, where 0 means not yet computed, so a set whose hash really is 0 is
	 * recomputed on each call. The field is not volatile, but every field the hash depends on is
	 * final, so concurrent callers compute the same value.
	 */
	private int hash;

	private InFilterOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.entries = builder.entries;
		this.stackName = builder.stackName;
		this.stackAddressPermitted = builder.stackAddressPermitted;
		this.rebuildInterval = builder.rebuildInterval;
		this.unknownOptions = builder.unknownOptions;
	}

	public InFilterEntryList getEntries()
	{
		return this.entries;
	}

	public PbOptional<CsObjectRecordName> getStackName()
	{
		return this.stackName;
	}

	public PbDefaultable<Boolean> getStackAddressPermitted()
	{
		return this.stackAddressPermitted;
	}

	public PbDefaultable<PbIntPositive> getRebuildInterval()
	{
		return this.rebuildInterval;
	}

	public PbStore getUnknownOptions()
	{
		return this.unknownOptions;
	}

	/**
	 * Entries are always written, even when empty, and the stack name only when present. The two
	 * defaultable fields are written when explicitly set, or with their default substituted when
	 * withDefaults is true. For example, an unset interval writes 600000 with withDefaults true
	 * and nothing with false.
	 */
	public PbStore store(final boolean withDefaults)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.ENTRIES.getAddress(), this.entries.store());
		if (this.stackName.isPresent())
		{
			storeBuilder.setValue(Values.STACK_NAME.getAddress(), this.stackName.get());
		}
		if (!this.stackAddressPermitted.isDefault() || withDefaults)
		{
			storeBuilder.setValueBool(
					Values.STACK_ADDRESS_PERMITTED.getAddress(),
					this.stackAddressPermitted.orDefault(getStackAddressPermittedDefault()));
		}
		if (!this.rebuildInterval.isDefault() || withDefaults)
		{
			storeBuilder.setValueInt(
					Values.REBUILD_INTERVAL.getAddress(),
					this.rebuildInterval.orDefault(getRebuildIntervalDefault()).intValue());
		}
		// Unknown options are merged after all known fields are set.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * Addresses of nested stores. restore removes each of them from the unknown options, so a new
	 * nested field must be listed here, or it is also kept as unknown.
	 */
	public enum Stores implements PbStoreField
	{
		ENTRIES("entries");

		private final PbStoreAddress address;

		private Stores(final String address)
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
	 * Addresses of plain values, which restore removes from the unknown options in the same way as
	 * Stores.
	 */
	public enum Values implements PbStoreField
	{
		STACK_NAME("stackName"),

		STACK_ADDRESS_PERMITTED("stackAddressPermitted"),

		REBUILD_INTERVAL("rebuildInterval");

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

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final InFilterOptions source)
		{
			return new Builder(source);
		}

		/**
		 * Starts from a copy of the whole store and deletes every known value and store address
		 * from it, so what remains becomes unknownOptions. Each known field is set only when it is
		 * present and convertible, and otherwise the fresh builder's default remains. For example,
		 * a missing entries store leaves the empty list.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField storeField : Values.values())
			{
				unknownOptionsBuilder.delValue(storeField.getAddress());
			}
			for (final PbStoreField storeField : Stores.values())
			{
				unknownOptionsBuilder.delStore(storeField.getAddress());
			}
			PbOptional<PbStore> entryStore = store.getStore(Stores.ENTRIES.getAddress());
			if (entryStore.isPresent())
			{
				builder.setEntries(InFilterEntryList.restore(entryStore.get()));
			}
			PbOptional<CsObjectRecordName> stackName = CsObjectRecordName.fromString(
					store.getValue(Values.STACK_NAME.getAddress()));
			if (stackName.isPresent())
			{
				builder.setStackName(stackName);
			}
			PbOptional<Boolean> stackAddressPermitted = store.getValueBool(
					Values.STACK_ADDRESS_PERMITTED.getAddress());
			if (stackAddressPermitted.isPresent())
			{
				builder.setStackAddressPermitted(stackAddressPermitted.get());
			}
			// A stored interval that PbIntPositive.fromInt does not accept leaves the default. Its
			// address was already deleted above, so that value is not kept among the unknown
			// options either.
			PbOptional<PbIntPositive> rebuildInterval = PbIntPositive.fromInt(
					store.getValueInt(Values.REBUILD_INTERVAL.getAddress()));
			if (rebuildInterval.isPresent())
			{
				builder.setRebuildInterval(rebuildInterval.get());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private InFilterEntryList entries;

		private PbOptional<CsObjectRecordName> stackName;

		private PbDefaultable<Boolean> stackAddressPermitted;

		private PbDefaultable<PbIntPositive> rebuildInterval;

		private PbStore unknownOptions;

		private Builder()
		{
			this.entries = InFilterEntryList.getEmptyInstance();
			this.stackName = PbOptional.empty();
			this.stackAddressPermitted = PbDefaultable.getDefault();
			this.rebuildInterval = PbDefaultable.getDefault();
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Takes the source's field references as they are, so building without changes gives an
		 * instance equal to the source.
		 */
		private Builder(final InFilterOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			this.entries = source.entries;
			this.stackName = source.stackName;
			this.stackAddressPermitted = source.stackAddressPermitted;
			this.rebuildInterval = source.rebuildInterval;
			this.unknownOptions = source.unknownOptions;
		}

		public InFilterEntryList getEntries()
		{
			return this.entries;
		}

		public Builder setEntries(final InFilterEntryList entries)
		{
			PbArguments.checkNotNull(entries, "entries");
			this.entries = entries;
			return this;
		}

		public PbOptional<CsObjectRecordName> getStackName()
		{
			return this.stackName;
		}

		public Builder setStackName(final PbOptional<CsObjectRecordName> stackName)
		{
			PbArguments.checkNotNull(stackName, "stackName");
			this.stackName = stackName;
			return this;
		}

		public Builder setStackName(final CsObjectRecordName stackName)
		{
			return setStackName(PbOptional.of(stackName));
		}

		public Builder setStackName(final String stackName)
		{
			return setStackName(CsObjectRecordName.newInstance(stackName));
		}

		public PbDefaultable<Boolean> getStackAddressPermitted()
		{
			return this.stackAddressPermitted;
		}

		public Builder setStackAddressPermitted(
				final PbDefaultable<Boolean> stackAddressPermitted)
		{
			PbArguments.checkNotNull(stackAddressPermitted, "stackAddressPermitted");
			this.stackAddressPermitted = stackAddressPermitted;
			return this;
		}

		public Builder setStackAddressPermitted(final Boolean stackAddressPermitted)
		{
			return setStackAddressPermitted(PbDefaultable.of(stackAddressPermitted));
		}

		public Builder setStackAddressPermitted(final boolean stackAddressPermitted)
		{
			return setStackAddressPermitted(Boolean.valueOf(stackAddressPermitted));
		}

		public PbDefaultable<PbIntPositive> getRebuildInterval()
		{
			return this.rebuildInterval;
		}

		public Builder setRebuildInterval(final PbDefaultable<PbIntPositive> rebuildInterval)
		{
			PbArguments.checkNotNull(rebuildInterval, "rebuildInterval");
			this.rebuildInterval = rebuildInterval;
			return this;
		}

		public Builder setRebuildInterval(final PbIntPositive rebuildInterval)
		{
			return setRebuildInterval(PbDefaultable.of(rebuildInterval));
		}

		public Builder setRebuildInterval(final int rebuildInterval)
		{
			return setRebuildInterval(PbIntPositive.valueOf(rebuildInterval));
		}

		public PbStore getUnknownOptions()
		{
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions)
		{
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public InFilterOptions build()
		{
			return new InFilterOptions(this);
		}

		public PbStore store(final boolean withDefaults)
		{
			return build().store(withDefaults);
		}

		/**
		 * Equality, hash and text follow the options the builder would build right now, so
		 * changing a builder after putting it in a hash-based collection changes its hash.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object object)
		{
			if (this == object)
			{
				return true;
			}
			if (!(object instanceof Builder))
			{
				return false;
			}
			final Builder other = (Builder) object;
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}

	@Override
	public int hashCode()
	{
		// Standard 31-based combination over all five fields, using the same fields in the same
		// order as equals.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.entries.hashCode();
			result = prime * result + this.stackName.hashCode();
			result = prime * result + this.stackAddressPermitted.hashCode();
			result = prime * result + this.rebuildInterval.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (!(object instanceof InFilterOptions))
		{
			return false;
		}
		final InFilterOptions other = (InFilterOptions) object;
		// Differing cached hashes prove inequality, and the check is skipped when either hash has
		// not been computed yet.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}
		if (!this.entries.equals(other.entries))
		{
			return false;
		}
		if (!this.stackName.equals(other.stackName))
		{
			return false;
		}
		if (!this.stackAddressPermitted.equals(other.stackAddressPermitted))
		{
			return false;
		}
		if (!this.rebuildInterval.equals(other.rebuildInterval))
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
		// Uses store(false), so fields in the default state do not appear in the text.
		return store(false).toString();
	}

	/**
	 * Declared before DEFAULT_INSTANCE, so static initialization sets it first.
	 */
	private static final PbIntPositive REBUILD_INTERVAL_DEFAULT =
			PbIntPositive.valueOf(10 * 60 * 1000);

	private static final InFilterOptions DEFAULT_INSTANCE =
			new InFilterOptions(Builder.newInstance());
}
