package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Immutable value with two plain optional fields and one nested list; the list is written as a
 * sub-store rather than a value.
 */
public class AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState implements PbToStoreConvertible
{
	private enum Values implements PbStoreField
	{
		STATE("state"),
		ERROR("error");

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
	 * Addresses of nested sub-stores, kept apart from plain values because they are written with
	 * setStore/getStore rather than setValue/getValue.
	 */
	private enum Stores implements PbStoreField
	{
		CHALLENGES_STATE("challengesState");

		/**
		 * Creates an enum item with a specified PB 'store address' string.
		 * 
		 * @param address A non-empty, non-null 'store address' value.
		 */
		private Stores(final String address)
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
	 * Returns a constant empty instance of 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState'.
	 */
	public static AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState getDefaultInstance()
	{
		return(DEFAULT_INSTANCE);
	}

	/**
	 * Built from an empty builder, so state, error and challengesState are all absent.
	 */
	private static final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState DEFAULT_INSTANCE = new AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState(Builder.newInstance());

	/**
	 * Restores a instance of 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState' from the specified 'store object'.
	 * In cases of error not every object property will be filled.
	 * 
	 * @param store A valid (assumed) 'store object'.
	 */
	public static AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState restore(final PbStore store)
	{
		// A state string that fromString does not turn into a present value leaves 'state' absent;
		// the other fields are still restored.
		return(Builder.restore(store).build());
	}

	/**
	 * Returns a (new) instance of 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState'.
	 * 
	 * @param builder A 'builder object' which provides data for initialization.
	 */
	public AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		state = builder.state;
		error = builder.error;
		challengesState = builder.challengesState;
	}

	/**
	 * Gets the 'state' value as optional.
	 */
	public PbOptional<AnfeIpcxAcmeAuthorizationServiceLifecycleStatus> getState()
	{
		return(state);
	}

	/**
	 * Gets the 'error' value as optional.
	 */
	public PbOptional<String> getError()
	{
		return(error);
	}

	/**
	 * Gets the 'challengesState' value as optional.
	 */
	public PbOptional<AnfeIpcxAcmeOrderChallengesStateList> getChallengesState()
	{
		return(challengesState);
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

		if(state.isPresent())
		{
			// Stored by toString(); Builder.restore() parses it back with fromString(), so both
			// must stay in step.
			storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
		}

		if(error.isPresent())
		{
			storeBuilder.setValue(Values.ERROR.getAddress(), error.get());
		}

		if(challengesState.isPresent())
		{
			// The same options are passed down so the nested list is stored under the same rules
			// as this object.
			storeBuilder.setStore(Stores.CHALLENGES_STATE.getAddress(), challengesState.get().store(options));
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
		// Lazily cached hash; a real result of 0 is indistinguishable from 'not computed' and is
		// recomputed each call.
		int h = hash;

		if(h == 0)
		{
			final int prime = 31;
			int result = 1;

			result = prime * result + state.hashCode();
			result = prime * result + error.hashCode();
			result = prime * result + challengesState.hashCode();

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
		if(!(obj instanceof AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState))
		{
			return(false);
		}
		final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState other = (AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState) obj;

		// Only used when both hashes are already cached; a 0 on either side falls through to the
		// field comparison.
		if(hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return(false);
		}

		if(!state.equals(other.state))
		{
			return(false);
		}

		if(!error.equals(other.error))
		{
			return(false);
		}

		if(!challengesState.equals(other.challengesState))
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

	private final PbOptional<AnfeIpcxAcmeAuthorizationServiceLifecycleStatus> state;

	private final PbOptional<String> error;

	private final PbOptional<AnfeIpcxAcmeOrderChallengesStateList> challengesState;

	// 0 means 'unknown'!
	private int hash;

	/**
	 * AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState builder implementation as final class.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return(new Builder());
		}

		public static Builder copyOf(final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState source)
		{
			return(new Builder(source));
		}

		/**
		 * Each field is restored independently, so an absent or unparsable one leaves only that
		 * field empty.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			{
				final PbOptional<AnfeIpcxAcmeAuthorizationServiceLifecycleStatus> value = AnfeIpcxAcmeAuthorizationServiceLifecycleStatus.fromString(store.getValue(Values.STATE.getAddress()));
				if(value.isPresent())
				{
					builder.setState(value.get());
				}
			}
			{
				final PbOptional<String> value = store.getValue(Values.ERROR.getAddress());
				if(value.isPresent())
				{
					builder.setError(value.get());
				}
			}
			{
				final PbOptional<PbStore> value = store.getStore(Stores.CHALLENGES_STATE.getAddress());
				if(value.isPresent())
				{
					// Any exception from restoring the nested list propagates out of this restore;
					// the enclosing list restore catches it and drops this whole element.
					builder.setChallengesState(AnfeIpcxAcmeOrderChallengesStateList.restore(value.get()));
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
		 * Creates a builder with properties from the instance of 'AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState' provided as 'builder template'.
		 * It is assumed that the specified instance is valid.
		 */
		private Builder(final AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState source)
		{
			PbArguments.checkNotNull(source, "source");

			state = source.state;
			error = source.error;
			challengesState = source.challengesState;
		}

		/**
		 * Gets the optional of the 'state' property.
		 */
		public PbOptional<AnfeIpcxAcmeAuthorizationServiceLifecycleStatus> getState()
		{
			return(state);
		}

		/**
		 * Sets the 'state' property via optional.
		 */
		public Builder setState(final PbOptional<AnfeIpcxAcmeAuthorizationServiceLifecycleStatus> state)
		{
			PbArguments.checkNotNull(state, "state");

			this.state = state;

			return(this);
		}

		/**
		 * Sets the 'state' property via direct value.
		 */
		public Builder setState(final AnfeIpcxAcmeAuthorizationServiceLifecycleStatus state)
		{
			return(setState(PbOptional.of(state)));
		}

		/**
		 * Gets the optional of the 'error' property.
		 */
		public PbOptional<String> getError()
		{
			return(error);
		}

		/**
		 * Sets the 'error' property via optional.
		 */
		public Builder setError(final PbOptional<String> error)
		{
			PbArguments.checkNotNull(error, "error");

			this.error = error;

			return(this);
		}

		/**
		 * Sets the 'error' property via direct value.
		 */
		public Builder setError(final String error)
		{
			return(setError(PbOptional.of(error)));
		}

		/**
		 * Gets the optional of the 'challengesState' property.
		 */
		public PbOptional<AnfeIpcxAcmeOrderChallengesStateList> getChallengesState()
		{
			return(challengesState);
		}

		/**
		 * Sets the 'challengesState' property via optional.
		 */
		public Builder setChallengesState(final PbOptional<AnfeIpcxAcmeOrderChallengesStateList> challengesState)
		{
			// An empty optional clears the list; this is different from setting an empty list,
			// which still stores an (empty) sub-store.
			PbArguments.checkNotNull(challengesState, "challengesState");

			this.challengesState = challengesState;

			return(this);
		}

		/**
		 * Sets the 'challengesState' property via direct value.
		 */
		public Builder setChallengesState(final AnfeIpcxAcmeOrderChallengesStateList challengesState)
		{
			return(setChallengesState(PbOptional.of(challengesState)));
		}

		/**
		 * Builds a AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState instance from the current
		 * builder properties. If the properties are not valid the method call may fail.
		 */
		public AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState build()
		{
			return(new AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState(this));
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

		@Override
		public int hashCode()
		{
			// Builds a fresh instance each call, so the hash tracks current builder values and is
			// not stable across mutation.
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

			return(build().equals(other.build()));
		}

		@Override
		public String toString()
		{
			return(build().toString());
		}

		private PbOptional<AnfeIpcxAcmeAuthorizationServiceLifecycleStatus> state = PbOptional.empty();
		private PbOptional<String> error = PbOptional.empty();
		private PbOptional<AnfeIpcxAcmeOrderChallengesStateList> challengesState = PbOptional.empty();
	}
}
// AnfeIpcxDashboardCertificateIssuanceOrderAuthorizationState
