/*
 * Holds an immutable pair of optional strings, an id and a display name, and converts it to and
 * from a PbStore. Values are set on the mutable Builder and frozen by build(), while newBuilder()
 * copies an instance back into a builder for edits. store() writes only the present fields under
 * the keys in Values, and restore() reads them back through Builder.restore, so a missing key
 * comes back as an empty optional. Equality and hashing compare both optionals, and the hash is
 * cached after its first use.
 */
package de.galberex.anfe_ipcx.users;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public class AnfeIpcxLdapAuthorityOptions
{
	/**
	 * Maps each stored field to its key in the PbStore; store() and Builder.restore both read
	 * these keys, so changing a string stops older stored data from restoring into that field.
	 */
	private enum Values
			implements
				PbStoreField
	{
		ID("id"),
		DISPLAY_NAME("displayName");

		private final PbStoreAddress address;

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * Built from an untouched builder, so both fields are empty and storing it gives a store with
	 * no values.
	 */
	private final static AnfeIpcxLdapAuthorityOptions DEFAULT_INSTANCE = new AnfeIpcxLdapAuthorityOptions(Builder.newInstance());

	public static AnfeIpcxLdapAuthorityOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxLdapAuthorityOptions restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final PbOptional<String> id;
	private final PbOptional<String> displayName;
	/**
	 * Lazily cached hash code where zero means not yet computed, so an instance whose real hash is
	 * zero recomputes it on every call.
	 */
	private int hash;

	public AnfeIpcxLdapAuthorityOptions(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.id = builder.id;
		this.displayName = builder.displayName;
	}

	public PbOptional<String> getId()
	{
		return id;
	}

	public PbOptional<String> getDisplayName()
	{
		return displayName;
    }

	public PbStore store(
			PbStoreOptions storeOptions
	)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Absent fields are skipped rather than written as empty: id "a" with no display name
		// stores only the id key, and restoring that store gives back an equal instance.
		if (this.id.isPresent()) storeBuilder.setValue(Values.ID.getAddress(), this.id.get());
		if (this.displayName.isPresent()) storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());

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
			result = prime * result + this.id.hashCode();
			result = prime * result + this.displayName.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof AnfeIpcxLdapAuthorityOptions)) return false;
		final AnfeIpcxLdapAuthorityOptions other = (AnfeIpcxLdapAuthorityOptions) obj;
		// Shortcut that applies only when both hashes are already cached; differing cached hashes
		// prove inequality, while equal or uncomputed ones fall through to the field comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;

		if (!this.id.equals(other.id)) return false;
		if (!this.displayName.equals(other.displayName)) return false;

		return true;
	}

	@Override
	public String toString()
	{
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxLdapAuthorityOptions source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final PbOptional<String> id = store.getValue(Values.ID.getAddress());
			if (id.isPresent()) builder.setId(id.get());

			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) builder.setDisplayName(displayName.get());

			return builder;
		}

		/**
		 * Fields start empty, so a builder left untouched builds a value equal to the default
		 * instance.
		 */
		private PbOptional<String> id = PbOptional.empty();
		private PbOptional<String> displayName = PbOptional.empty();

		private Builder()
		{
			// nothing in here
		}

		private Builder(AnfeIpcxLdapAuthorityOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			this.id = source.id;
			this.displayName = source.displayName;
		}

		public PbOptional<String> getId()
		{
			return this.id;
		}

		/**
		 * Passing an empty optional clears the field, whereas the String overload below marks it
		 * present.
		 */
		public Builder setId(PbOptional<String> id)
		{
			PbArguments.checkNotNull(id, "id");
			this.id = id;
			return this;
		}

		public Builder setId(String id)
		{
			return setId(PbOptional.of(id));
		}

		public PbOptional<String> getDisplayName()
		{
			return this.displayName;
		}

		public Builder setDisplayName(PbOptional<String> displayName)
		{
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(String displayName)
		{
			return setDisplayName(PbOptional.of(displayName));
		}

		public AnfeIpcxLdapAuthorityOptions build()
		{
			return new AnfeIpcxLdapAuthorityOptions(this);
		}

		public PbStore store(PbStoreOptions storeOptions)
		{
			return build().store(storeOptions);
		}

		@Override
		public int hashCode()
		{
			// Builds a fresh snapshot on each call, so the result follows the builder's current
			// fields and changes after any setter; a builder used as a hash key must not be
			// modified.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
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
