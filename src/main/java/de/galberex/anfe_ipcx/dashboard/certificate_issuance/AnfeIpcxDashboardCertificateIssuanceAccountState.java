package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Immutable value holding two optional fields; each field is written to and read from a store
 * under its own address, and an absent field is simply not written.
 */
public class AnfeIpcxDashboardCertificateIssuanceAccountState implements PbToStoreConvertible
{
	/**
	 * Store addresses of the plain string fields; renaming an address string changes what store()
	 * writes and what restore() finds, so stores written before the change lose that field on
	 * restore.
	 */
	private enum Values implements PbStoreField
	{
		COMMENT("comment"),
		STATE("state");

		/**
		 * Creates an enum item with a specified PB 'store address' string.
		 * 
		 * @param address A non-empty, non-null 'store address' value.
		 */
		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return(address);
		}

		private final PbStoreAddress address;
	}

	/**
	 * Returns a constant empty instance of 'AnfeIpcxDashboardCertificateIssuanceAccountState'.
	 */
	public static AnfeIpcxDashboardCertificateIssuanceAccountState getDefaultInstance()
	{
		return(DEFAULT_INSTANCE);
	}

	/**
	 * Built from an empty builder, so both fields are absent; store() on it yields a store with no
	 * values.
	 */
	private static final AnfeIpcxDashboardCertificateIssuanceAccountState DEFAULT_INSTANCE = new AnfeIpcxDashboardCertificateIssuanceAccountState(Builder.newInstance());

	/**
	 * Restores a instance of 'AnfeIpcxDashboardCertificateIssuanceAccountState' from the specified 'store object'.
	 * In cases of error not every object property will be filled.
	 * 
	 * @param store A valid (assumed) 'store object'.
	 */
	public static AnfeIpcxDashboardCertificateIssuanceAccountState restore(final PbStore store)
	{
		// A state string that fromString does not turn into a present value leaves 'state' absent
		// instead of failing the whole restore.
		return(Builder.restore(store).build());
	}

	/**
	 * Returns a (new) instance of 'AnfeIpcxDashboardCertificateIssuanceAccountState'.
	 * 
	 * @param builder A 'builder object' which provides data for initialization.
	 */
	public AnfeIpcxDashboardCertificateIssuanceAccountState(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		comment = builder.comment;
		state = builder.state;
	}

	/**
	 * Gets the 'comment' value as optional.
	 */
	public PbOptional<String> getComment()
	{
		return(comment);
	}

	/**
	 * Gets the 'state' value as optional.
	 */
	public PbOptional<AnfeIpcxAcmeAccountServiceAccountRefreshStatus> getState()
	{
		return(state);
	}

	/**
	 * Stores this object as a 'store object' according to provided 'store options'.
	 * 
	 * @param options Some 'store options' which control the storage process.
	 */
	@Override
	public PbStore store(final PbStoreOptions options)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if(comment.isPresent())
		{
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
		}

		if(state.isPresent())
		{
			// The enum is stored by its toString() form, which Builder.restore() reads back
			// through fromString(); both sides must agree for a round trip to keep the value.
			storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
		}

		return(storeBuilder.build());
	}

	public Builder newBuilder()
	{
		return(Builder.copyOf(this));
	}

	@Override
	public int hashCode()
	{
		// Lazily cached hash. If the computed result happens to be 0 it is recomputed on every
		// call, because 0 is the 'not yet computed' marker.
		int h = hash;

		if(h == 0)
		{
			final int prime = 31;
			int result = 1;

			result = prime * result + comment.hashCode();
			result = prime * result + state.hashCode();

			// Fields are final, so the cached hash never goes stale; a racing thread at worst
			// computes the same value again.
			hash = h = result;
		}

		return(h);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj)
		{
			return(true);
		}

		// We are checking the hash first. But it will be calculated in most cases anyways...
		if(!(obj instanceof AnfeIpcxDashboardCertificateIssuanceAccountState))
		{
			return(false);
		}
		final AnfeIpcxDashboardCertificateIssuanceAccountState other = (AnfeIpcxDashboardCertificateIssuanceAccountState) obj;

		// The shortcut is taken only when both hashes are already cached; an uncomputed hash (0)
		// never rules out equality.
		if(hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return(false);
		}

		if(!comment.equals(other.comment))
		{
			return(false);
		}

		if(!state.equals(other.state))
		{
			return(false);
		}

		return(true);
	}

	@Override
	public String toString()
	{
		return(store(PbStoreOptions.TO_STRING_INSTANCE).toString());
	}

	private final PbOptional<String> comment;

	private final PbOptional<AnfeIpcxAcmeAccountServiceAccountRefreshStatus> state;

	// 0 means 'unknown'!
	private int hash;

	/**
	 * AnfeIpcxDashboardCertificateIssuanceAccountState builder implementation as final class.
	 */
	public static final class Builder
	{
		/**
		 * Builders are mutable and not shared; each build() takes a snapshot of the current
		 * optionals.
		 */
		public static Builder newInstance()
		{
			return(new Builder());
		}

		public static Builder copyOf(final AnfeIpcxDashboardCertificateIssuanceAccountState source)
		{
			return(new Builder(source));
		}

		/**
		 * Fields missing from the store stay empty; extra addresses in the store are ignored.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			{
				final PbOptional<String> value = store.getValue(Values.COMMENT.getAddress());
				if(value.isPresent())
				{
					builder.setComment(value.get());
				}
			}
			{
				final PbOptional<AnfeIpcxAcmeAccountServiceAccountRefreshStatus> value = AnfeIpcxAcmeAccountServiceAccountRefreshStatus.fromString(store.getValue(Values.STATE.getAddress()));
				if(value.isPresent())
				{
					builder.setState(value.get());
				}
			}

			return(builder);
		}

		/**
		 * Creates an empty builder instance.
		 */
		private Builder()
		{
		}

		/**
		 * Creates a builder with properties from the instance of 'AnfeIpcxDashboardCertificateIssuanceAccountState' provided as 'builder template'.
		 * It is assumed that the specified instance is valid.
		 */
		private Builder(final AnfeIpcxDashboardCertificateIssuanceAccountState source)
		{
			PbArguments.checkNotNull(source, "source");

			comment = source.comment;
			state = source.state;
		}

		/**
		 * Gets the optional of the 'comment' property.
		 */
		public PbOptional<String> getComment()
		{
			return(comment);
		}

		/**
		 * Sets the 'comment' property via optional.
		 */
		public Builder setComment(final PbOptional<String> comment)
		{
			// An empty optional is allowed and clears the field; only a null optional is rejected.
			PbArguments.checkNotNull(comment, "comment");

			this.comment = comment;

			return(this);
		}

		/**
		 * Sets the 'comment' property via direct value.
		 */
		public Builder setComment(final String comment)
		{
			return(setComment(PbOptional.of(comment)));
		}

		/**
		 * Gets the optional of the 'state' property.
		 */
		public PbOptional<AnfeIpcxAcmeAccountServiceAccountRefreshStatus> getState()
		{
			return(state);
		}

		/**
		 * Sets the 'state' property via optional.
		 */
		public Builder setState(final PbOptional<AnfeIpcxAcmeAccountServiceAccountRefreshStatus> state)
		{
			PbArguments.checkNotNull(state, "state");

			this.state = state;

			return(this);
		}

		/**
		 * Sets the 'state' property via direct value.
		 */
		public Builder setState(final AnfeIpcxAcmeAccountServiceAccountRefreshStatus state)
		{
			return(setState(PbOptional.of(state)));
		}

		/**
		 * Builds a AnfeIpcxDashboardCertificateIssuanceAccountState instance from the current
		 * builder properties. If the properties are not valid the method call may fail.
		 */
		public AnfeIpcxDashboardCertificateIssuanceAccountState build()
		{
			return(new AnfeIpcxDashboardCertificateIssuanceAccountState(this));
		}

		/**
		 * Stores this object as a 'store object' according to provided 'store options'.
		 * 
		 * @param options Some 'store options' which control the storage process.
		 */
		public PbStore store(final PbStoreOptions options)
		{
			return(build().store(options));
		}

		/**
		 * Builds a fresh instance on each call, so the hash follows the builder's current values
		 * and changes when a setter is called; a builder kept as a hash key becomes unreachable
		 * after mutation.
		 */
		@Override
		public int hashCode()
		{
			return(build().hashCode());
		}

		@Override
		public boolean equals(final Object obj)
		{
			if(this == obj)
			{
				return(true);
			}

			if(!(obj instanceof Builder))
			{
				return(false);
			}
			final Builder other = (Builder) obj;

			// Builders compare equal when they would build equal instances, not by identity.
			return(build().equals(other.build()));
		}

		@Override
		public String toString()
		{
			return(build().toString());
		}

		private PbOptional<String> comment = PbOptional.empty();
		private PbOptional<AnfeIpcxAcmeAccountServiceAccountRefreshStatus> state = PbOptional.empty();
	}
}
// AnfeIpcxDashboardCertificateIssuanceAccountState
