package de.galberex.http.url;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The URL parameter list.
 *
 */
public final class UrlParameterList
  extends
    PbBaseArrayList<UrlParameter, UrlParameterList.Builder, UrlParameterList>
  {
    
    /***************************************************************************
     * Final Static Initializations
     ***************************************************************************/
    
    private static final UrlParameterList EMPTY_INSTANCE = new UrlParameterList(ImmutableList.of());
    
    
    /***************************************************************************
     * Static Methods
     ***************************************************************************/
    
    /** Returns the empty instance. */
    public static UrlParameterList getEmptyInstance() {
      // Every empty parameter list shares this one instance.
      return EMPTY_INSTANCE;
    }
    
    /** Returns the list of URL parameters. */
    public static UrlParameterList of(final UrlParameter... elements) {
      PbArguments.checkNotNull(elements, "elements");
      
      // An empty array returns the shared empty instance; otherwise the array is copied.
      if (elements.length == 0)
        return getEmptyInstance();
      return new UrlParameterList(ImmutableList.copyOf(elements));
    }
    
    /** Returns a copy of the collection of URL parameters. */
    public static UrlParameterList copyOf(final Collection<UrlParameter> collection) {
      PbArguments.checkNotNull(collection, "collection");
      
      // An empty collection returns the shared empty instance; a non-empty one is copied.
      if (collection.isEmpty())
        return getEmptyInstance();
      return new UrlParameterList(ImmutableList.copyOf(collection));
    }
    
    /** Restores the URL parameter list from the store. */
    public static UrlParameterList restore(final PbStore store) {
      // Parameters whose nested store cannot be restored are skipped, so the result can be shorter
      // than the store.
      return UrlParameterList.Builder.restore(store).build();
    }
    
    
    /***************************************************************************
     * Constructors
     ***************************************************************************/
    
    /**
     * Creates the URL parameter list from the immutable list.
     * Caution: The immutable list is used as base list
     * without creating a deep copy!
     *
     * @param list  the list
     */
    private UrlParameterList(final ImmutableList<UrlParameter> list) {
      super(list);
    }
    
    
    /***************************************************************************
     * Public Methods
     ***************************************************************************/
    
    /** Returns the current element store. */
    public PbStore store() {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      
      int index = 0;
      // Each parameter is written as a nested store, not as a single value. Every element gets an
      // address, so the indices run from 0 to size minus 1 with no gaps.
      for (final UrlParameter element : this.list) {
        // Every address is built with the list size, so all addresses in one store use the same
        // length.
        storeBuilder.setStore(
            PbStoreAddress.fromIndex(index++, size()),
            element.store());
      }
      
      return storeBuilder.build();
    }
    
    /** Returns an array with all elements contained in the list. */
    @Override
    public UrlParameter[] toArray() {
      return this.list.toArray(new UrlParameter[size()]);
    }
    
    /** Returns the String representation of this object. */
    @Override
    public String toString() {
      return store().toString();
    }
    
    
    /***************************************************************************
     * Implemented Methods
     ***************************************************************************/
    
    /** Returns a copy of the list. */
    @Override
    protected UrlParameterList copyOfImpl(final List<UrlParameter> list) {
      // The argument is copied into an immutable list before it is wrapped.
      return new UrlParameterList(ImmutableList.copyOf(list));
    }
    
    /** Returns a list builder. */
    @Override
    protected UrlParameterList.Builder copyToBuilderImpl(final ImmutableList<UrlParameter> list) {
      return new UrlParameterList.Builder(list);
    }
    
    
    /***************************************************************************
     * Classes
     ***************************************************************************/
    
    /** The builder for the URL parameter list. */
    public static final class Builder
      extends
        de.galberex.pb.lists.PbBaseArrayList.Builder<UrlParameter, UrlParameterList, UrlParameterList.Builder>
      {
        
        /*************************************************************************
         * Static Methods
         *************************************************************************/
        
        /** Creates a new list builder. */
        public static Builder newInstance() {
          return new Builder();
        }
        
        /** Creates a new list builder with the given initial capacity. */
        public static Builder newInstance(final int initialCapacity) {
          return new Builder(initialCapacity);
        }
        
        /** Creates a list builder with the elements of the given collection. */
        public static Builder copyOf(final Collection<UrlParameter> collection) {
          return new Builder(collection);
        }
        
        /** Creates a list builder with the elemnts of the given list. */
        public static Builder copyOf(final UrlParameterList source) {
          return new Builder(source);
        }
        
        /** Restores a list builder from the given store. */
        public static Builder restore(final PbStore store) {
          PbArguments.checkNotNull(store, "store");
          
          // The capacity is taken from the count of values, but the loop reads the nested stores,
          // so the two numbers can differ; the capacity is only a hint.
          final Builder builder = newInstance(store.values().size());
          // Each nested store is restored as one parameter, in the order the store returns them.
          for (final PbStore valueStore : store.stores()) {
            try {
              // A nested store that fails to restore is dropped without error, and the remaining
              // parameters are still added.
              builder.add(UrlParameter.restore(valueStore));
            }
            catch (final PbRestorationException exc) { }
          }
          
          return builder;
        }
        
        
        /*************************************************************************
         * Constructors
         *************************************************************************/
        
        private Builder() {
          super();
        }
        
        private Builder(final int initialCapacity) {
          super(initialCapacity);
        }
        
        private Builder(final Collection<UrlParameter> collection) {
          super(collection);
        }
        
        private Builder(final UrlParameterList source) {
          super(source);
        }
        
        
        /*************************************************************************
         * Public Methods
         *************************************************************************/
        
        /** Returns an array with all elements contained in the list. */
        @Override
        public UrlParameter[] toArray() {
          return this.list.toArray(new UrlParameter[size()]);
        }
        
        /** Returns the current element store. */
        public PbStore store() {
          // The builder's content is built into a list first, then stored the same way as the
          // list.
          return build().store();
        }
        
        
        /*************************************************************************
         * Implemented Methods
         *************************************************************************/
        
        /** Creates a builder copy with the elements of the given list. */
        @Override
        protected Builder copyOfImpl(final List<UrlParameter> list) {
          return copyOf(list);
        }
        
        /** Returns the final list. */
        @Override
        protected UrlParameterList copyToListImpl(final ArrayList<UrlParameter> list) {
          // This goes through copyOf, so building an empty builder returns the shared empty
          // instance.
          return UrlParameterList.copyOf(list);
        }
      }
  }
