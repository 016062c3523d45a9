/*
 * Groups several per-sort object tables, one for each PbSort, around one shared
 * ConfigStatusObjectTable, and answers queries over the whole group. Lookups by name or comment
 * ask each sort table in turn and stop at the first hit. Membership of a given object, reference
 * lookup and traversal go through the shared table instead. Iteration merges the per-sort
 * iterators by object name. The nested Builder offers the same queries plus mutation, and both
 * classes serialize by placing each object's store under its name's store address.
 */
package de.galberex.anfe.config.config_status.object;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertNotNull;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;

public abstract class ConfigStatusObjectTableGroup<O extends ConfigStatusObjectRecord<?, ?>> implements Iterable<O> {
	
	/**
	 * Shared by the group and its Builder, so both render the same store layout. Each object's own
	 * store is nested at the address derived from its name, in the iteration order of the given
	 * group.
	 */
	private static final <O extends ConfigStatusObjectRecord<?, ?>> PbStore store(final Iterable<O> group, boolean defaults, boolean anynodefe) {
		PbStore.Builder result = PbStore.Builder.newInstance();
		for( O object : group ) {
			result.setStore(object.getName().asStoreAddress(), object.store(defaults, anynodefe));
		}
		return result.build();
	}
	
	
	/**
	 * Passed to the object's own methods (containedIn, traverse, addReferencingObjects) rather
	 * than searched through sortTables.
	 */
	protected final ConfigStatusObjectTable table;
	/**
	 * One entry per sort, kept in the order the sort tables were passed to the constructor; that
	 * order decides which table answers first in get.
	 */
	protected final ImmutableMap<PbSort, ConfigStatusSortObjectTable<? extends O>> sortTables;
	
	
	/**
	 * Guava's ImmutableMap.Builder.build throws on duplicate keys, so passing two sort tables with
	 * the same sort fails here. Only sortTables is null-checked, not table.
	 */
	@SafeVarargs
	ConfigStatusObjectTableGroup(final ConfigStatusObjectTable table, final ConfigStatusSortObjectTable<? extends O> ... sortTables) {
		checkNotNull(sortTables, "sortTables");
		ImmutableMap.Builder<PbSort, ConfigStatusSortObjectTable<? extends O>> sortTablesMap = ImmutableMap.<PbSort, ConfigStatusSortObjectTable<? extends O>>builder();
		for( ConfigStatusSortObjectTable<? extends O> sortTable : sortTables ) {
			sortTablesMap.put(sortTable.getSort(), sortTable);
		}
		this.table = table;
		this.sortTables = sortTablesMap.build();
	}
	
	/**
	 * With no sort tables at all the group counts as empty.
	 */
	public final boolean isEmpty() {
		for( ConfigStatusSortObjectTable<?> sortTable : sortTables.values() ) {
			if( !sortTable.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	public final int size() {
		int result = 0;
		for( ConfigStatusSortObjectTable<?> sortTable : sortTables.values() ) {
			result += sortTable.size();
		}
		return result;
	}
	
	/**
	 * Takes a fresh iterator from every sort table for each call. If each sort table yields its
	 * objects in ascending name order, the merged sequence is ascending too.
	 */
	@Override
	public final Iterator<O> iterator() {
		HashMap<PbSort, Iterator<? extends O>> iterators = new HashMap<>();
		for( ConfigStatusSortObjectTable<? extends O> sortTable : sortTables.values() ) {
			iterators.put(sortTable.getSort(), sortTable.iterator());
		}
		return new ObjectIterator<O>(iterators);
	}
	
	/**
	 * The base group reports no status items; subclasses may override this, since it is not final.
	 */
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return CsStatusItemNameAndTypeTable.getEmptyInstance();
	}
	
	
	public final boolean containsAny(Collection<CsObjectRecordName> names) {
		for( ConfigStatusSortObjectTable<?> sortTable : sortTables.values() ) {
			if( sortTable.containsAny(names)) {
				return true;
			}
		}
		return false;
	}
	
	public final boolean contains(CsObjectRecordName name) {
		checkNotNull(name, "name");
		for( ConfigStatusSortObjectTable<?> sortTable : sortTables.values() ) {
			if( sortTable.contains(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An absent name is simply not contained, so no sort table is consulted.
	 */
	public final boolean contains(PbOptional<CsObjectRecordName> name) {
		checkNotNull(name, "name");
		return name.isPresent() ? contains(name.get()) : false;
	}
	
	/**
	 * Unlike contains(name), this asks the object itself against the shared table and does not
	 * search the sort tables.
	 */
	public final boolean contains(O object) {
		checkNotNull(object, "object");
		return object.containedIn(table);
	}
	
	public final boolean containsComment(String comment) {
		for( ConfigStatusSortObjectTable<? extends O> sortTable : sortTables.values() ) {
			if( sortTable.containsComment(comment)) {
				return true;
			}
		}
		return false;
	}
	
	public final boolean containsCommentIgnoreCase(String comment) {
		for( ConfigStatusSortObjectTable<? extends O> sortTable : sortTables.values() ) {
			if( sortTable.containsCommentIgnoreCase(comment)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The first sort table, in constructor order, that holds the name wins. Empty results from the
	 * other tables are skipped, and if every table misses, an empty optional is returned.
	 */
	public final PbOptional<? extends O> get(CsObjectRecordName name) {
		for( ConfigStatusSortObjectTable<? extends O> sortTable : sortTables.values() ) {
			PbOptional<? extends O> result = sortTable.get(name);
			if( result.isPresent()) {
				return result;
			}
		}
		return PbOptional.<O>empty();
	}
	
	public final PbOptional<? extends O> get(PbOptional<CsObjectRecordName> name) {
		checkNotNull(name, "name");
		return name.isPresent() ? get(name.get()) : PbOptional.<O>empty();
	}
	
	/**
	 * A lazy view: each iteration wraps a new merged iterator, so it reflects the sort tables at
	 * that time. Its remove reaches ObjectIterator.remove and throws.
	 */
	public final Iterable<CsObjectRecordName> names() {
		return new Iterable<CsObjectRecordName>() {
			
			@Override
			public Iterator<CsObjectRecordName> iterator() {
				return new NameIterator<O>(ConfigStatusObjectTableGroup.this.iterator());
			}
		};
	}
	
	public final CsObjectRecordNameSet namesSet() {
		CsObjectRecordNameSet.Builder result = CsObjectRecordNameSet.Builder.newInstance();
		for( ConfigStatusSortObjectTable<? extends O> sortTable : sortTables.values() ) {
			for( O object : sortTable ) {
				result.add(object.getName());
			}
		}
		return result.build();
	}
	
	
	/**
	 * The visitor adds a record only when its parent is this exact instance, compared by reference
	 * and not by equals. It answers true only for the root call, where no parent is present, and
	 * false for every child.
	 */
	public final ConfigStatusObjectTable getReferencedObjects(O object) {
		checkNotNull(object, "object");
		final ConfigStatusObjectTable.Builder result = ConfigStatusObjectTable.Builder.newInstance();
		final O expectedParent = object;
		traverse(object, ConfigStatusObjectRecordTraverseVisitor.newInstanceFromUniformTraverseVisitor(new ConfigStatusObjectRecordUniformTraverseVisitor() {
			
			@Override
			public boolean visit(PbOptional<ConfigStatusObjectRecord<?, ?>> parent, ConfigStatusObjectRecord<?, ?> object) {
				checkNotNull(parent, "parent");
				if( parent.isPresent() && expectedParent == parent.get() ) {
					result.add(object);
				}
				return parent.isPresent() ? false : true;
			}
		}));
		return result.build();
	}
	
	/**
	 * The caller owns result and may accumulate several objects' referencing records into one
	 * builder.
	 */
	public final void addReferencingObjects(O object, ConfigStatusObjectTable.Builder result) {
		checkNotNull(object, "object");
		object.addReferencingObjects(table, result);
	}
	
	public final ConfigStatusObjectTable getReferencingObject(O object) {
		ConfigStatusObjectTable.Builder result = ConfigStatusObjectTable.Builder.newInstance();
		addReferencingObjects(object, result);
		return result.build();
	}
	
	/**
	 * Takes the visited set from the caller so several traversals can share it; the overloads
	 * below each start with a new empty set.
	 */
	public final void traverse(O object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		checkNotNull(object, "object");
		object.traverse(table, parent, visitedObjects, visitor);
	}
	
	public final void traverse(O object, ConfigStatusObjectRecordTraverseVisitor visitor) {
		traverse(object, PbOptional.<ConfigStatusObjectRecord<?, ?>>empty(), new HashSet<CsObjectRecordName>(), visitor);
	}
	
	/**
	 * Requires a concrete parent; use the two-argument overload to start without one.
	 */
	public final void traverse(O object, ConfigStatusObjectRecord<?, ?> parent, ConfigStatusObjectRecordTraverseVisitor visitor) {
		checkNotNull(parent, "parent");
		traverse(object, PbOptional.<ConfigStatusObjectRecord<?, ?>>of(parent), new HashSet<CsObjectRecordName>(), visitor);
	}
	
	
	public final PbStore store(boolean defaults, boolean anynodefe) {
		return store(this, defaults, anynodefe);
	}
	
	/**
	 * Cached hash, where 0 means not yet computed. A group whose real hash is 0 is recomputed on
	 * every call.
	 */
	private int hash = 0;
	
	/**
	 * Folds the sort tables in map order, e.g. tables with hashes a and b give 31*(31*1+a)+b =
	 * 961+31a+b. The result is stored in hash and reused.
	 */
	@Override
	public final int hashCode() {
		int result = hash;
		if( result == 0 ) {
			final int prime = 31;
			result = 1;
			for( ConfigStatusSortObjectTable<? extends O> sortTable : sortTables.values() ) {
				result = prime * result + sortTable.hashCode();
			}
			hash = result;
		}
		return result;
	}
	
	/**
	 * Equality depends only on sortTables; the shared table is not compared.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final boolean equals(Object obj) {
		if( this == obj ) {
			return true;
		}
		if( !(obj instanceof ConfigStatusObjectTableGroup) ) {
			return false;
		}
		final ConfigStatusObjectTableGroup<O> other = (ConfigStatusObjectTableGroup<O>)obj;
		// The cached hashes are used only as a quick reject, and only when both sides have already
		// computed theirs.
		if((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if( !sortTables.equals(other.sortTables)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Renders the store built without defaults and with the anynodefe flag off.
	 */
	@Override
	public final String toString() {
		return store(false, false).toString();
	}
	
	
	/**
	 * Mutable counterpart of the group, wrapping a shared table builder and per-sort table
	 * builders.
	 */
	public static abstract class Builder<O extends ConfigStatusObjectRecord<?, ?>> implements Iterable<O> {
		
		protected final ConfigStatusObjectTable.Builder tableBuilder;
		/**
		 * A HashMap, so a second builder for the same sort replaces the first instead of failing.
		 * Search order in get, rename and remove follows HashMap order.
		 */
		protected final Map<PbSort, ConfigStatusSortObjectTable.Builder<? extends O>> sortTableBuilders = new HashMap<>();
		
		
		@SafeVarargs
		Builder(final ConfigStatusObjectTable.Builder tableBuilder, final ConfigStatusSortObjectTable.Builder<? extends O> ... sortTableBuilders) {
			checkNotNull(sortTableBuilders, "sortTableBuilders");
			this.tableBuilder = tableBuilder;
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders ) {
				this.sortTableBuilders.put(sortTableBuilder.getSort(), sortTableBuilder);
			}
		}
		
		
		public final boolean isEmpty() {
			for( ConfigStatusSortObjectTable.Builder<?> sortTableBuilder : sortTableBuilders.values() ) {
				if( !sortTableBuilder.isEmpty() ) {
					return false;
				}
			}
			return true;
		}
		
		public final int size() {
			int result = 0;
			for( ConfigStatusSortObjectTable.Builder<?> sortTableBuilder : sortTableBuilders.values() ) {
				result += sortTableBuilder.size();
			}
			return result;
		}
		
		@Override
		public final Iterator<O> iterator() {
			HashMap<PbSort, Iterator<? extends O>> iterators = new HashMap<>();
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				iterators.put(sortTableBuilder.getSort(), sortTableBuilder.iterator());
			}
			return new ObjectIterator<O>(iterators);
		}
		
		public final Iterable<CsObjectRecordName> names() {
			return new Iterable<CsObjectRecordName>() {
				
				@Override
				public Iterator<CsObjectRecordName> iterator() {
					return new NameIterator<O>(Builder.this.iterator());
				}
			};
		}
		
		public final CsObjectRecordNameSet namesSet() {
			CsObjectRecordNameSet.Builder result = CsObjectRecordNameSet.Builder.newInstance();
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				for( O object : sortTableBuilder ) {
					result.add(object.getName());
				}
			}
			return result.build();
		}
		
		
		public final boolean containsAny(Collection<CsObjectRecordName> names) {
			for( ConfigStatusSortObjectTable.Builder<?> sortTableBuilder : sortTableBuilders.values() ) {
				if( sortTableBuilder.containsAny(names) ) {
					return true;
				}
			}
			return false;
		}
		
		public final boolean contains(CsObjectRecordName name) {
			checkNotNull(name, "name");
			for( ConfigStatusSortObjectTable.Builder<?> sortTableBuilder : sortTableBuilders.values() ) {
				if( sortTableBuilder.contains(name) ) {
					return true;
				}
			}
			return false;
		}
		
		public final boolean contains(PbOptional<CsObjectRecordName> name) {
			checkNotNull(name, "name");
			return name.isPresent() ? contains(name.get()) : false;
		}
		
		public final boolean contains(O object) {
			checkNotNull(object, "object");
			return object.containedIn(tableBuilder);
		}
		
		public final boolean containsComment(String comment) {
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				if( sortTableBuilder.containsComment(comment) ) {
					return true;
				}
			}
			return false;
		}
		
		public final boolean containsCommentIgnoreCase(String comment) {
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				if( sortTableBuilder.containsCommentIgnoreCase(comment) ) {
					return true;
				}
			}
			return false;
		}
		
		public final PbOptional<? extends O> get(CsObjectRecordName name) {
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				PbOptional<? extends O> result = sortTableBuilder.get(name);
				if( result.isPresent() ) {
					return result;
				}
			}
			return PbOptional.<O>empty();
		}
		
		public final PbOptional<? extends O> get(PbOptional<CsObjectRecordName> name) {
			checkNotNull(name, "name");
			return name.isPresent() ? get(name.get()) : PbOptional.<O>empty();
		}
		
		
		/**
		 * The object adds itself through the shared table builder, not directly to a sort table
		 * builder.
		 */
		public final void add(O object) {
			checkNotNull(object, "object");
			object.addTo(tableBuilder);
		}
		
		public final void addAll(Iterable<O> objects) {
			for( O object : objects ) {
				add(object);
			}
		}
		
		/**
		 * Delegates to the new object, which replaces the record named oldName in the shared table
		 * builder; by default references are regarded.
		 */
		public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(CsObjectRecordName oldName, O newObject) {
			return replace(oldName, newObject, true);
		}
		
		public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(CsObjectRecordName oldName, O newObject, boolean regardReferences) {
			checkNotNull(newObject, "newObject");
			return newObject.replaceIn(oldName, tableBuilder, regardReferences);
		}
		
		/**
		 * Replaces the record that has the new object's own name.
		 */
		public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(O newObject) {
			return replace(newObject, true);
		}
		
		public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replace(O newObject, boolean regardReferences) {
			checkNotNull(newObject, "newObject");
			return replace(newObject.getName(), newObject, regardReferences);
		}
		
		public final void replaceAll(Iterable<O> newObjects) {
			replaceAll(newObjects, true);
		}
		
		public final void replaceAll(Iterable<O> newObjects, boolean regardReferences) {
			checkNotNull(newObjects, "newObjects");
			for( O newObject : newObjects ) {
				replace(newObject, regardReferences);
			}
		}
		
		/**
		 * Only the first sort builder that contains oldName renames it. An empty result means no
		 * sort builder held that name.
		 */
		public final PbOptional<? extends O> rename(CsObjectRecordName oldName, CsObjectRecordName newName) {
			return rename(oldName, newName, true);
		}
		
		public final PbOptional<? extends O> rename(CsObjectRecordName oldName, CsObjectRecordName newName, boolean regardReferences) {
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				if( sortTableBuilder.contains(oldName)) {
					return sortTableBuilder.rename(oldName, newName, regardReferences);
				}
			}
			return PbOptional.<O>empty();
		}
		
		public final PbOptional<? extends O> remove(CsObjectRecordName name) {
			return remove(name, true);
		}
		
		/**
		 * Removes from the first sort builder holding the name and returns its result, or empty if
		 * none holds it.
		 */
		public final PbOptional<? extends O> remove(CsObjectRecordName name, boolean regardReferences) {
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				if( sortTableBuilder.contains(name)) {
					return sortTableBuilder.remove(name, regardReferences);
				}
			}
			return PbOptional.<O>empty();
		}
		
		public final boolean removeAll(Iterable<CsObjectRecordName> names) {
			return removeAll(names, true);
		}
		
		/**
		 * Goes through every name even after misses, and returns true if at least one removal
		 * returned a present record.
		 */
		public final boolean removeAll(Iterable<CsObjectRecordName> names, boolean regardReferences) {
			checkNotNull(names, "names");
			boolean result = false;
			for( CsObjectRecordName name : names ) {
				if( remove(name, regardReferences).isPresent() ) {
					result = true;
				}
			}
			return result;
		}
		
		public abstract void removeReferences(CsObjectRecordName name);
		public abstract void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName);
		
		public final void clear() {
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				sortTableBuilder.clear();
			}
		}
		
		public final PbStore store(boolean defaults, boolean anynodefe) {
			return ConfigStatusObjectTableGroup.store(this, defaults, anynodefe);
		}
		
		/**
		 * Not cached, because the builders can change after the hash is taken.
		 */
		@Override
		public final int hashCode() {
			final int prime = 31;
			int result = 1;
			for( ConfigStatusSortObjectTable.Builder<? extends O> sortTableBuilder : sortTableBuilders.values() ) {
				result = prime * result + sortTableBuilder.hashCode();
			}
			return result;
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public final boolean equals(Object obj) {
			if( this == obj ) {
				return true;
			}
			if( !(obj instanceof Builder) ) {
				return false;
			}
			final Builder<O> other = (Builder<O>)obj;
			if( !sortTableBuilders.equals(other.sortTableBuilders)) {
				return false;
			}
			return true;
		}
		
		@Override
		public final String toString() {
			return store(false, false).toString();
		}
	}
	
	
	/**
	 * K-way merge over per-sort iterators. nexts holds one look-ahead object per sort, with null
	 * marking an exhausted sort.
	 */
	private static final class ObjectIterator<O extends ConfigStatusObjectRecord<?, ?>> implements Iterator<O> {
		
		private final HashMap<PbSort, Iterator<? extends O>> iterators;
		private final HashMap<PbSort, O> nexts;
		
		
		/**
		 * Primes nexts with the first element of each iterator, so hasNext needs only the
		 * look-aheads.
		 */
		private ObjectIterator(HashMap<PbSort, Iterator<? extends O>> iterators) {
			this.iterators = iterators;
			this.nexts = new HashMap<>(iterators.size());
			for( Entry<PbSort, Iterator<? extends O>> entry : iterators.entrySet() ) {
				if( entry.getValue().hasNext() ) {
					nexts.put(entry.getKey(), entry.getValue().next());
				} else {
					nexts.put(entry.getKey(), null);
				}
			}
		}
		
		
		@Override
		public boolean hasNext() {
			for( O object : nexts.values() ) {
				if( object != null ) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Returns the smallest look-ahead by name. For example, with heads {S1:"m", S2:"c"} it
		 * returns "c" and advances only S2. On equal names the strict > keeps the entry met first
		 * in HashMap order.
		 */
		@Override
		public O next() {
			PbSort resultSort = null;
			O result = null;
			for( Entry<PbSort, O> entry : nexts.entrySet() ) {
				if(( entry.getValue() != null ) && (( result == null ) || ( result.getName().compareTo(entry.getValue().getName()) > 0 ))) {
					resultSort = entry.getKey();
					result = entry.getValue();
				}
			}
			// Every look-ahead is null, meaning all sorts are exhausted.
			if( resultSort == null ) {
				throw new NoSuchElementException();
			}
			assertNotNull(result, "result");
			// Refills only the sort that was consumed; the other look-aheads stay in place.
			Iterator<? extends O> iterator = iterators.get(resultSort);
			if( iterator.hasNext() ) {
				nexts.put(resultSort, iterator.next());
			} else {
				nexts.put(resultSort, null);
			}
			return result;
		}
		
		/**
		 * Removal is not supported, because the element returned last is no longer the current
		 * element of its underlying iterator.
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Maps each merged object to its name. remove is delegated, so over ObjectIterator it throws.
	 */
	private static final class NameIterator<O extends ConfigStatusObjectRecord<?, ?>> implements Iterator<CsObjectRecordName> {
		
		private Iterator<O> delegatingIterator;
		
		
		private NameIterator(final Iterator<O> delegatingIterator) {
			checkNotNull(delegatingIterator, "delegatingIterator");
			this.delegatingIterator = delegatingIterator;
		}
		
		
		@Override
		public boolean hasNext() {
			return delegatingIterator.hasNext();
		}
		
		@Override
		public CsObjectRecordName next() {
			return delegatingIterator.next().getName();
		}
		
		@Override
		public void remove() {
			delegatingIterator.remove();
		}
	}
}
