/*
 * Immutable, reference-counted table from resource names to ResourcePath handles, in which each
 * handle is keyed by its own name, together with a mutable Builder for assembling such tables.
 * Every query on a table or builder locks that object's monitor, checks it is not released, and
 * delegates to a ReferenceCountedObjectMap or that map's builder. Tables come only from
 * newEmptyInstance or Builder.build. To change a table, copy it with newBuilder, edit the builder
 * and build a new table. The builder's equals, hashCode and toString build a temporary table and
 * release it afterwards.
 */
package de.galberex.anfe.resource_handle;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResName;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Immutable table which associates resource names with resource paths.
 */
public final class ResourcePathTable
	extends BaseReferenceCountedObject
	implements Iterable<ResourcePath>
{

// SORT

	public static final ReferenceCountedObjectSort SORT
		= ReferenceCountedObjectSort.<ResourcePathTable>newInstance( AnynodefeModule.INSTANCE, ResourcePathTable.class );

// CREATION

	public static ResourcePathTable newEmptyInstance() {
		return new ResourcePathTable();
	}

// MEMBERS

	private final ReferenceCountedObjectMap<ResName, ResourcePath> map;

// CONSTRUCTION

	private ResourcePathTable() {
		super( SORT );

		this.map = ReferenceCountedObjectMap.newEmptyInstance();
	}

	private ResourcePathTable(ReferenceCountedObjectMap<ResName, ResourcePath> map) {
		// The map is retained here, so build can drop its own reference afterwards and leave the
		// table as the owner.
		super( SORT );

		PbArguments.checkNotNull( map, "map" );
		this.map = References.retain( map );
	}

// QUERY

	public boolean isEmpty() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.isEmpty();
		}
	}

	public int size() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.size();
		}
	}

	public boolean containsKey(ResName key) {
		// The key is checked before locking, so a null key fails even on a released table.
		PbArguments.checkNotNull( key, "key" );

		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.containsKey( key );
		}
	}

	public boolean containsValue(ResourcePath value) {
		PbArguments.checkNotNull( value, "value" );

		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.containsValue( value );
		}
	}

	public PbOptional<ResourcePath> get(ResName key) {
		PbArguments.checkNotNull( key, "key" );

		synchronized ( this.isMonitor ) {
			checkReleased();

			// A name with no entry gives an empty optional rather than null.
			return this.map.get( key );
		}
	}

	public Set<ResName> keySet() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.keySet();
		}
	}

	public Collection<ResourcePath> values() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.values();
		}
	}

	public Set<ReferenceCountedObjectMap.Entry<ResName, ResourcePath>> entrySet() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.entrySet();
		}
	}

	/**
	 * Creates an iterator over the resource paths.
	 */
	@Override
	public final Iterator<ResourcePath> iterator() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			// Only the values are iterated; the names are reached through keySet or entrySet.
			return this.map.values().iterator();
		}
	}

// BUILDING

	/**
	 * Creates a builder containing the elements of this map.
	 */
	public Builder newBuilder() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			// The table stays valid after copying; only newBuilderAndReleaseReference gives up a
			// reference.
			return Builder.copyOf( this );
		}
	}

	/**
	 * Creates a builder containing the elements of this map and releases a held reference to this map.
	 */
	public Builder newBuilderAndReleaseReference() {
		// The builder is made before the release because newBuilder calls checkReleased. The
		// caller must hold a reference and must not use this table afterwards.
		Builder result = newBuilder();

		References.cleanup( this );
		return result;
	}

// GENERAL

	@Override
	public int hashCode() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.hashCode();
		}
	}

	@Override
	public boolean equals(Object obj) {
		synchronized ( this.isMonitor ) {
			checkReleased();

			if ( this == obj ) {
				return true;
			}
			else if ( !(obj instanceof ResourcePathTable) ) {
				return false;
			}

			ResourcePathTable other = (ResourcePathTable) obj;
			// Retaining the other table keeps its map from being released during the comparison.
			// Equality is decided by map contents, so two distinct tables holding equal entries
			// compare equal.
			other.retainReference();
			try {
				return this.map.equals( other.map );
			}
			finally {
				other.releaseReference();
			}
		}
	}

	@Override
	public String toString() {
		synchronized ( this.isMonitor ) {
			checkReleased();

			return this.map.toString();
		}
	}

// RELEASABLE

	/**
	 * Called when the reference count reaches zero after being decremented.
	 */
	@Override
	protected void onRelease() {
		// Dropping the table's reference to the map is its only cleanup.
		References.cleanup( this.map );
	}

// BUILDER

	/**
	 * Builder for a resource path table.
	 */
	public static final class Builder
		extends BaseReferenceCountedObject
		implements Iterable<ResourcePath>
	{

	// SORT

		public static final ReferenceCountedObjectSort SORT
			= ReferenceCountedObjectSort.<Builder>newInstance( AnynodefeModule.INSTANCE, Builder.class );

	// CREATION

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(ResourcePathTable source) {
			return new Builder( source );
		}

	// MEMBERS

		private final ReferenceCountedObjectMap.Builder<ResName, ResourcePath> builder;

	// CONSTRUCTION

		private Builder() {
			super( SORT );

			this.builder = ReferenceCountedObjectMap.Builder.newInstance();
		}

		private Builder(ResourcePathTable source) {
			super( SORT );

			PbArguments.checkNotNull( source, "source" );

			// The source is retained while its map is copied. Its monitor is not taken, so the
			// copy relies on the table being immutable.
			source.retainReference();
			try {
				this.builder = source.map.newBuilder();
			}
			finally {
				source.releaseReference();
			}
		}

	// QUERY

		public boolean isEmpty() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.isEmpty();
			}
		}

		public int size() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.size();
			}
		}

		public boolean containsKey(ResName key) {
			PbArguments.checkNotNull( key, "key" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.containsKey( key );
			}
		}

		public boolean containsValue(ResourcePath value) {
			PbArguments.checkNotNull( value, "value" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.containsValue( value );
			}
		}

		public PbOptional<ResourcePath> get(ResName key) {
			PbArguments.checkNotNull( key, "key" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.get( key );
			}
		}

		public boolean add(ResourcePath value) {
			PbArguments.checkNotNull( value, "value" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				// The key is always the handle's own name. getName checks the handle, so a
				// released ResourcePath fails here before anything is stored.
				return this.builder.put( value.getName(), value );
			}
		}

		public PbOptional<ResourcePath> addAndGet(ResourcePath value) {
			PbArguments.checkNotNull( value, "value" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.putAndGet( value.getName(), value );
			}
		}

		/**
		 * Copies every entry of the given table into this builder, using the names the table
		 * already holds as keys.
		 */
		public void addAll(ResourcePathTable map) {
			PbArguments.checkNotNull( map, "map" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				this.builder.putAll( map.map );
			}
		}

		public void addAll(Builder builder) {
			PbArguments.checkNotNull( builder, "builder" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				this.builder.putAll( builder.builder );
			}
		}

		public boolean remove(ResName key) {
			PbArguments.checkNotNull( key, "key" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.remove( key );
			}
		}

		public PbOptional<ResourcePath> removeAndGet(ResName key) {
			PbArguments.checkNotNull( key, "key" );

			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.removeAndGet( key );
			}
		}

		public boolean removeValue(ResourcePath value) {
			PbArguments.checkNotNull( value, "value" );

			// The name is taken from the value, so this removes whatever handle is stored under
			// that name, even a different ResourcePath instance.
			return remove( value.getName() );
		}

		public PbOptional<ResourcePath> removeValueAndGet(ResourcePath value) {
			PbArguments.checkNotNull( value, "value" );

			// Also matches by name alone, so the returned optional may hold a different instance
			// than value.
			return removeAndGet( value.getName() );
		}

		public void clear() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				this.builder.clear();
			}
		}

		public Set<ResName> keys() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.keySet();
			}
		}

		public Collection<ResourcePath> values() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.values();
			}
		}

		public Set<ReferenceCountedObjectMap.Entry<ResName, ResourcePath>> entrySet() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.entrySet();
			}
		}

		/**
		 * Creates an iterator over the resource paths.
		 */
		@Override
		public Iterator<ResourcePath> iterator() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				return this.builder.values().iterator();
			}
		}

	// BUILDING

		public ResourcePathTable build() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				// Reference count of the built map: build hands back one reference, the
				// constructor retains a second, and the finally clause drops the first, leaving
				// the table as the sole holder.
				ReferenceCountedObjectMap<ResName, ResourcePath> map = this.builder.build();
				try {
					return new ResourcePathTable( map );
				}
				finally {
					References.cleanup( map );
				}
			}
		}

		/**
		 * Returns a map built from this builder and releases a held reference to this builder.
		 */
		public ResourcePathTable buildAndReleaseReference() {
			// The table is built while this builder is still held; the caller must not use the
			// builder after this call.
			ResourcePathTable result = build();

			References.cleanup( this );
			return result;
		}

	// GENERAL

		@Override
		public int hashCode() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				// The hash is taken from a temporary table, so it matches the hash of the table
				// this builder would build now.
				ResourcePathTable instance = build();
				try {
					return instance.hashCode();
				}
				finally {
					References.cleanup( instance );
				}
			}
		}

		@Override
		public boolean equals(Object obj) {
			synchronized ( this.isMonitor ) {
				checkReleased();

				if ( this == obj ) {
					return true;
				}
				else if ( !(obj instanceof Builder) ) {
					return false;
				}

				Builder other = (Builder) obj;
				ResourcePathTable instance = build();
				try {
					// The other builder's build takes its own monitor while this one is held.
					ResourcePathTable otherInstance = other.build();
					try {
						return instance.equals( otherInstance );
					}
					finally {
						References.cleanup( otherInstance );
					}
				}
				finally {
					References.cleanup( instance );
				}
			}
		}

		@Override
		public String toString() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				// The text is that of the table this builder would build now.
				ResourcePathTable instance = build();
				try {
					return instance.toString();
				}
				finally {
					References.cleanup( instance );
				}
			}
		}

	// RELEASABLE

		/**
		 * Called when the reference count reaches zero after being decremented.
		 */
		@Override
		protected void onRelease() {
			// Releasing the builder is the only cleanup; tables built earlier keep their own maps.
			References.cleanup( this.builder );
		}

	}

}
