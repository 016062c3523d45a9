/*
 * Holds an immutable pair of optional strings, a name and an LDAP authority id, and converts it to
 * and from a PbStore. Values are set on the mutable Builder and frozen by build(), and
 * newBuilder() copies an instance back for edits. store() writes only the present fields under the
 * keys in Values, and restore() reads them back through Builder.restore, so a missing key restores
 * as an empty optional. Equality and hashing compare both optionals, and the hash is cached after
 * first use.
 */
package de.galberex.anfe_ipcx.users;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxLdapUser
{
	/**
	 * Public, so other code can refer to the same keys this class writes; store() and
	 * Builder.restore both depend on these strings, so renaming one breaks restoring of already
	 * stored data.
	 */
	public enum Values
			implements
				PbStoreField
	{
		NAME("name"),
		LDAP_AUTHORITY_ID("ldapAuthorityId");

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
	 * Built from an untouched builder, so both fields are empty and storing it yields a store with
	 * no values.
	 */
	private final static AnfeIpcxLdapUser DEFAULT_INSTANCE = new AnfeIpcxLdapUser(Builder.newInstance());

	public static AnfeIpcxLdapUser getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxLdapUser restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	private final PbOptional<String> name;
	private final PbOptional<String> ldapAuthorityId;
	/**
	 * Lazily cached hash code where zero means not yet computed, so a real hash of zero is
	 * recomputed on every call.
	 */
	private int hash;

	public AnfeIpcxLdapUser(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.name = builder.name;
		this.ldapAuthorityId = builder.ldapAuthorityId;
	}

	public PbOptional<String> getName()
	{
		return name;
	}

	public PbOptional<String> getLdapAuthorityId()
	{
		return ldapAuthorityId;
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Absent fields are left out instead of being stored empty: name "x" with no authority id
		// stores only the name key, and restoring that store gives back an equal instance.
		if (this.name.isPresent()) storeBuilder.setValue(Values.NAME.getAddress(), this.name.get());
		if (this.ldapAuthorityId.isPresent()) storeBuilder.setValue(Values.LDAP_AUTHORITY_ID.getAddress(), this.ldapAuthorityId.get());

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
			result = prime * result + this.name.hashCode();
			result = prime * result + this.ldapAuthorityId.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof AnfeIpcxLdapUser)) return false;
		final AnfeIpcxLdapUser other = (AnfeIpcxLdapUser) obj;
		// Used only when both hashes are cached: differing cached values prove inequality,
		// otherwise the fields decide.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;

		if (!this.name.equals(other.name)) return false;
		if (!this.ldapAuthorityId.equals(other.ldapAuthorityId)) return false;

		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxLdapUser source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
			if (name.isPresent()) builder.setName(name.get());

			final PbOptional<String> ldapAuthorityId = store.getValue(Values.LDAP_AUTHORITY_ID.getAddress());
			if (ldapAuthorityId.isPresent()) builder.setLdapAuthorityId(ldapAuthorityId.get());

			return builder;
		}

		/**
		 * Fields start empty, so an untouched builder builds a value equal to the default
		 * instance.
		 */
		private PbOptional<String> name = PbOptional.empty();
		private PbOptional<String> ldapAuthorityId = PbOptional.empty();

		private Builder()
		{
			// nothing in here
		}

		private Builder(AnfeIpcxLdapUser source)
		{
			PbArguments.checkNotNull(source, "source");
			this.name = source.name;
			this.ldapAuthorityId = source.ldapAuthorityId;
		}

		public PbOptional<String> getName()
		{
			return this.name;
		}

		public Builder setName(PbOptional<String> name)
		{
			PbArguments.checkNotNull(name, "name");
			this.name = name;
			return this;
		}

		public Builder setName(String name)
		{
			return setName(PbOptional.of(name));
		}

		public PbOptional<String> getLdapAuthorityId()
		{
			return this.ldapAuthorityId;
		}

		/**
		 * An empty optional clears the field, whereas the String overload below marks it present.
		 */
		public Builder setLdapAuthorityId(PbOptional<String> ldapAuthorityId)
		{
			PbArguments.checkNotNull(ldapAuthorityId, "ldapAuthorityId");
			this.ldapAuthorityId = ldapAuthorityId;
			return this;
		}

		public Builder setLdapAuthorityId(String ldapAuthorityId)
		{
			return setLdapAuthorityId(PbOptional.of(ldapAuthorityId));
		}

		public AnfeIpcxLdapUser build()
		{
			return new AnfeIpcxLdapUser(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		@Override
		public int hashCode()
		{
			// A new snapshot is built on every call, so the hash tracks later setter calls; do not
			// change a builder while it is a hash key.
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
