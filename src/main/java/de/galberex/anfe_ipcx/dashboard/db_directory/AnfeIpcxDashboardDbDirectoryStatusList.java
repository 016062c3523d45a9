/*
 * Holds an immutable, ordered list of directory status elements backed by a Guava ImmutableList,
 * plus a mutable Builder that converts back and forth with it. The static factories return the
 * shared EMPTY_INSTANCE for empty input and copy non-empty input. store writes each element into
 * an array PbStore, and restore reads one back through Builder.restore, which skips elements that
 * fail to restore. toString renders the same store using TO_STRING_INSTANCE options.
 */
package de.galberex.anfe_ipcx.dashboard.db_directory;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDashboardDbDirectoryStatusList
	extends PbBaseArrayList< //
		AnfeIpcxDashboardDbDirectoryStatus, //
		AnfeIpcxDashboardDbDirectoryStatusList.Builder, //
		AnfeIpcxDashboardDbDirectoryStatusList >
	
	implements PbToStoreConvertible {
	
	public static AnfeIpcxDashboardDbDirectoryStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnfeIpcxDashboardDbDirectoryStatusList of( //
		AnfeIpcxDashboardDbDirectoryStatus... elements ) {
		
		PbArguments.checkNotNull( elements, "elements" );
		
		// Empty varargs reuse the shared empty list. Guava's ImmutableList.copyOf throws
		// NullPointerException if any element is null.
		if ( elements.length == 0 )
			return getEmptyInstance();
		else
			return new AnfeIpcxDashboardDbDirectoryStatusList( ImmutableList.copyOf( elements ) );
		}
	
	public static AnfeIpcxDashboardDbDirectoryStatusList copyOf( //
		Collection< AnfeIpcxDashboardDbDirectoryStatus > collection ) {
		
		PbArguments.checkNotNull( collection, "collection" );
		
		if ( collection.isEmpty() )
			return getEmptyInstance();
		else
			return new AnfeIpcxDashboardDbDirectoryStatusList( ImmutableList.copyOf( collection ) );
		}
	
	/**
	 * Goes through the Builder, so broken entries are dropped rather than failing the whole call;
	 * for example, a store of three entries with one malformed gives a list of two.
	 */
	public static AnfeIpcxDashboardDbDirectoryStatusList restore( PbStore store ) {
		
		return AnfeIpcxDashboardDbDirectoryStatusList.Builder.restore( store ).build();
		}
	
	//
	
	private AnfeIpcxDashboardDbDirectoryStatusList( ImmutableList< AnfeIpcxDashboardDbDirectoryStatus > list ) {
		
		super( list );
		}
	
	@Override
	public final PbStore store( PbStoreOptions options ) {
		
		// The result is an array store in list order, with one sub-store per element written using
		// the same options.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		
		for ( final AnfeIpcxDashboardDbDirectoryStatus element : list )
			storeBuilder.appendStore( element.store( options ) );
		
		return storeBuilder.build();
		}
	
	@Override
	public AnfeIpcxDashboardDbDirectoryStatus[] toArray() {
		
		// Passing an array of exactly size() lets the list fill it directly and return the
		// element-typed array.
		return list.toArray( new AnfeIpcxDashboardDbDirectoryStatus[ size() ] );
		}
	
	@Override
	public String toString() {
		
		return store( PbStoreOptions.TO_STRING_INSTANCE ).toString();
		}
	
	//
	
	@Override
	protected final AnfeIpcxDashboardDbDirectoryStatusList copyOfImpl( List< AnfeIpcxDashboardDbDirectoryStatus > list ) {
		
		// Unlike copyOf, this has no empty shortcut, so an empty list still produces a new
		// instance.
		return new AnfeIpcxDashboardDbDirectoryStatusList( ImmutableList.copyOf( list ) );
		}
	
	@Override
	protected final AnfeIpcxDashboardDbDirectoryStatusList.Builder copyToBuilderImpl( //
		ImmutableList< AnfeIpcxDashboardDbDirectoryStatus > list ) {
		
		return new AnfeIpcxDashboardDbDirectoryStatusList.Builder( list );
		}
	
	//
	
	private final static AnfeIpcxDashboardDbDirectoryStatusList EMPTY_INSTANCE = //
		new AnfeIpcxDashboardDbDirectoryStatusList( ImmutableList.< AnfeIpcxDashboardDbDirectoryStatus >of() );
		
	//
	
	public final static class Builder
		extends
			PbBaseArrayList.Builder< //
				AnfeIpcxDashboardDbDirectoryStatus, //
				AnfeIpcxDashboardDbDirectoryStatusList, //
				AnfeIpcxDashboardDbDirectoryStatusList.Builder > {
		
		public static AnfeIpcxDashboardDbDirectoryStatusList.Builder newInstance() {
			
			return new AnfeIpcxDashboardDbDirectoryStatusList.Builder();
			}
		
		public static AnfeIpcxDashboardDbDirectoryStatusList.Builder newInstance( int initialCapacity ) {
			
			return new AnfeIpcxDashboardDbDirectoryStatusList.Builder( initialCapacity );
			}
		
		public static AnfeIpcxDashboardDbDirectoryStatusList.Builder copyOf( //
			Collection< AnfeIpcxDashboardDbDirectoryStatus > collection ) {
			
			return new AnfeIpcxDashboardDbDirectoryStatusList.Builder( collection );
			}
		
		public static AnfeIpcxDashboardDbDirectoryStatusList.Builder copyOf( AnfeIpcxDashboardDbDirectoryStatusList source ) {
		
			return new AnfeIpcxDashboardDbDirectoryStatusList.Builder( source );
			}
		
		public static AnfeIpcxDashboardDbDirectoryStatusList.Builder restore( PbStore store ) {
			
			PbArguments.checkNotNull( store, "store" );
			
			// The capacity is presized from store.length().
			final AnfeIpcxDashboardDbDirectoryStatusList.Builder builder = newInstance( store.length() );
			
			// elements that cannot be restored are skipped
			for ( final PbStore subStore : store.stores() )
				try {
					builder.add( AnfeIpcxDashboardDbDirectoryStatus.restore( subStore ) );
					} 
				catch ( Exception e ) {
					} 
			
			return builder;
			}
		
		//
		
		private Builder() {
			
			super();
			}
		
		private Builder( int initialCapacity ) {
			
			super( initialCapacity );
			}
		
		private Builder( Collection< AnfeIpcxDashboardDbDirectoryStatus > collection ) {
			
			super( collection );
			}
		
		private Builder( AnfeIpcxDashboardDbDirectoryStatusList source ) {
			
			super( source );
			}
		
		@Override
		public AnfeIpcxDashboardDbDirectoryStatus[] toArray() {
			
			return list.toArray( new AnfeIpcxDashboardDbDirectoryStatus[ size() ] );
			}
		
		public PbStore store( PbStoreOptions options ) {
			
			// Builds a snapshot of the current contents first, so the output matches what build
			// would produce at this moment.
			return build().store( options );
			}
		
		//
		
		@Override
		protected AnfeIpcxDashboardDbDirectoryStatusList.Builder copyOfImpl( //
			List< AnfeIpcxDashboardDbDirectoryStatus > list ) {
			
			// Returns a new builder holding a copy of the given list.
			return copyOf( list );
			}
		
		@Override
		protected AnfeIpcxDashboardDbDirectoryStatusList copyToListImpl( //
			ArrayList< AnfeIpcxDashboardDbDirectoryStatus > list ) {
			
			// Routing through the outer copyOf means an empty ArrayList maps to the shared empty
			// instance.
			return AnfeIpcxDashboardDbDirectoryStatusList.copyOf( list );
			}
		}
	}
