/*
 * Holds a directory route supervision entry made of three optional values: display name, state and
 * backend directory. Instances are immutable and are made through the nested Builder.
 * Builder.restore reads them back from a PbStore, and store writes them out. The Values enum
 * supplies the store address of each field, and both directions use it. The hash code is computed
 * lazily and cached. The Builder's hashCode, equals and toString build a temporary instance and
 * delegate to it.
 */
package de.galberex.anfe_ipcx.dashboard.directory_route_supervision;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDirectoryRouteSupervision implements PbToStoreConvertible
{
	/**
	 * Each constant owns the key used by both store and Builder.restore, so changing an address
	 * string changes where a field is written and read.
	 */
	private enum Values implements PbStoreField
	{
		DISPLAY_NAME("displayName"),
		STATE("state"),
		BACKEND_DIRECTORY("backendDirectory");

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
	 * Builder.newInstance starts with every field empty, so the default instance has no display
	 * name, state or backend directory.
	 */
	private static final AnfeIpcxDirectoryRouteSupervision DEFAULT_INSTANCE = new AnfeIpcxDirectoryRouteSupervision(Builder.newInstance());

	public static AnfeIpcxDirectoryRouteSupervision getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fields absent from the store stay empty in the result.
	 */
	public static AnfeIpcxDirectoryRouteSupervision restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final PbOptional<String> displayName;
	private final PbOptional<AnfeIpcxDirectoryRouteSupervisionState> state;
	private final PbOptional<String> backendDirectory;

	/**
	 * Holds the cached hash, where 0 means not yet computed. A real hash of 0 is recomputed on
	 * every call.
	 */
	private int hash;

	/**
	 * Takes the builder's current optionals by reference. Builder setters replace these fields
	 * instead of changing them, so later builder calls do not affect this instance.
	 */
	public AnfeIpcxDirectoryRouteSupervision(final Builder builder)
	{
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.displayName = builder.displayName;
		this.state = builder.state;
		this.backendDirectory = builder.backendDirectory;
	}

	public PbOptional<String> getDisplayName()
	{
		return this.displayName;
	}

	public PbOptional<AnfeIpcxDirectoryRouteSupervisionState> getState()
	{
		return this.state;
	}

	public PbOptional<String> getBackendDirectory()
	{
		return this.backendDirectory;
	}

	@Override
	public PbStore store(final PbStoreOptions options)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Absent values are left out of the store entirely rather than written as empty entries.
		if (this.displayName.isPresent())
		{
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
		}
		if (this.state.isPresent())
		{
			// The state is written through the enum's toString, so OK is stored as "ok".
			// Builder.restore parses that text back with fromString.
			storeBuilder.setValue(Values.STATE.getAddress(), this.state.get().toString());
		}
		if (this.backendDirectory.isPresent())
		{
			storeBuilder.setValue(Values.BACKEND_DIRECTORY.getAddress(), this.backendDirectory.get());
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
		int result = this.hash;
		// Computes the hash on first use as 31-based accumulation over the three optionals and
		// stores it in the hash field.
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.displayName.hashCode();
			result = prime * result + this.state.hashCode();
			result = prime * result + this.backendDirectory.hashCode();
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

		if (!(obj instanceof AnfeIpcxDirectoryRouteSupervision))
		{
			return false;
		}

		final AnfeIpcxDirectoryRouteSupervision other = (AnfeIpcxDirectoryRouteSupervision) obj;
		// Both hashes are cached and differ, so the objects cannot be equal and the field
		// comparisons are skipped.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}

		if (!this.displayName.equals(other.displayName))
		{
			return false;
		}
		if (!this.state.equals(other.state))
		{
			return false;
		}
		if (!this.backendDirectory.equals(other.backendDirectory))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// Renders the same key/value structure that store produces.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxDirectoryRouteSupervision source)
		{
			return new Builder(source);
		}

		/**
		 * Reads each address and sets only the fields that are present. Missing keys leave the
		 * builder's empty defaults in place.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent())
			{
				builder.setDisplayName(displayName.get());
			}
			// The stored text goes through fromString. Any value it does not turn into a state
			// leaves the state empty.
			final PbOptional<AnfeIpcxDirectoryRouteSupervisionState> state = AnfeIpcxDirectoryRouteSupervisionState.fromString(store.getValue(Values.STATE.getAddress()));
			if (state.isPresent())
			{
				builder.setState(state.get());
			}
			final PbOptional<String> backendDirectory = store.getValue(Values.BACKEND_DIRECTORY.getAddress());
			if (backendDirectory.isPresent())
			{
				builder.setBackendDirectory(backendDirectory.get());
			}
			return builder;
		}

		private PbOptional<String> displayName;
		private PbOptional<AnfeIpcxDirectoryRouteSupervisionState> state;
		private PbOptional<String> backendDirectory;

		private Builder()
		{
			super();
			this.displayName = PbOptional.empty();
			this.state = PbOptional.empty();
			this.backendDirectory = PbOptional.empty();
		}

		/**
		 * Starts from the source's optionals. Because setters swap references, editing this
		 * builder never alters the source.
		 */
		private Builder(final AnfeIpcxDirectoryRouteSupervision source)
		{
			super();
			PbArguments.checkNotNull(source, "source");
			this.displayName = source.displayName;
			this.state = source.state;
			this.backendDirectory = source.backendDirectory;
		}

		public PbOptional<String> getDisplayName()
		{
			return this.displayName;
		}

		/**
		 * A null optional is rejected. Pass PbOptional.empty() to clear the field instead.
		 */
		public Builder setDisplayName(final PbOptional<String> displayName)
		{
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(final String displayName)
		{
			return this.setDisplayName(PbOptional.of(displayName));
		}

		public PbOptional<AnfeIpcxDirectoryRouteSupervisionState> getState()
		{
			return this.state;
		}

		public Builder setState(final PbOptional<AnfeIpcxDirectoryRouteSupervisionState> state)
		{
			PbArguments.checkNotNull(state, "state");
			this.state = state;
			return this;
		}

		public Builder setState(final AnfeIpcxDirectoryRouteSupervisionState state)
		{
			return this.setState(PbOptional.of(state));
		}

		public PbOptional<String> getBackendDirectory()
		{
			return this.backendDirectory;
		}

		public Builder setBackendDirectory(final PbOptional<String> backendDirectory)
		{
			PbArguments.checkNotNull(backendDirectory, "backendDirectory");
			this.backendDirectory = backendDirectory;
			return this;
		}

		public Builder setBackendDirectory(final String backendDirectory)
		{
			return this.setBackendDirectory(PbOptional.of(backendDirectory));
		}

		/**
		 * Each call makes a new instance from the current values, so the builder stays usable for
		 * further changes.
		 */
		public AnfeIpcxDirectoryRouteSupervision build()
		{
			return new AnfeIpcxDirectoryRouteSupervision(this);
		}

		public PbStore store(final PbStoreOptions options)
		{
			return this.build().store(options);
		}

		@Override
		public int hashCode()
		{
			// Builds a fresh instance per call. Two builders therefore hash and compare equal
			// exactly when the objects they would build are equal.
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

	}

}
