/*
 * Holds an immutable, reference-counted map from identifiers to application user entities,
 * together with a mutable Builder that produces it. The base PbRcBaseObjectMap calls copyOfImpl
 * and copyToBuilderImpl to copy this concrete type and to open a builder on its entries.
 * Builder.copyToMapImpl freezes the builder's LinkedHashMap into a new map.
 */
package de.galberex.usr.app_user;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrModule;

import java.util.LinkedHashMap;
import java.util.Map;

public final class
UsrAppUserEntityMap extends PbRcBaseObjectMap<
		PbIdentifier, UsrAppUserEntity,
		UsrAppUserEntityMap.Builder, UsrAppUserEntityMap >
{
	
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			UsrModule.INSTANCE, UsrAppUserEntityMap.class );
	
	
	public static
	UsrAppUserEntityMap newEmptyInstance() {
		// ImmutableMap.of() makes a map with no entities, so no builder is needed.
		return new UsrAppUserEntityMap( ImmutableMap.of() );
	}
	
	
	/**
	 * Private, so instances come only from newEmptyInstance, copyOfImpl or Builder.copyToMapImpl.
	 */
	private
	UsrAppUserEntityMap( ImmutableMap< PbIdentifier, UsrAppUserEntity > impl ) {
		super( UsrAppUserEntityMap.SORT, impl );
	}
	
	
	@Override
	protected
	UsrAppUserEntityMap copyOfImpl( ImmutableMap< PbIdentifier, UsrAppUserEntity > impl ) {
		return new UsrAppUserEntityMap( impl );
	}
	
	
	@Override
	protected
	UsrAppUserEntityMap.Builder copyToBuilderImpl( ImmutableMap< PbIdentifier, UsrAppUserEntity > impl ) {
		// Starts a builder from these entries, so later edits begin with the current contents.
		return new UsrAppUserEntityMap.Builder( impl );
	}
	
	
	public static final
	class	Builder extends PbRcBaseObjectMap.Builder<
			PbIdentifier, UsrAppUserEntity,
			UsrAppUserEntityMap, UsrAppUserEntityMap.Builder >
	{
		
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				UsrModule.INSTANCE, UsrAppUserEntityMap.Builder.class );
		
		
		/**
		 * Creates a builder with no entries.
		 */
		public static
		UsrAppUserEntityMap.Builder newInstance() {
			return new UsrAppUserEntityMap.Builder();
		}
		
		
		private
		Builder() {
			super( UsrAppUserEntityMap.Builder.SORT );
		}
		
		
		private
		Builder( Map< PbIdentifier, UsrAppUserEntity > impl ) {
			super( UsrAppUserEntityMap.Builder.SORT, impl );
		}
		
		
		private
		Builder( UsrAppUserEntityMap base ) {
			super( UsrAppUserEntityMap.Builder.SORT, base );
		}
		
		
		@Override
		protected
		UsrAppUserEntityMap.Builder copyOfImpl( Map< PbIdentifier, UsrAppUserEntity > impl ) {
			return new UsrAppUserEntityMap.Builder( impl );
		}
		
		
		@Override
		protected
		UsrAppUserEntityMap copyToMapImpl( LinkedHashMap< PbIdentifier, UsrAppUserEntity > impl ) {
			// ImmutableMap.copyOf keeps the LinkedHashMap's order, so the built map iterates in
			// the order the entities were put.
			return new UsrAppUserEntityMap( ImmutableMap.copyOf( impl ) );
		}
		
		
	}
	
	
}
