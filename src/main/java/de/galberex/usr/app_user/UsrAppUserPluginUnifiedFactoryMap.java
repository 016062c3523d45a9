/*
 * Holds an immutable, reference-counted map from plugin name to unified factory. Instances start
 * empty from newEmptyInstance or are built through the Builder, whose LinkedHashMap copyToMapImpl
 * freezes into an ImmutableMap. The overridden copy hooks let the generic map and builder base
 * classes return this concrete type when copying in either direction.
 */
package de.galberex.usr.app_user;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserPluginName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable reference-counted map from plugin name to unified factory.
 */
public final class UsrAppUserPluginUnifiedFactoryMap
	extends
	PbRcBaseObjectMap<UsrUserPluginName, UsrAppUserPluginUnifiedFactory<?>,
		UsrAppUserPluginUnifiedFactoryMap.Builder, UsrAppUserPluginUnifiedFactoryMap>
{
	/**
	 * Identifies this class to reference counting within UsrModule; the sole constructor passes it
	 * on.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		UsrModule.INSTANCE,
		UsrAppUserPluginUnifiedFactoryMap.class);

	public static UsrAppUserPluginUnifiedFactoryMap newEmptyInstance()
	{
		// An empty map with no factories.
		return new UsrAppUserPluginUnifiedFactoryMap(ImmutableMap.of());
	}

	/**
	 * Private: instances arise only from newEmptyInstance, copyOfImpl and copyToMapImpl, each
	 * handing in an ImmutableMap.
	 */
	private UsrAppUserPluginUnifiedFactoryMap(
		ImmutableMap<UsrUserPluginName, UsrAppUserPluginUnifiedFactory<?>> map)
	{
		super(SORT, map);
	}

	/**
	 * Wraps an already immutable map in a new instance of this type.
	 */
	@Override
	protected UsrAppUserPluginUnifiedFactoryMap copyOfImpl(
		ImmutableMap<UsrUserPluginName, UsrAppUserPluginUnifiedFactory<?>> map)
	{
		return new UsrAppUserPluginUnifiedFactoryMap(map);
	}

	/**
	 * Seeds a fresh builder with the given entries.
	 */
	@Override
	protected Builder copyToBuilderImpl(
		ImmutableMap<UsrUserPluginName, UsrAppUserPluginUnifiedFactory<?>> map)
	{
		return new Builder(map);
	}

	// ----------------------------------------------------------------------------------------------------------------
	public static final class Builder
		extends
		PbRcBaseObjectMap.Builder<UsrUserPluginName, UsrAppUserPluginUnifiedFactory<?>,
			UsrAppUserPluginUnifiedFactoryMap, Builder>
	{
		/**
		 * A sort separate from the map's, so builders are counted as their own kind of object.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			UsrModule.INSTANCE,
			Builder.class);

		public static Builder newInstance()
		{
			return new Builder();
		}

		private Builder()
		{
			super(SORT);
		}

		/**
		 * Used by copyToBuilderImpl and copyOfImpl to start from existing entries.
		 */
		private Builder(
			Map<UsrUserPluginName, UsrAppUserPluginUnifiedFactory<?>> map)
		{
			super(SORT, map);
		}

		private Builder(
			UsrAppUserPluginUnifiedFactoryMap source)
		{
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(
			Map<UsrUserPluginName, UsrAppUserPluginUnifiedFactory<?>> map)
		{
			return new Builder(map);
		}

		@Override
		protected UsrAppUserPluginUnifiedFactoryMap copyToMapImpl(
			LinkedHashMap<UsrUserPluginName, UsrAppUserPluginUnifiedFactory<?>> map)
		{
			// Copies the builder's LinkedHashMap, so the built map keeps insertion order and later
			// builder changes do not affect it.
			return new UsrAppUserPluginUnifiedFactoryMap(ImmutableMap.copyOf(map));
		}
	}
}
