/*
 * Keeps roles in a sorted map from RoleId to RoleOptions on top of PbBaseTreeTable, taking each
 * key from the role's own ID through extractKey. In the stored form each role becomes a nested
 * store whose address is the ID string and which holds the role without its ID. Restoring reads it
 * back the same way and skips entries that are not stores, whose address is not a RoleId, or whose
 * role fails to restore. An empty table built by the Builder is the shared EMPTY_INSTANCE.
 */
package de.galberex.anfe.user_management;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class RoleTable extends PbBaseTreeTable<RoleId, RoleOptions, RoleTable.Builder, RoleTable>
{
	private static final RoleTable EMPTY_INSTANCE = new RoleTable(ImmutableSortedMap.of());
	
	public static RoleTable getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}
	
	public RoleTable copyOf(Collection<RoleOptions> roleOptionsCollection)
	{
		return Builder.copyOf(roleOptionsCollection).build();
	}
	
	/**
	 * Never throws PbRestorationException: roles that cannot be read are skipped by
	 * Builder.restore.
	 */
	public static RoleTable restore(PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	private RoleTable(ImmutableSortedMap<RoleId, RoleOptions> table)
	{
		super(table);
	}
	
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Values come in RoleId order from the sorted map; each role is written without its ID
		// because the ID string is the entry's address.
		for (RoleOptions role : table.values())
		{
			storeBuilder.setStore(role.getId().toString(), role.store(false));
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	@Override
	protected RoleTable copyOfImpl(ImmutableSortedMap<RoleId, RoleOptions> table)
	{
		return new RoleTable(table);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedMap<RoleId, RoleOptions> table)
	{
		return new Builder(table);
	}
	
	public static final class Builder extends PbBaseTreeTable.Builder<RoleId, RoleOptions, RoleTable, Builder>
	{
		public static Builder newInstance()
		{			
			return new Builder();
		}

		public static Builder copyOf(Collection<RoleOptions> roleOptionsCollection)
		{
			return new Builder(roleOptionsCollection);
		}

		public static Builder copyOf(RoleTable table)
		{
			return new Builder(table);
		}
		
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			
			for (PbStore.Entry entry : store.entries())
			{
				PbOptional<PbStore> role = entry.getOptionalStore();
				if (!role.isPresent())
				{
					continue;
				}
				
				// The address written by store() is the only source of the ID; an address that
				// does not parse as a RoleId drops the entry.
				PbOptional<RoleId> id = RoleId.fromString(entry.getAddress().toString());
				if (!id.isPresent())
				{
					continue;
				}
				
				// A role that fails to restore, for example for lack of a display name, is
				// dropped, so the readable roles still come through.
				try
				{
					builder.add(RoleOptions.restore(id.get(), role.get()));
				}
				catch (PbRestorationException ex)
				{
					// ignore
				}
			}
			
			return builder;
		}
		
		private Builder()
		{			
		}

		private Builder(Collection<RoleOptions> roleOptionsCollection)
		{
			super(roleOptionsCollection);
		}

		private Builder(RoleTable table)
		{
			super(table);
		}

		private Builder(ImmutableSortedMap<RoleId, RoleOptions> table)
		{
			super(table);
		}

		@Override
		protected RoleId extractKey(RoleOptions tableObject)
		{
			// Keys are the roles' own IDs, so the map holds at most one role per ID.
			PbArguments.checkNotNull(tableObject, "value");
			
			return tableObject.getId();
		}

		@Override
		protected Builder copyOfImpl(SortedMap<RoleId, RoleOptions> table)
		{
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected RoleTable copyToTableImpl(TreeMap<RoleId, RoleOptions> table)
		{
			PbArguments.checkNotNull(table, "table");
			
			if (table.isEmpty())
			{
				return RoleTable.getEmptyInstance();
			}
			else
			{
				return new RoleTable(ImmutableSortedMap.copyOfSorted(table));
			}
		}
	}
}
