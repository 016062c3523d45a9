/*
 * Holds an immutable, reference-counted map from plugin names to unified plugin factories,
 * together with a mutable Builder that produces it. The base PbRcBaseObjectMap calls copyOfImpl
 * and copyToBuilderImpl to make copies of this concrete type and to open a builder on its entries.
 * Builder.copyToMapImpl freezes the builder's LinkedHashMap into a new map. The map and its
 * Builder each register their own sort with UsrModule and pass it to the base constructors.
 */
package de.galberex.usr;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UsrUserPluginUnifiedFactoryMap extends
		PbRcBaseObjectMap< UsrUserPluginName
				, UsrUserPluginUnifiedFactory< ? >
				, UsrUserPluginUnifiedFactoryMap.Builder
				, UsrUserPluginUnifiedFactoryMap >
{
	
	/**
	 * Sort that tags every instance of this map; the private constructor passes it to the base
	 * class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			UsrModule.INSTANCE, UsrUserPluginUnifiedFactoryMap.class );
	
	
	/**
	 * ImmutableMap.of() supplies the entries, so the result has no plugins and needs no builder.
	 */
	public static UsrUserPluginUnifiedFactoryMap newEmptyInstance() {
		return new UsrUserPluginUnifiedFactoryMap( ImmutableMap.of() );
	}
	
	
	/**
	 * Private, so instances come only from newEmptyInstance, copyOfImpl or Builder.copyToMapImpl.
	 */
	private UsrUserPluginUnifiedFactoryMap(
			ImmutableMap< UsrUserPluginName, UsrUserPluginUnifiedFactory< ? > >
					impl )
	{
		super( SORT, impl );
	}
	
	
	@Override
	protected UsrUserPluginUnifiedFactoryMap copyOfImpl(
			ImmutableMap< UsrUserPluginName, UsrUserPluginUnifiedFactory< ? > >
					impl )
	{
		return new UsrUserPluginUnifiedFactoryMap( impl );
	}
	
	
	/**
	 * Opens a builder on the given entries through the builder's Map constructor, so later puts
	 * start from this map's contents.
	 */
	@Override
	protected UsrUserPluginUnifiedFactoryMap.Builder copyToBuilderImpl(
			ImmutableMap< UsrUserPluginName, UsrUserPluginUnifiedFactory< ? > >
					impl )
	{
		return new UsrUserPluginUnifiedFactoryMap.Builder( impl );
	}
	
	
	/**
	 * Mutable counterpart of the map; it is obtained from newInstance, or from copyToBuilderImpl
	 * to edit an existing map.
	 */
	public static final class Builder extends PbRcBaseObjectMap.Builder<
			UsrUserPluginName
			, UsrUserPluginUnifiedFactory< ? >
			, UsrUserPluginUnifiedFactoryMap
			, UsrUserPluginUnifiedFactoryMap.Builder >
	{
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				UsrModule.INSTANCE, UsrUserPluginUnifiedFactoryMap.Builder.class );
		
		
		public static UsrUserPluginUnifiedFactoryMap.Builder newInstance() {
			return new UsrUserPluginUnifiedFactoryMap.Builder();
		}
		
		
		private Builder() {
			super( SORT );
		}
		
		
		private Builder( Map< UsrUserPluginName
				, UsrUserPluginUnifiedFactory< ? > > impl )
		{
			super( SORT, impl );
		}
		
		
		private Builder( UsrUserPluginUnifiedFactoryMap base ) {
			super( SORT, base );
		}
		
		
		@Override
		protected UsrUserPluginUnifiedFactoryMap.Builder copyOfImpl(
				Map< UsrUserPluginName, UsrUserPluginUnifiedFactory< ? > > impl )
		{
			return new UsrUserPluginUnifiedFactoryMap.Builder( impl );
		}
		
		
		@Override
		protected UsrUserPluginUnifiedFactoryMap copyToMapImpl(
				LinkedHashMap< UsrUserPluginName
						, UsrUserPluginUnifiedFactory< ? > > impl )
		{
			// ImmutableMap.copyOf keeps the LinkedHashMap's order, so the built map iterates in
			// the order the entries were put.
			return new UsrUserPluginUnifiedFactoryMap( ImmutableMap.copyOf( impl ) );
		}
		
		
	}
	
	
}
