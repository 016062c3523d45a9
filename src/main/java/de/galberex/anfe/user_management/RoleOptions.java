/*
 * Holds a role's ID, display name and permissions in final fields and converts them to and from a
 * PbStore, using the addresses in the Values and Stores enums. Instances come only from the
 * Builder. Builder.restore requires an ID and a display name but treats permissions as optional,
 * keeping the empty Permissions the Builder constructor installs. newBuilder copies the fields
 * back for editing. The Builder's store, equals, hashCode and toString each build a fresh
 * RoleOptions and delegate to it.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class RoleOptions
{
	/**
	 * Expects the ID inside the store, as written by store(true); throws PbRestorationException
	 * when the ID or the display name cannot be read from it.
	 */
	public static RoleOptions restore(PbStore store) throws PbRestorationException
	{
		return Builder.restore(store).build();
	}
	
	/**
	 * For the store(false) form, where the ID is kept outside the store; RoleTable passes the ID
	 * parsed from each entry's address.
	 */
	public static RoleOptions restore(RoleId id, PbStore store) throws PbRestorationException
	{
		return Builder.restore(id, store).build();
	}
	
	private final RoleId id;
	private final RoleDisplayName displayName;
	private final Permissions permissions;
	/**
	 * Cached hashCode, 0 meaning not yet computed; its inputs are final fields, so recomputing it
	 * always yields the same value.
	 */
	private int hash;
	
	private RoleOptions(Builder roleBuilder)
	{
		PbArguments.checkNotNull(roleBuilder, "builder");

        // Fields are taken unchecked: every Builder path either sets id and displayName through
        // null-checking setters or copies them from an existing RoleOptions, and permissions
        // starts as the empty instance.
        id = roleBuilder.id;
		displayName = roleBuilder.displayName;
		permissions = roleBuilder.permissions;
	}

    public RoleId getId()
    {
        return id;
    }

	public RoleDisplayName getDisplayName()
	{
		return displayName;
	}
	
	public Permissions getPermissions()
	{
		return permissions;
	}
	
	/**
	 * With includeId false the ID is left out, as RoleTable does when the ID serves as the entry's
	 * address; permissions go in as a nested store, not as a value.
	 */
	public PbStore store(boolean includeId)
	{
		PbStore.Builder roleBuilder = PbStore.Builder.newInstance();
		if (includeId)
		{
			roleBuilder.setValue(Values.ID.getAddress(), id);
		}
		roleBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
		roleBuilder.setStore(Stores.PERMISSIONS.getAddress(), permissions.store());
		
		return roleBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		int result = hash;
		
		if (result == 0)
		{
			final int prime = 31;
			
			// Example: with field hashes 1, 2 and 3 the result is ((31 + 1) * 31 + 2) * 31 + 3 =
			// 30817. A combination that lands on 0 looks uncached and is recomputed on every call.
			result = 1;
			result = (prime * result) + id.hashCode();
			result = (prime * result) + displayName.hashCode();
			result = (prime * result) + permissions.hashCode();
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (!(obj instanceof RoleOptions))
		{
			return false;
		}
		
		RoleOptions other = (RoleOptions)obj;
		// Cached hashes only prove inequality: when both are computed and differ, the fields are
		// skipped; otherwise the field comparisons below decide.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}
		
		if (!this.id.equals(other.id))
		{
			return false;
		}
	 	if (!this.displayName.equals(other.displayName))
		{
			return false;
		}
	 	if (!this.permissions.equals(other.permissions))
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString()
	{
		return store(true).toString();
	}
	
	/**
	 * Addresses of the plain values in the stored form; the nested permissions store has its
	 * address in Stores.
	 */
	private enum Values implements PbStoreField
	{
		ID("id"),
		DISPLAY_NAME("displayName");
		
		private final PbStoreAddress address;
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
	
	private enum Stores implements PbStoreField
	{
		PERMISSIONS("permissions");
		
		private final PbStoreAddress address;
		
		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
	
	/**
	 * Mutable companion used to create, copy and restore RoleOptions; its setters reject null, so
	 * build never receives a null field.
	 */
	public static final class Builder
	{
		public static Builder newInstance(RoleId id, RoleDisplayName displayName)
		{
			return new Builder(id, displayName);
		}
		
		public static Builder copyOf(RoleOptions options)
		{
			return new Builder(options);
		}
		
		public static Builder restore(PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			
			PbOptional<RoleId> id = RoleId.fromString(store.getValue(Values.ID.getAddress()));
			if (!id.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());
			}
			
			return restore(id.get(), store);
		}
		
		public static Builder restore(RoleId id, PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			
			PbOptional<RoleDisplayName> displayName = RoleDisplayName.fromString(
				store.getValue(Values.DISPLAY_NAME.getAddress()));
			if (!displayName.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Values.DISPLAY_NAME.getAddress());
			}
			Builder builder = newInstance(id, displayName.get());
			
			// Permissions are optional in the store: without them the builder keeps the empty
			// instance set by its constructor.
			PbOptional<PbStore> permissionsStore = store.getStore(Stores.PERMISSIONS.getAddress());
			if (permissionsStore.isPresent())
			{
				builder.setPermissions(Permissions.restore(permissionsStore.get()));
			}
			
			return builder;
		}
		
		private RoleId id;
		private RoleDisplayName displayName;
		private Permissions permissions;
		
		private Builder(RoleId id, RoleDisplayName displayName)
		{
			this.permissions = Permissions.getEmptyInstance();
			
			setId(id);
			setDisplayName(displayName);
		}
		
		private Builder(RoleOptions options)
		{
			PbArguments.checkNotNull(options, "source");
            this.id = options.id;
			this.displayName = options.displayName;
			this.permissions = options.permissions;
		}

        public RoleId getId()
        {
            return id;
        }

        public Builder setId(RoleId id)
        {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }
		
		public RoleDisplayName getDisplayName()
		{
			return displayName;
		}
		
		public Builder setDisplayName(RoleDisplayName displayName)
		{
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}
		
		public Builder setDisplayName(String displayName)
		{
			return setDisplayName(RoleDisplayName.newInstance(displayName));
		}
		
		public Permissions getPermissions()
		{
			return permissions;
		}
		
		public Builder setPermissions(Permissions permissions)
		{
			PbArguments.checkNotNull(permissions, "permissions");
			this.permissions = permissions;
			return this;
		}
		
		public RoleOptions build()
		{
			return new RoleOptions(this);
		}
		
		public PbStore store(boolean includeId)
		{
			return build().store(includeId);
		}
		
		/**
		 * Hash and equality come from a newly built RoleOptions on each call, so they follow every
		 * setter call; a Builder changed while held in a hashed collection will no longer be found
		 * there.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			
			if (!(obj instanceof Builder))
			{
				return false;
			}
			
			Builder other = (Builder)obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
