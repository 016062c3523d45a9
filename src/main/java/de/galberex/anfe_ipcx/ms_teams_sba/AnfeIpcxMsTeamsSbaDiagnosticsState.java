/*
 * Holds an immutable pair of optional text values, status and state, and converts it to and from a
 * PbStore keyed by the addresses in Values. Instances come from a Builder. Its newInstance starts
 * with both values empty, copyOf starts from an existing instance, restore reads whichever keys a
 * store holds, and build takes a snapshot of the builder's current values. store writes only
 * present values, so an empty value leaves its key absent, and restoring that store gives an empty
 * value again. The Builder's equality, hashing and text all go through a freshly built instance.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxMsTeamsSbaDiagnosticsState
{
	// static fields -----------------------------------------------------------------------------------------------------------

	private static final AnfeIpcxMsTeamsSbaDiagnosticsState DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaDiagnosticsState(Builder.newInstance());

	// instance fields ---------------------------------------------------------------------------------------------------------

	private final PbOptional<String> status;
	private final PbOptional<String> state;

	/**
	 * Lazily computed hash cache where 0 means not yet computed, so an instance whose real hash is
	 * 0 recomputes it on every call.
	 */
	private int hash;

	// static methods ----------------------------------------------------------------------------------------------------------

	public static AnfeIpcxMsTeamsSbaDiagnosticsState getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Same as Builder.restore followed by build; keys missing from the store stay empty.
	 */
	public static AnfeIpcxMsTeamsSbaDiagnosticsState restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	// constructors ------------------------------------------------------------------------------------------------------------

	public AnfeIpcxMsTeamsSbaDiagnosticsState(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		// Takes the builder's current references, and later setter calls on that builder assign
		// new references there, so they do not reach this instance.
		this.status = builder.status;
		this.state = builder.state;
	}

	// getters -----------------------------------------------------------------------------------------------------------------

	public PbOptional<String> getStatus()
	{
		return status;
	}

	public PbOptional<String> getState()
	{
		return state;
	}

	// methods -----------------------------------------------------------------------------------------------------------------

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Absent values are skipped rather than written, which is what makes restore yield empty
		// optionals for them.
		if(status.isPresent()) storeBuilder.setValue(Values.STATUS.getAddress(), status.get());
		if(state.isPresent()) storeBuilder.setValue(Values.STATE.getAddress(), state.get());

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	// Object ------------------------------------------------------------------------------------------------------------------

	@Override
	public int hashCode()
	{
		// Combines status then state with the usual multiplier of 31, then caches the result in
		// hash so later calls return it directly.
		int result = hash;
		if(result == 0)
		{
			final int prime = 31; // NOSONAR
			result = 1;
			result = prime * result + status.hashCode();
			result = prime * result + state.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(!(obj instanceof AnfeIpcxMsTeamsSbaDiagnosticsState)) return false;

		final AnfeIpcxMsTeamsSbaDiagnosticsState other = (AnfeIpcxMsTeamsSbaDiagnosticsState) obj;

		// optimize for different hash values
		if(hash != 0 && other.hash != 0 && hash != other.hash) return false;

		// Reached when either side has no cached hash yet or both hashes match, so the field
		// comparison decides.
		if(!status.equals(other.status)) return false;
		if(!state.equals(other.state)) return false;

		return true;
	}

	@Override
	public String toString()
	{
		// The text form is the stored form, so only present values show up in it.
		return store().toString();
	}

	// enums -------------------------------------------------------------------------------------------------------------------

	static private enum Values implements PbStoreField
	{
		// values ------------------------------------------------------------------------------------------------------------------

		STATUS("status"),
		/**
		 * Each constant's string is the store key used by both store and restore, so renaming one
		 * makes stores written under the old key restore that value as empty.
		 */
		STATE("state");

		// instance fields ---------------------------------------------------------------------------------------------------------

		private final PbStoreAddress address;

		// constructors ------------------------------------------------------------------------------------------------------------

		Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			// The address is created once per constant when the enum initialises and is reused for
			// every read and write.
			this.address = PbStoreAddress.newInstance(address);
		}

		// getters -----------------------------------------------------------------------------------------------------------------

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	// builders ----------------------------------------------------------------------------------------------------------------

	public static final class Builder
	{
		// static methods ------------------------------------------------------------------------------------------------------

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxMsTeamsSbaDiagnosticsState source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			// Reads only the two known keys: missing keys keep the builder's empty defaults, and
			// any other keys in the store are ignored.
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<String> status = store.getValue(Values.STATUS.getAddress());
			if(status.isPresent()) builder.setStatus(status.get());

			final PbOptional<String> state = store.getValue(Values.STATE.getAddress());
			if(state.isPresent()) builder.setState(state.get());

			return builder;
		}

		// instance fields -----------------------------------------------------------------------------------------------------

		private PbOptional<String> status;
		private PbOptional<String> state;

		// constructors --------------------------------------------------------------------------------------------------------

		private Builder()
		{
			this.status = PbOptional.empty();
			this.state = PbOptional.empty();
		}

		private Builder(AnfeIpcxMsTeamsSbaDiagnosticsState source)
		{
			PbArguments.checkNotNull(source, "source");

			// Shares the source's optional references; the source's fields are final, so editing
			// this builder never changes the source.
			this.status = source.status;
			this.state = source.state;
		}

		// getters -------------------------------------------------------------------------------------------------------------

		public PbOptional<String> getStatus()
		{
			return status;
		}

		/**
		 * Passing an empty optional clears the value, after which store omits its key.
		 */
		public Builder setStatus(PbOptional<String> status)
		{
			PbArguments.checkNotNull(status, "status");
			this.status = status;
			return this;
		}

		public Builder setStatus(String status)
		{
			return setStatus(PbOptional.of(status));
		}

		public PbOptional<String> getState()
		{
			return state;
		}

		public Builder setState(PbOptional<String> state)
		{
			PbArguments.checkNotNull(state, "state");
			this.state = state;
			return this;
		}

		public Builder setState(String state)
		{
			return setState(PbOptional.of(state));
		}

		// methods -------------------------------------------------------------------------------------------------------------

		public AnfeIpcxMsTeamsSbaDiagnosticsState build()
		{
			return new AnfeIpcxMsTeamsSbaDiagnosticsState(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		// Object --------------------------------------------------------------------------------------------------------------

		@Override
		public int hashCode()
		{
			// Builds a new instance on each call, so this hash is never cached and always follows
			// the builder's current values.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if(this == obj) return true;
			if(!(obj instanceof Builder)) return false;

			final Builder other = (Builder) obj;
			// Two builders are equal when their current values are, however each was created.
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
