/*
 * Keeps named authentication backends in a reference-counted map with two forms: an immutable map
 * and a mutable Builder. The overrides of the base-class hooks convert between the forms and
 * always create instances of these concrete types. The map's hooks wrap an ImmutableMap in a new
 * map or seed a Builder from it. The Builder's hooks copy its entries into a new Builder or freeze
 * its LinkedHashMap into a new map.
 */
package de.galberex.usr.auth;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reference-counted immutable map from backend name to backend. Builder is the mutable form that
 * the authenticator uses.
 */
public final class UsrAuthBackendNameBackendMap extends
		PbRcBaseObjectMap<UsrAuthBackendName, UsrAuthBackend, UsrAuthBackendNameBackendMap.Builder, UsrAuthBackendNameBackendMap>
{
	/**
	 * Reference-counting sort for the map within UsrModule; Builder registers a separate sort.
	 */
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrAuthBackendNameBackendMap.class);

	/**
	 * Starts from ImmutableMap.of(), so the result has no backends.
	 */
	public static UsrAuthBackendNameBackendMap newEmptyInstance()
	{
		return new UsrAuthBackendNameBackendMap(ImmutableMap.of());
	}

	private UsrAuthBackendNameBackendMap(ImmutableMap<UsrAuthBackendName, UsrAuthBackend> entries)
	{
		super(SORT, entries);
	}

	/**
	 * Wraps the given entries in a new map instead of changing this one.
	 */
	@Override
	protected UsrAuthBackendNameBackendMap copyOfImpl(
			ImmutableMap<UsrAuthBackendName, UsrAuthBackend> entries)
	{
		return new UsrAuthBackendNameBackendMap(entries);
	}

	@Override
	protected UsrAuthBackendNameBackendMap.Builder copyToBuilderImpl(
			ImmutableMap<UsrAuthBackendName, UsrAuthBackend> entries)
	{
		return new UsrAuthBackendNameBackendMap.Builder(entries);
	}

	// -----------------------------------------------------------------------------------------------------

	public static final class Builder extends
			PbRcBaseObjectMap.Builder<UsrAuthBackendName, UsrAuthBackend, UsrAuthBackendNameBackendMap, UsrAuthBackendNameBackendMap.Builder>
	{
		public static final ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrAuthBackendNameBackendMap.Builder.class);

		/**
		 * Starts with no entries; the authenticator creates its external-backend registry this
		 * way.
		 */
		public static UsrAuthBackendNameBackendMap.Builder newInstance()
		{
			return new UsrAuthBackendNameBackendMap.Builder();
		}

		private Builder()
		{
			super(SORT);
		}

		private Builder(Map<UsrAuthBackendName, UsrAuthBackend> entries)
		{
			super(SORT, entries);
		}

		/**
		 * Seeds the builder from an existing immutable map.
		 */
		private Builder(UsrAuthBackendNameBackendMap source)
		{
			super(SORT, source);
		}

		@Override
		protected UsrAuthBackendNameBackendMap.Builder copyOfImpl(
				Map<UsrAuthBackendName, UsrAuthBackend> entries)
		{
			return new UsrAuthBackendNameBackendMap.Builder(entries);
		}

		@Override
		protected UsrAuthBackendNameBackendMap copyToMapImpl(
				LinkedHashMap<UsrAuthBackendName, UsrAuthBackend> entries)
		{
			// The copy keeps the insertion order of the LinkedHashMap.
			return new UsrAuthBackendNameBackendMap(ImmutableMap.copyOf(entries));
		}
	}
}
