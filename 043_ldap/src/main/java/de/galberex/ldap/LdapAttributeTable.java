package de.galberex.ldap;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * An {@code LdapAttributeTable} is an immutable, name-sorted table of
 * {@code LdapAttribute}s.
 */
public final class LdapAttributeTable implements Iterable<LdapAttribute> {
	/////////////////////////////////////////////////////////////////////////
	//
	// STATICS
	//
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Return the empty instance of this class.
	 *
	 * @return The empty instance of this class.
	 */
	public static LdapAttributeTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Instance method, so a table is needed to call it; it does not read this table's contents. An
	 * empty collection yields the shared empty instance, a null collection fails in isEmpty()
	 * before any builder is made.
	 */
	public LdapAttributeTable copyOf( Collection<LdapAttribute> attributes ) {
		if ( attributes.isEmpty() ) {
			return getEmptyInstance();
		}

		return Builder.copyOf( attributes ).build();
	}

	/**
	 * Restores an {@code LdapAttributeTable} from the given {@code store}.
	 * Entries that cannot be restored as {@code LdapAttribute} are skipped.
	 *
	 * @param store The {@code PbStore} to restore the {@code LdapAttributeTable}
	 *        from.
	 *
	 * @return The restored {@code LdapAttributeTable}.
	 */
	public static LdapAttributeTable restore( PbStore store ) {
		return Builder.restore( store ).build();
	}

	/////////////////////////////////////////////////////////////////////////
	//
	// CONSTANTS
	//
	/////////////////////////////////////////////////////////////////////////

	private static final LdapAttributeTable EMPTY_INSTANCE = new LdapAttributeTable( ImmutableSortedMap.of() );

	/////////////////////////////////////////////////////////////////////////
	//
	// MEMBERS
	//
	/////////////////////////////////////////////////////////////////////////

	private final ImmutableSortedMap<String, LdapAttribute> attributes;

	private int hash;

	private LdapAttributeTable( ImmutableSortedMap<String, LdapAttribute> attributes ) {
		PbArguments.checkNotNull( attributes, "attributes" );

		this.attributes = attributes;
	}

	/////////////////////////////////////////////////////////////////////////
	//
	// PUBLIC METHODS
	//
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the number of attributes within this container.
	 *
	 * @return The number of attributes within this container.
	 */
	public int size() {
		return attributes.size();
	}

	/**
	 * Returns {@code true} if this container contains no attributes.
	 *
	 * @return {@code true} if this container contains no attributes.
	 */
	public boolean isEmpty() {
		return attributes.isEmpty();
	}

	/**
	 * Return {@code true} if this container contains an {@code LdapAttribute}
	 * associated with the given {@code name}.
	 *
	 * @param name The other {@code LdapAttribute} name.
	 *
	 * @return {@code true} if this container contains the given {@code
	 *         LdapAttribute} name.
	 *
	 * @throws NullPointerException The argument was {@code null}.
	 */
	public boolean contains( String name ) {
		PbArguments.checkNotNull( name, "name" );

		return attributes.containsKey( name );
	}

	/**
	 * Return {@code true} if this container contains the given {@code
	 * LdapAttribute}.
	 *
	 * @param attribute The other {@code LdapAttribute}.
	 *
	 * @return {@code true} if this container contains the given {@code
	 *         LdapAttribute}.
	 *
	 * @throws NullPointerException The argument was {@code null}.
	 */
	public boolean contains( LdapAttribute attribute ) {
		PbArguments.checkNotNull( attribute, "attribute" );

		// Linear scan over all values with equals(), unlike the name lookup, which is logarithmic
		// in the sorted map.
		return attributes.containsValue( attribute );
	}

	/**
	 * Returns an {@code Optional} of the {@code LdapAttribute} with the first
	 * {@code name} in sort order.
	 *
	 * @return {@code Optional.of(LdapAttribute)} with the first {@code name}
	 *         else the {@code Optional.empty()}.
	 */
	public PbOptional<LdapAttribute> first() {
		// Checked first because firstKey() on an empty sorted map throws NoSuchElementException
		// instead of returning null.
		String name = attributes.isEmpty() ? null : attributes.firstKey();

		if ( name != null ) {
			return PbOptional.of( attributes.get( name ) );
		}
		else {
			return PbOptional.empty();
		}
	}

	/**
	 * Returns an {@code Optional} of the {@code LdapAttribute} with the last
	 * {@code name} in sort order.
	 *
	 * @return {@code Optional.of(LdapAttribute)} with the last {@code name}
	 *         else the {@code Optional.empty()}.
	 */
	public PbOptional<LdapAttribute> last() {
		// Same guard as first(): lastKey() throws on an empty map.
		String name = attributes.isEmpty() ? null : attributes.lastKey();

		if ( name != null ) {
			return PbOptional.of( attributes.get( name ) );
		}
		else {
			return PbOptional.empty();
		}
	}

	/**
	 * Get the {@code LdapAttribute} associated with the given {@code name}.
	 *
	 * @param name The {@code name} to get the associated {@code LdapAttribute}
	 *        from.
	 *
	 * @return The {@code LdapAttribute} associated with the given {@code name}.
	 *
	 * @throws NullPointerException The argument was {@code null}.
	 */
	public PbOptional<LdapAttribute> get( String name ) {
		PbArguments.checkNotNull( name, "name" );

		return PbOptional.ofNullable( attributes.get( name ) );
	}

	/**
	 * Returns an {@code Iterable} containing all {@code name}s of contained
	 * {@code LdapAttribute}s.
	 *
	 * <b>WARNING:</b> The returned {@code Iterable} is a view of the used data
	 * not a copy.
	 *
	 * @return An {@code Iterable} containing all {@code name}s of contained
	 *         {@code LdapAttribute}s.
	 */
	public Iterable<String> names() {
		// The key set of an immutable map, so callers cannot change the table through it, though
		// it is not a detached copy.
		return attributes.keySet();
	}

	/**
	 * Returns an iterator over the {@link LdapAttribute}s contained within this
	 * instance.
	 *
	 * @return An iterator over the {@link LdapAttribute}s contained within this
	 *         instance.
	 */
	@Override
	public Iterator<LdapAttribute> iterator() {
		return attributes.values().iterator();
	}

	/**
	 * Returns a {@code PbStore} containing all stored attributes.
	 *
	 * @return A {@code PbStore} containing all stored attributes.
	 */
	public PbStore store() {
		// Entries are appended in ascending name order, so two equal tables always produce the
		// same store and the same toString().
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for ( Iterator<LdapAttribute> iterator = attributes.values().iterator(); iterator.hasNext(); ) {
			LdapAttribute attribute = iterator.next();
			storeBuilder.appendStore( attribute.store() );
		}

		return storeBuilder.build();
	}

	/**
	 * Returns a {@code Builder} created using this {@code LdapAttributeTable} as
	 * template.
	 *
	 * @return A {@code Builder} created using this {@code LdapAttributeTable} as
	 *         template.
	 */
	public Builder newBuilder() {
		return Builder.copyOf( this );
	}

	@Override
	public int hashCode() {
		// Racy single-check caching: two threads may both compute the hash, but they write the
		// same value derived from an immutable map, so no lock is needed. The field is read once
		// into a local so the check and the return see the same value.
		int result = this.hash;

		if ( result == 0 ) {
			this.hash = result = attributes.hashCode();
		}

		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}

		if ( !(obj instanceof LdapAttributeTable) ) {
			return false;
		}
		LdapAttributeTable other = (LdapAttributeTable)obj;

		// Fast rejection when both hashes are already cached and differ. A 0 on either side means
		// "not cached", so it must never count as a mismatch; equal hashes prove nothing and fall
		// through to the map comparison.
		if ( (this.hash != 0) && (other.hash != 0) && (this.hash != other.hash) ) {
			return false;
		}

		if ( !this.attributes.equals( other.attributes ) ) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Builds the full store just to print; cost grows with the number and size of attributes.
		return store().toString();
	}

	/////////////////////////////////////////////////////////////////////////
	//
	// BUILDER
	//
	/////////////////////////////////////////////////////////////////////////

	public static final class Builder
			implements Iterable<LdapAttribute> {
		/////////////////////////////////////////////////////////////////////
		//
		// STATICS
		//
		/////////////////////////////////////////////////////////////////////

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf( Collection<LdapAttribute> source ) {
			return new Builder( source );
		}

		public static Builder copyOf( LdapAttributeTable source ) {
			return new Builder( source );
		}

		public static Builder restore( PbStore store ) {
			PbArguments.checkNotNull( store, "store" );

			Builder builder = newInstance();

			// Malformed entries are skipped silently, so a store with three entries of which one
			// fails restoration yields a table of two. Entries with the same name overwrite
			// earlier ones, the last one read wins.
			for ( PbStore subStore : store.stores() ) {
				LdapAttribute attribute;

				try {
					attribute = LdapAttribute.restore( subStore );
				}
				catch ( PbRestorationException ignored ) {
					continue;
				}
				builder.add( attribute );
			}

			return builder;
		}

		/////////////////////////////////////////////////////////////////////
		//
		// MEMBERS
		//
		/////////////////////////////////////////////////////////////////////

		private final TreeMap<String, LdapAttribute> attributes;

		/////////////////////////////////////////////////////////////////////
		//
		// PUBLIC METHODS
		//
		/////////////////////////////////////////////////////////////////////

		private Builder() {
			this.attributes = new TreeMap<>();
		}

		private Builder( Collection<LdapAttribute> source ) {
			PbArguments.checkNotNull( source, "source" );

			this.attributes = new TreeMap<>();

			addAll( source );
		}

		private Builder( LdapAttributeTable source ) {
			PbArguments.checkNotNull( source, "source" );

			// Copied into a new TreeMap so edits to the builder never touch the immutable source
			// table.
			this.attributes = new TreeMap<>( source.attributes );
		}

		/**
		 * Returns the number of attributes within this container.
		 *
		 * @return The number of attributes within this container.
		 */
		public int size() {
			return attributes.size();
		}

		/**
		 * Returns {@code true} if this container contains no attributes.
		 *
		 * @return {@code true} if this container contains no attributes.
		 */
		public boolean isEmpty() {
			return attributes.isEmpty();
		}

		/**
		 * Return {@code true} if this container contains an {@code LdapAttribute}
		 * associated with the given {@code name}.
		 *
		 * @param name The other {@code LdapAttribute} name.
		 *
		 * @return {@code true} if this container contains the given {@code
		 *         LdapAttribute} name.
		 *
		 * @throws NullPointerException The argument was {@code null}.
		 */
		public boolean contains( String name ) {
			PbArguments.checkNotNull( name, "name" );

			return attributes.containsKey( name );
		}

		/**
		 * Return {@code true} if this container contains the given {@code
		 * LdapAttribute}.
		 *
		 * @param attribute The other {@code LdapAttribute}.
		 *
		 * @return {@code true} if this container contains the given {@code
		 *         LdapAttribute}.
		 *
		 * @throws NullPointerException The argument was {@code null}.
		 */
		public boolean contains( LdapAttribute attribute ) {
			PbArguments.checkNotNull( attribute, "attribute" );

			return attributes.containsValue( attribute );
		}

		/**
		 * Returns an {@code Optional} of the {@code LdapAttribute} with the first
		 * {@code name} in sort order.
		 *
		 * @return {@code Optional.of(LdapAttribute)} with the first {@code name}
		 *         else the {@code Optional.empty()}.
		 */
		public PbOptional<LdapAttribute> first() {
			String name = attributes.isEmpty() ? null : attributes.firstKey();

			if ( name != null ) {
				return PbOptional.of( attributes.get( name ) );
			}
			else {
				return PbOptional.empty();
			}
		}

		/**
		 * Returns an {@code Optional} of the {@code LdapAttribute} with the last
		 * {@code name} in sort order.
		 *
		 * @return {@code Optional.of(LdapAttribute)} with the last {@code name}
		 *         else the {@code Optional.empty()}.
		 */
		public PbOptional<LdapAttribute> last() {
			String name = attributes.isEmpty() ? null : attributes.lastKey();

			if ( name != null ) {
				return PbOptional.of( attributes.get( name ) );
			}
			else {
				return PbOptional.empty();
			}
		}

		/**
		 * Get the {@code LdapAttribute} associated with the given {@code name}.
		 *
		 * @param name The {@code name} to get the associated {@code LdapAttribute}
		 *        from.
		 *
		 * @return The {@code LdapAttribute} associated with the given {@code name}.
		 *
		 * @throws NullPointerException The argument was {@code null}.
		 */
		public PbOptional<LdapAttribute> get( String name ) {
			PbArguments.checkNotNull( name, "name" );

			return PbOptional.ofNullable( attributes.get( name ) );
		}

		/**
		 * Add the given {@link LdapAttribute} replacing equally named
		 * {@code LdapAttribute}.
		 *
		 * @param attribute The {@code LdapAttribute} to be added.
		 *
		 * @return The previous associated {@code LdapAttribute} or
		 *         {@code PbOptional.empty()} in case that there was no associated
		 *         {@code LdapAttribute} before.
		 *
		 * @throws NullPointerException The argument was {@code null}.
		 */
		public PbOptional<LdapAttribute> add( LdapAttribute attribute ) {
			PbArguments.checkNotNull( attribute, "attribute" );

			// Keyed by the attribute's own name, so adding a second attribute with an existing
			// name replaces the first and returns it.
			return PbOptional.ofNullable( attributes.put( attribute.getName(), attribute ) );
		}

		/**
		 * Adds all contained {@code LdapAttribute}s of the given
		 * {@code attributes} replacing equally named {@code LdapAttribute}s.
		 *
		 * @param attributes The {@code LdapAttribute}s to be added.
		 *
		 * @throws NullPointerException The argument was {@code null}.
		 */
		public void addAll( LdapAttributeTable attributes ) {
			PbArguments.checkNotNull( attributes, "attributes" );

			this.attributes.putAll( attributes.attributes );
		}

		/**
		 * Adds all contained {@code LdapAttribute}s of the given {@code
		 * builder} replacing equally named {@code LdapAttribute}s.
		 *
		 * @param builder The {@code LdapAttribute}s to be added.
		 *
		 * @throws NullPointerException The argument was {@code null}.
		 */
		public void addAll( Builder builder ) {
			PbArguments.checkNotNull( builder, "builder" );

			this.attributes.putAll( builder.attributes );
		}

		/**
		 * Adds all given {@code LdapAttribute}s replacing equally named
		 * {@code LdapAttribute}s.
		 *
		 * @param attributes The {@code LdapAttribute}s to be added.
		 *
		 * @throws NullPointerException The argument or one of its elements were
		 *         {@code null}.
		 */
		public void addAll( Collection<LdapAttribute> attributes ) {
			PbArguments.checkNotNull( attributes, "attributes" );

			// Index only labels the failing element in the null-check message. Elements before a
			// null one are already added when the exception is thrown, so a failure leaves the
			// builder partly filled.
			int i = 0;
			for ( LdapAttribute attribute : attributes ) {
				PbArguments.checkNotNull( attribute, "attribute[" + i + "]" );
				this.attributes.put( attribute.getName(), attribute );
				i++;
			}
		}

		/**
		 * Removes the associated {@code LdapAttribute} for the given {@code name}.
		 *
		 * @param name The {@code name} to get the associated {@code LdapAttribute}
		 *        from.
		 *
		 * @return The {@code LdapAttribute} associated with the given {@code name}.
		 *
		 * @throws NullPointerException The argument was {@code null}.
		 */
		public PbOptional<LdapAttribute> remove( String name ) {
			PbArguments.checkNotNull( name, "name" );

			return PbOptional.ofNullable( attributes.remove( name ) );
		}

		/**
		 * Removes all contained {@code LdapAttribute}s.
		 */
		public void clear() {
			attributes.clear();
		}

		/**
		 * Returns an {@code Iterable} containing all {@code name}s of contained
		 * {@code LdapAttribute}s.
		 *
		 * <b>WARNING:</b> The returned {@code Iterable} is a live view
		 * of the used data not a copy. Thus don't rely on changes taken meanwhile
		 * the lifetime of the {@code Iterable}).
		 *
		 * @return An {@code Iterable} containing all {@code name}s of contained
		 *         {@code LdapAttribute}s.
		 */
		public Iterable<String> names() {
			return attributes.keySet();
		}

		/**
		 * Returns an iterator over the {@link LdapAttribute}s contained within this
		 * instance.
		 *
		 * @return An iterator over the {@link LdapAttribute}s contained within this
		 *         instance.
		 */
		@Override
		public Iterator<LdapAttribute> iterator() {
			return attributes.values().iterator();
		}

		/**
		 * Returns an {@code LdapAttributeTable} as an immutable snapshot of this
		 * {@code Builder}.
		 */
		public LdapAttributeTable build() {
			// Empty builders return the shared empty instance, so every empty table is the same
			// object.
			if ( attributes.isEmpty() ) {
				return LdapAttributeTable.getEmptyInstance();
			}
			// copyOfSorted keeps the TreeMap's ordering and takes a snapshot, so later builder
			// edits do not reach the built table.
			return new LdapAttributeTable( ImmutableSortedMap.copyOfSorted( attributes ) );
		}

		/**
		 * Returns a {@code PbStore} containing all stored attributes.
		 *
		 * @return A {@code PbStore} containing all stored attributes.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Built fresh on every call, so each call copies the whole map; a builder's hash changes
		 * whenever its contents change, which makes it unfit as a key in hash-based collections
		 * while it is being edited.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals( Object obj ) {
			if ( this == obj ) {
				return true;
			}

			if ( !(obj instanceof Builder) ) {
				return false;
			}
			Builder other = (Builder)obj;

			// Equality by contents at the time of the call, consistent with hashCode() above.
			return build().equals( other.build() );
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
