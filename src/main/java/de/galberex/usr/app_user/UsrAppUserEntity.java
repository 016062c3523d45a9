/*
 * Binds a user entity to one application user. newInstance wraps each app-user plugin factory so
 * that it gains the fixed user, turning an app-user factory map into the generic plugin factory
 * map the base entity expects. The wrapper UsrUserPluginUnifiedFactoryImpl retains the user and
 * the factory and forwards newPlugin with the user inserted. user() returns the user without a new
 * reference, while getUser() returns a retained one.
 */
package de.galberex.usr.app_user;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserEntity;
import de.galberex.usr.UsrUserEntityOptionsProvider;
import de.galberex.usr.UsrUserPlugin;
import de.galberex.usr.UsrUserPluginDb;
import de.galberex.usr.UsrUserPluginName;
import de.galberex.usr.UsrUserPluginOptions;
import de.galberex.usr.UsrUserPluginUnifiedFactory;
import de.galberex.usr.UsrUserPluginUnifiedFactoryMap;

public final
class UsrAppUserEntity extends UsrUserEntity {
	
	
	public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance( UsrModule.INSTANCE, UsrAppUserEntity.class );
	
	
	public static
	UsrAppUserEntity newInstance(
			PbRcContextMap db_context_map,
			UsrAppUserEntityOptionsProvider app_user_entity_options_provider,
			UsrAppUser app_user,
			UsrAppUserPluginUnifiedFactoryMap app_user_plugin_unified_factory_map,
			TraceAnchorFactory trace_anchor_factory )
	{
		
		// Only the user and the factory map are checked here; the remaining arguments go to the
		// base constructor unchecked.
		PbArguments.checkNotNull( app_user, "user" );
		PbArguments.checkNotNull( app_user_plugin_unified_factory_map, "appUserPluginFactories" );
		
		UsrUserPluginUnifiedFactoryMap user_plugin_unified_factory_map =
				UsrAppUserEntity.createPluginFactories(
						app_user, app_user_plugin_unified_factory_map );
		
		try {
			return new UsrAppUserEntity( db_context_map, app_user_entity_options_provider,
					app_user, user_plugin_unified_factory_map, trace_anchor_factory );
		} finally {
			// Drops the temporary map's reference even if the constructor throws, leaving the
			// entity with whatever its base constructor kept.
			References.cleanup( user_plugin_unified_factory_map );
		}
		
	}
	
	
	private static
	UsrUserPluginUnifiedFactoryMap createPluginFactories(
			UsrAppUser app_user, UsrAppUserPluginUnifiedFactoryMap app_user_plugin_unified_factory_map )
	{
		
		// Entries are added in the source map's iteration order, and each name keeps the same key
		// with a wrapped factory.
		UsrUserPluginUnifiedFactoryMap.Builder
		builder = UsrUserPluginUnifiedFactoryMap.Builder.newInstance();
		
		for ( PbRcBaseObjectMap.Entry<
				UsrUserPluginName, UsrAppUserPluginUnifiedFactory< ? > > e
				: app_user_plugin_unified_factory_map.entrySet() )
		{
			
			UsrUserPluginUnifiedFactoryImpl< ? > user_plugin_unified_factory =
					new UsrUserPluginUnifiedFactoryImpl( app_user, e.value() );
			
			try {
				builder.put( e.getKey(), user_plugin_unified_factory );
			} finally {
				// Drops the reference this loop created after put, whether put succeeds or throws.
				References.cleanup( user_plugin_unified_factory );
			}
			
		}
		
		// The caller receives the built map and must clean it up, as newInstance does.
		return builder.buildAndReleaseReference();
	
	}
	
	
	private
	UsrAppUserEntity( PbRcContextMap db_context_map,
			UsrAppUserEntityOptionsProvider app_user_entity_options_provider,
			UsrAppUser app_user,
			UsrUserPluginUnifiedFactoryMap app_user_plugin_unified_factory_map,
			TraceAnchorFactory trace_anchor_factory )
	{
		
		super( UsrAppUserEntity.SORT, UsrAppUserEntity.class,
				db_context_map, app_user_entity_options_provider,
				app_user_plugin_unified_factory_map, trace_anchor_factory );
		
		// Retains the user; onRelease cleans it up.
		this.fixUser = References.retain( app_user );
		
	}
	
	
	@Override
	public
	UsrAppUser user() {
		// Returns the user without retaining it, so it is valid only while this entity is not
		// released.
		synchronized ( this.isMonitor ) {
			this.checkReleased();
			return this.fixUser;
		}
	}
	
	
	@Override
	public
	UsrAppUser getUser() {
		// The caller owns the retained reference and must clean it up.
		synchronized ( this.isMonitor ) {
			this.checkReleased();
			return References.retain( this.fixUser );
		}
	}
	
	
	@Override
	protected
	void onRelease() {
		// Releases the tracing object, the user and the plugins.
		References.cleanup( this.isTrs );
		References.cleanup( this.fixUser );
		References.cleanup( this.fixPlugins );
	}
	
	
	private final
	UsrAppUser fixUser;
	
	
	/**
	 * Adapts an app-user plugin factory to the generic factory interface by holding the user that
	 * the generic newPlugin signature does not carry.
	 */
	private static final
	class	UsrUserPluginUnifiedFactoryImpl
			< OPTIONS extends UsrUserPluginOptions >
			extends BaseReferenceCountedObject implements
			UsrUserPluginUnifiedFactory< OPTIONS >
	{
		
		
		public static final ReferenceCountedObjectSort
		SORT = ReferenceCountedObjectSort.newInstance( UsrModule.INSTANCE,
				UsrAppUserEntity.UsrUserPluginUnifiedFactoryImpl.class );
		
		
		public
		UsrUserPluginUnifiedFactoryImpl(
				UsrAppUser app_user,
				UsrAppUserPluginUnifiedFactory< OPTIONS > app_user_plugin_unified_factory )
		{
			
			// The sort is registered before the null checks run.
			super( UsrAppUserEntity.UsrUserPluginUnifiedFactoryImpl.SORT );
			
			PbArguments.checkNotNull( app_user, "user" );
			PbArguments.checkNotNull( app_user_plugin_unified_factory, "pluginUnifiedFactory" );
			
			this.fixUser = References.retain( app_user );
			this.fixPluginUnifiedFactory = References.retain( app_user_plugin_unified_factory );
			
		}
		
		
		@Override
		public
		UsrUserPlugin newPlugin(
				PbRcContextMap db_context_map,
				UsrUserPluginDb plugin_db,
				UsrUserEntityOptionsProvider< ? > owner_options_provider,
				TraceAnchorFactory trace_anchor_factory )
		{
			
			// Passes every argument through and inserts the held user between plugin_db and
			// owner_options_provider.
			return this.fixPluginUnifiedFactory.newPlugin(
					db_context_map, plugin_db, this.fixUser, owner_options_provider, trace_anchor_factory );
			
		}
		
		
		protected
		void onRelease() {
			
			// Releases the two references taken in the constructor.
			References.cleanup( this.fixUser );
			References.cleanup( this.fixPluginUnifiedFactory );
			
		}
		
		
		private final
		UsrAppUser fixUser;
		private final
		UsrAppUserPluginUnifiedFactory< OPTIONS > fixPluginUnifiedFactory;
		
		
	}
	
	
}
