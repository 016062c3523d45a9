package de.galberex.anfe.system_name;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Stores a list of {@code SystemIdentifierName} instances.
 */
public final class SystemIdentifierNameList implements Iterable<SystemIdentifierName> {
    
    /**
     * copyOf returns this shared instance for every empty input, so all empty lists are one
     * object.
     */
    private static final SystemIdentifierNameList EMPTY_INSTANCE = new SystemIdentifierNameList(ImmutableList.<SystemIdentifierName>of());
    
    /**
     * @return a shared empty instance of {@code SystemIdentifierNameList}.
     */
    public static SystemIdentifierNameList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }
    
    /**
     * @param ids the list of system ids and names from which a new
     *  {@code SystemIdentifierNameList} should be created.
     * @return a new {@code SystemIdentifierNameList} with the provided ids and names.
     * 
     * @throws NullPointerException if {@code ids} is {@code null}.
     */
    public static SystemIdentifierNameList copyOf(List<SystemIdentifierName> ids) {
        PbArguments.checkNotNull(ids, "ids");

        // An empty input reuses the shared empty instance instead of allocating a new list.
        if (ids.isEmpty()) {
            return SystemIdentifierNameList.getEmptyInstance();
        } else {
            // ImmutableList.copyOf rejects null elements, so a list holding null fails here with a
            // NullPointerException.
            return new SystemIdentifierNameList(ImmutableList.copyOf(ids));
        }
    }
    
    /**
     * @param store the store from which the list of {@code SystemIdentifierName}
     *  items is restored.
     * @return the restored instance of {@code SystemIdentifierNameList}.
     * 
     * @throws NullPointerException if store is {@code null}.
     */
    public static SystemIdentifierNameList restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    private SystemIdentifierNameList(ImmutableList<SystemIdentifierName> ids) {
        PbArguments.checkNotNull(ids, "ids");
        
        this.ids = ids;
    }
    
    /** The list of system ids and names contained in this object. */
    private final ImmutableList<SystemIdentifierName> ids;
    
    /**
     * @return {@code true} if this list contains no elements.
     */
    public boolean isEmpty() {
        return ids.isEmpty();
    }
    
    /**
     * @return the number of elements in this list.
     */
    public int size() {
        return ids.size();
    }
    
    /**
     * @param id the {@code SystemIdentifierName} whose presence in this list is to be tested.
     * @return {@code true} if this list contains the specified element.
     */
    public boolean contains(SystemIdentifierName id) {
        // Unlike the other lookups, this has no explicit null check. With a null argument it
        // defers to ImmutableList.contains, which returns false.
        return ids.contains(id);
    }

    /**
     * @param id the system identifier whose inclusion in this list is to be determined.
     * @return true if this list contains an element with the same identifier.
     */
    public boolean contains(PbIdentifier id) {
        PbArguments.checkNotNull(id, "id");
        
        // Matches on the identifier alone and ignores the name, so an entry with a different name
        // still counts.
        for (SystemIdentifierName item : this) {
            if (item.getSystemIdentifier().equals(id)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns {@code true} if all identifiers of the provided list are included in
     * this list. An element {@code e2} of the provided list is in this list,
     * if there is an element {@code e1} in this list that is equal to this element
     * {@code e2}.
     * 
     * @param list a {@code SystemIdentifierNameList} to be checked for containment
     *  in this list.
     * @return {@code true} if all identifiers of {@code list} are included in
     *  this list.
     * 
     * @throws NullPointerException if {@code list} is {@code null}.
     */
    public boolean containsAll(SystemIdentifierNameList list) {
        PbArguments.checkNotNull(list, "list");
        
        // Compares whole entries, identifier and name together, and does not consider how often an
        // entry occurs. For example, [a] containsAll [a, a] is true.
        return ids.containsAll(list.ids);
    }
    
    /**
     * @param id the {@code SystemIdentifierName} to search for.
     * @return the index of the first occurrence of the specified element in this
     *  list, or {@code -1} if this list does not contain the element.
     * 
     * @throws NullPointerException if {@code id} is {@code null}.
     */
    public int indexOf(SystemIdentifierName id) {
        PbArguments.checkNotNull(id, "id");
        
        return ids.indexOf(id);
    }
    
    /**
     * @param id the {@code SystemIdentifierName} to search for.
     * @return the index of the last occurrence of the specified element in this list,
     *  or {@code -1} if this list does not contain the element.
     * 
     * @throws NullPointerException if {@code id} is {@code null}.
     */
    public int lastIndexOf(SystemIdentifierName id) {
        PbArguments.checkNotNull(id, "id");
        
        return ids.lastIndexOf(id);
    }

    
    /**
     * @param index the index of the {@code SystemIdentifierName} to return.
     * @return the contained {@code SystemIdentifierName} at the specified index.
     * 
     * @throws IndexOutOfBoundsException if {@code index < 0 || index >= size()}.
     */
    public SystemIdentifierName get(int index) {
        return ids.get(index);
    }
    
    /**
     * @param id the optional identifier to return the name for.
     * @return the optional name of the provided identifier.
     */
    public PbOptional<SystemIdentifierName> get(PbOptional<PbIdentifier> id) {
        // An absent identifier gives an empty result without searching the list.
        if (!id.isPresent()) {
            return PbOptional.empty();
        }
        return get(id.get());
    }
    
    /**
     * @param id the identifier to return the name for.
     * @return the optional name of the provided identifier.
     */
    public PbOptional<SystemIdentifierName> get(PbIdentifier id) {
        // Returns the first entry whose identifier matches, even if later entries share that
        // identifier with another name. A null id reaches PbIdentifier.equals with no explicit
        // check.
        for (SystemIdentifierName item : this) {
            if (item.getSystemIdentifier().equals(id)) {
                return PbOptional.of(item);
            }
        }
        return PbOptional.empty();
    }
    
    /**
     * @return an iterator on the elements in this list in proper sequence.
     */
    @Override
    public Iterator<SystemIdentifierName> iterator() {
        return ids.iterator();
    }

    /**
     * @return a list iterator over the elements in this list in proper sequence.
     */
    public ListIterator<SystemIdentifierName> listIterator() {
        return ids.listIterator();
    }

    /**
     * @param index the index of the first element to be returned by the returned list iterator.
     * @return a list iterator over the elements in this list in proper sequence,
     *  starting at the specified position in the list.
     */
    public ListIterator<SystemIdentifierName> listIterator(int index) {
        return ids.listIterator(index);
    }
    
    /**
     * @return a list with the items of this list in reversed order.
     */
    public SystemIdentifierNameList reverse() {
        // The reversed list and the sublist pass through copyOf. They are independent immutable
        // lists, and an empty result is the shared empty instance.
        return copyOf(ids.reverse());
    }
    
    /**
     * @param fromIndex the index of the first item of the range.
     * @param toIndex the index of the last item of the range plus 1.
     * @return a list containing the items of the specified range.
     */
    public SystemIdentifierNameList subList(int fromIndex, int toIndex) {
        return copyOf(ids.subList(fromIndex, toIndex));
    }
    
    /**
     * @return an array containing all of the items of this list in proper
     *  sequence (from first to last element).
     */
    public SystemIdentifierName[] toArray() {
        return ids.toArray(new SystemIdentifierName[size()]);
    }
    
    /**
     * @return the {@code Store} representing the state of this
     *  {@code SystemIdentifierNameList}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        int index = 0;
        for (SystemIdentifierName id : ids) {
            // Each entry is stored under an address built from its position and the total size,
            // and restore reads the entries back in that order. For example, three entries use
            // indexes 0, 1 and 2 with a size of 3.
            storeBuilder.setStore(
                PbStoreAddress.fromIndex(index++, size()),
                id.store());
        }
        
        return storeBuilder.build();
    }
    
    /**
     * @return a new {@code Builder} instance initialized with the state of this
     *  instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    /** The hash for this object that is calculated on the first invocation of the {@code hashCode()} method. */
    private int hash;
    
    @Override
    public int hashCode() {
        int result = hash;
        
        if (result == 0) {
            // Caches the hash in the same way as SystemIdentifierName. The hash depends on element
            // order, because ImmutableList hashes in sequence.
            result = ids.hashCode();
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemIdentifierNameList)) {
            return false;
        }
        
        final SystemIdentifierNameList other = (SystemIdentifierNameList) obj;
        
        // If both objects contain a hash, we can perform a preliminary comparison.
        if (hash != 0 &&
            other.hash != 0 &&
            hash != other.hash) {
            return false;
        }
        
        if (!ids.equals(other.ids)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        return store().toString();
    }
    
    /**
     * Provides utility methods for the class {@code SystemIdentifierNameList}.
     */
    public static final class Builder {
        
        /**
         * @return a new builder instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param initialCapacity sets the initial capacity of the builder.
         * @return a new empty builder instance.
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }
        
        /**
         * @param ids the initial sequence of id associations.
         * @return a new builder instance initialized to the sequence from the
         *  provided collection.
         */
        public static Builder copyOf(Collection<? extends SystemIdentifierName> ids) {
            return new Builder(ids);
        }
        
        /**
         * @param source the source from which the state is copied in the new builder.
         * @return a new builder initialized with the provided source object.
         * 
         * @throws NullPointerException if {@code source} is {@code null}.
         */
        public static Builder copyOf(SystemIdentifierNameList source) {
            return new Builder(source);
        }
        
        /**
         * @param store the store from which a builder should be restored.
         * @return a builder restored from the provided store.
         * 
         * @throws NullPointerException if {@code store} is {@code null}.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            // The capacity is sized to the number of nested stores. It may end up larger than
            // needed when some entries are skipped.
            final Builder builder = newInstance(store.stores().size());
            
            for (PbStore idStore : store.stores()) {
                try {
                    // Each entry is restored on its own. One entry without an identifier is
                    // dropped, and the rest of the list is still restored.
                    builder.add(SystemIdentifierName.restore(idStore));
                } catch (PbRestorationException e) {
                    // Entries that cannot be restored are skipped.
                }
            }
            
            return builder;
        }
        
        private Builder() {
            this.ids = new ArrayList<SystemIdentifierName>();
        }
        
        /**
         * @param initialCapacity sets the initial capacity of the builder.
         */
        private Builder(int initialCapacity) {
            this.ids = new ArrayList<SystemIdentifierName>(initialCapacity);
        }
        
        /**
         * Creates a new builder that contains the provided element ids.
         * 
         * @param ids the sequence of id associations which should be stored inside the builder.
         * 
         * @throws NullPointerException if {@code ids} is {@code null}.
         */
        private Builder(Collection<? extends SystemIdentifierName> ids) {
            PbArguments.checkNotNull(ids, "ids");
            
            // The collection is copied into a new list, so the builder does not share the caller's
            // collection. Null elements are not rejected here, but build() rejects them through
            // ImmutableList.copyOf.
            this.ids = new ArrayList<SystemIdentifierName>(ids);
        }
        
        /**
         * Creates a new builder that contains all elements of the provided source.
         * 
         * @param source the source from which the state is copied in the new builder.
         */
        private Builder(SystemIdentifierNameList source) {
            PbArguments.checkNotNull(source, "source");
            
            this.ids = new ArrayList<SystemIdentifierName>(source.ids);
        }
        
        private final List<SystemIdentifierName> ids;
        
        /**
         * @return the number of elements in this list.
         */
        public int size() {
            return ids.size();
        }
        
        /**
         * @return {@code true} if this list contains no elements.
         */
        public boolean isEmpty() {
            return ids.isEmpty();
        }
        
        /**
         * @param id the {@code SystemIdentifierName} whose presence in this list is to be tested.
         * @return {@code true} if this list contains the specified element.
         * 
         * @throws NullPointerException if {@code id} is {@code null}.
         */
        public boolean contains(SystemIdentifierName id) {
            PbArguments.checkNotNull(id, "id");
            
            return ids.contains(id);
        }

        /**
         * @param list the list whose elements should be contained in this list.
         * @return {@code true} if this list contains all specified elements.
         * 
         * @throws NullPointerException if {@code list} is {@code null}.
         */
        public boolean containsAll(SystemIdentifierNameList list) {
            PbArguments.checkNotNull(list, "list");
            
            return ids.containsAll(list.ids);
        }
        
        /**
         * Appends the specified element to the end of this list.
         * 
         * @param id the {@code SystemIdentifierName} item to be added to the end of this list.
         * @return {@code true} if this list changed as a result of the call.
         * 
         * @throws NullPointerException if {@code id} is {@code null}.
         */
        public boolean add(SystemIdentifierName id) {
            PbArguments.checkNotNull(id, "id");
            
            return ids.add(id);
        }
        
        /**
         * Inserts the specified element at the specified position in this list
         * (optional operation). Shifts the element currently at that position (if any)
         * and any subsequent elements to the right (adds one to their indices).
         * 
         * @param index the index at which the specified element is to be inserted.
         * @param id the {@code SystemIdentifierName} item to be inserted.
         * @throws NullPointerException if {@code id} is {@code null}.
         */
        public void add(int index, SystemIdentifierName id) {
            PbArguments.checkNotNull(id, "id");
            
            ids.add(index, id);
        }
        
        /**
         * Appends all the elements of the list to the end of this list.
         * 
         * @param list the {@code SystemIdentifierNameList} whose elements should
         *  be added to this list.
         * @return {@code true} if this list changed as a result of the call.
         * 
         * @throws NullPointerException if {@code list} is {@code null}.
         */
        public boolean addAll(SystemIdentifierNameList list) {
            PbArguments.checkNotNull(list, "list");
            
            return ids.addAll(list.ids);
        }
        
        /**
         * Inserts all of the elements of the provided list, starting at the specified
         * position in this list.
         * 
         * @param index index at which to insert the first element from the list.
         * @param list the {@code SystemIdentifierNameList} whose elements should be
         *  added to this list.
         * @return {@code true} if this list changed as a result of the call.
         * 
         * @throws NullPointerException if {@code list} is {@code null}.
         */
        public boolean addAll(int index, SystemIdentifierNameList list) {
            PbArguments.checkNotNull(list, "list");
            
            return ids.addAll(index, list.ids);
        }
        
        /**
         * Removes a single instance of the specified element from this list,
         * if it is present (optional operation).
         * 
         * @param id the {@code SystemIdentifierName} to be removed from this list.
         * @return {@code true} if this list contained the specified element.
         * 
         * @throws NullPointerException if {@code id} is {@code null}.
         */
        public boolean remove(SystemIdentifierName id) {
            PbArguments.checkNotNull(id, "id");
            
            return ids.remove(id);
        }
        
        /**
         * Removes the element currently at the specified position in the list
         * (optional operation).
         * 
         * @param index the index at which the {@code SystemIdentifierName} item should be removed.
         * @return the element that was removed.
         * 
         * @throws IndexOutOfBoundsException if the {@code index < 0 || index >= size()}.
         */
        public SystemIdentifierName remove(int index) {
            return ids.remove(index);
        }
        
        /**
         * Removes from this list all of its elements that are contained in the list.
         * 
         * @param list a (optional) list whose elements should be removed.
         * @return {@code true} if this list changed as a result of the call.
         * 
         * @throws NullPointerException if {@code list} is {@code null}.
         */
        public boolean removeAll(SystemIdentifierNameList list) {
            PbArguments.checkNotNull(list, "list");
            
            return ids.removeAll(list.ids);
        }
        
        /**
         * Retains only the elements in this list that are contained in the provided list.
         * 
         * @param list a (optional) list whose elements should be retained.
         * @return {@code true} if this list changed as a result of the call.
         */
        public boolean retainAll(SystemIdentifierNameList list) {
            PbArguments.checkNotNull(list, "list");
            
            return ids.retainAll(list.ids);
        }
        
        /**
         * Removes all of the elements from this list (optional operation).
         */
        public void clear() {
            ids.clear();
        }
        
        /**
         * @param index the index of the {@code SystemIdentifierName} to return.
         * @return the contained {@code SystemIdentifierName} at the specified index.
         * 
         * @throws IndexOutOfBoundsException if {@code index < 0 || index >= size()}.
         */
        public SystemIdentifierName get(int index) {
            return ids.get(index);
        }
        
        /**
         * Replaces the element at the specified position in this list with the
         * specified element.
         * 
         * @param index the index of the element to replace.
         * @param id the {@code SystemIdentifierName} which the old element at the
         *  specified position should be replaced with.
         * @return the old {@code SystemIdentifierName} that has been replaced.
         * 
         * @throws NullPointerException if {@code id} is {@code null}.
         */
        public SystemIdentifierName set(int index, SystemIdentifierName id) {
            PbArguments.checkNotNull(id, "id");
            
            return ids.set(index, id);
        }
        
        /**
         * @param id the {@code SystemIdentifierName} to search for.
         * @return the index of the first occurrence of the specified element in this
         *  list, or {@code -1} if this list does not contain the element.
         * 
         * @throws NullPointerException if {@code id} is {@code null}.
         */
        public int indexOf(SystemIdentifierName id) {
            PbArguments.checkNotNull(id, "id");
            
            return ids.indexOf(id);
        }
        
        /**
         * @param id the {@code SystemIdentifierName} to search for.
         * @return the index of the last occurrence of the specified element in this list,
         *  or -1 if this list does not contain the element.
         * 
         * @throws NullPointerException if {@code id} is {@code null}.
         */
        public int lastIndexOf(SystemIdentifierName id) {
            PbArguments.checkNotNull(id, "id");
            
            return ids.lastIndexOf(id);
        }
        
        /**
         * @return an iterator on the elements in this list in proper sequence.
         */
        public Iterator<SystemIdentifierName> iterator() {
            return ids.iterator();
        }

        /**
         * @return a list iterator over the elements in this list in proper sequence.
         */
        public ListIterator<SystemIdentifierName> listIterator() {
            return ids.listIterator();
        }

        /**
         * @param index the index of the first element to be returned by the returned list iterator.
         * @return a list iterator over the elements in this list in proper sequence,
         *  starting at the specified position in the list.
         */
        public ListIterator<SystemIdentifierName> listIterator(int index) {
            return ids.listIterator(index);
        }
        
        /**
         * @param fromIndex the index of the first item of the range.
         * @param toIndex the index of the last item of the range plus 1.
         * @return a new builder containing the items of the specified range.
         */
        public Builder subList(int fromIndex, int toIndex) {
            // The range view is copied into a new builder, so changes to the result do not touch
            // this builder.
            return new Builder(ids.subList(fromIndex, toIndex));
        }
        
        /**
         * @return an array containing all of the items of this list in proper
         *  sequence (from first to last element).
         */
        public SystemIdentifierName[] toArray() {
            return ids.toArray(new SystemIdentifierName[size()]);
        }
        
        /**
         * Builds a new object from this builder object. The state of the returned
         * object is independent from the builder. Changes made to the builder after
         * a call of {@code build()} will have no effect on the returned object.
         * 
         * @return the built object.
         */
        public SystemIdentifierNameList build() {
            // Each build copies the current elements, which is what keeps the built list
            // independent of later builder changes.
            return SystemIdentifierNameList.copyOf(ids);
        }

        /**
         * Returns the state of the built object.
         * 
         * @return the built store.
         */
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // Builders are mutable, and this hash follows their contents. A builder changed while
            // it sits in a hash-based collection can no longer be found there.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            
            // Returns the result of the comparison of the objects built by these builders.
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
