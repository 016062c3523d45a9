package de.galberex.http.url;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.EncodingException;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The url list.
 *
 */
public final class UrlList
  extends
    PbBaseArrayList<Url, UrlList.Builder, UrlList>
  {
    
    /***************************************************************************
     * Final Static Initializations
     ***************************************************************************/
    
    private static final UrlList EMPTY_INSTANCE = new UrlList(ImmutableList.of());
    
    
    /***************************************************************************
     * Static Methods
     ***************************************************************************/
    
    /** Returns the empty instance. */
    public static UrlList getEmptyInstance() {
      // Every empty list shares this one instance, so callers must not rely on identity to tell
      // two empty lists apart.
      return EMPTY_INSTANCE;
    }
    
    /** Returns the list of url. */
    public static UrlList of(final Url... elements) {
      PbArguments.checkNotNull(elements, "elements");
      
      // An empty array returns the shared empty instance instead of allocating a new list.
      if (elements.length == 0)
        return getEmptyInstance();
      // The array is copied, so changing the caller's array later does not change this list.
      return new UrlList(ImmutableList.copyOf(elements));
    }
    
    /** Returns a copy of the collection of url. */
    public static UrlList copyOf(final Collection<Url> collection) {
      PbArguments.checkNotNull(collection, "collection");
      
      // An empty collection returns the shared empty instance; a non-empty one is copied.
      if (collection.isEmpty())
        return getEmptyInstance();
      return new UrlList(ImmutableList.copyOf(collection));
    }
    
    /** Restores the url list from the store. */
    public static UrlList restore(final PbStore store) {
      // Stored values that do not parse as a url are dropped by the builder, so the result can be
      // shorter than the store.
      return UrlList.Builder.restore(store).build();
    }
    
    /** Restores the url list from the json representation. */
    public static UrlList fromJson(final JsonArray jsonArray)
      throws PbConversionException
    {
      // Unlike restore, one string that cannot be parsed makes the whole conversion fail with a
      // ConversionException.
      return UrlList.Builder.fromJson(jsonArray).build();
    }
    
    /***************************************************************************
     * Constructors
     ***************************************************************************/
    
    /**
     * Creates the url list from the immutable list.
     * Caution: The immutable list is used as base list
     * without creating a deep copy!
     *
     * @param list  the list
     */
    private UrlList(final ImmutableList<Url> list) {
      super(list);
    }
    
    
    /***************************************************************************
     * Public Methods
     ***************************************************************************/
    
    /** Returns the current element store. */
    public PbStore store() {
      final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      
      int index = 0;
      // The index counts every element, including those whose encoding fails. A failed element
      // leaves a gap in the addresses instead of shifting later elements down. For example, with
      // three urls where the second fails, only the addresses for indices 0 and 2 are set.
      for (final Url element : this.list) {
        try {
          // The total size goes into every address, so all addresses in one store are built
          // against the same list length.
          storeBuilder.setValue(
              PbStoreAddress.fromIndex(index++, size()),
              element.encode());
        }
        catch (final EncodingException exc) {
          // elements that cannot be encoded are left out of the store.
        }
      }
      
      return storeBuilder.build();
    }
    
    /** Returns a json representation of the list. */
    public JsonArray toJson() {
      // The capacity is the full list size, even though elements that fail to encode are not
      // added.
      final JsonArray.Builder builder = JsonArray.Builder.newInstance(this.list.size());
      for (final Url url : this.list) {
        try {
          // A url that cannot be encoded is left out, so the array can be shorter than the list
          // and later positions move forward.
          builder.add(url.encode());
        }
        catch (final EncodingException exc) { }
      }
      return builder.build();
    }
    
    /** Returns an array with all elements contained in the list. */
    @Override
    public Url[] toArray() {
      return this.list.toArray(new Url[size()]);
    }
    
    /** Returns the String representation of this object. */
    @Override
    public String toString() {
      // The text form is built from the store, so elements that cannot be encoded do not appear in
      // it.
      return store().toString();
    }
    
    
    /***************************************************************************
     * Implemented Methods
     ***************************************************************************/
    
    /** Returns a copy of the list. */
    @Override
    protected UrlList copyOfImpl(final List<Url> list) {
      // The list is copied, so later changes to the argument do not reach the new list.
      return new UrlList(ImmutableList.copyOf(list));
    }
    
    /** Returns a list builder. */
    @Override
    protected UrlList.Builder copyToBuilderImpl(final ImmutableList<Url> list) {
      return new UrlList.Builder(list);
    }
    
    
    /***************************************************************************
     * Classes
     ***************************************************************************/
    
    /** The builder for the url list. */
    public static final class Builder
      extends
        de.galberex.pb.lists.PbBaseArrayList.Builder<Url, UrlList, UrlList.Builder>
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
        public static Builder copyOf(final Collection<Url> collection) {
          return new Builder(collection);
        }
        
        /** Creates a list builder with the elemnts of the given list. */
        public static Builder copyOf(final UrlList source) {
          return new Builder(source);
        }
        
        /** Restores a list builder from the given store. */
        public static Builder restore(final PbStore store) {
          PbArguments.checkNotNull(store, "store");
          
          // The capacity is only a size hint; the builder can end up holding fewer urls.
          final Builder builder = newInstance(store.values().size());
          // Only the store's values are read, in the order the store returns them; their addresses
          // are not used.
          for (final String value : store.values()) {
            final PbOptional<Url> url = Url.fromString(value);
            // Values that do not parse are skipped without error, so a partly broken store still
            // restores its readable urls.
            if (url.isPresent())
              builder.add(url.get());
          }
          
          return builder;
        }
        
        /** Restores the list builder from the json representation. */
        public static Builder fromJson(final JsonArray jsonArray)
          throws PbConversionException
        {
          PbArguments.checkNotNull(jsonArray, "jsonArray");
          
          final Builder builder = newInstance(jsonArray.size());
          // The json array is read in index order, so the builder keeps the same order as the
          // array.
          for (int i = 0; i < jsonArray.size(); i++)
            builder.add(Url.fromStringOrFail(jsonArray.getString2(i)));
          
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
        
        private Builder(final Collection<Url> collection) {
          super(collection);
        }
        
        private Builder(final UrlList source) {
          super(source);
        }
        
        
        /*************************************************************************
         * Public Methods
         *************************************************************************/
        
        /** Returns an array with all elements contained in the list. */
        @Override
        public Url[] toArray() {
          return this.list.toArray(new Url[size()]);
        }
        
        /** Returns the current element store. */
        public PbStore store() {
          // The builder's content is built into a list first, so the store uses the same gap rules
          // as the list's store.
          return build().store();
        }
        
        
        /*************************************************************************
         * Implemented Methods
         *************************************************************************/
        
        /** Creates a builder copy with the elements of the given list. */
        @Override
        protected Builder copyOfImpl(final List<Url> list) {
          return copyOf(list);
        }
        
        /** Returns the final list. */
        @Override
        protected UrlList copyToListImpl(final ArrayList<Url> list) {
          // This goes through copyOf, so building an empty builder returns the shared empty
          // instance.
          return UrlList.copyOf(list);
        }
      }
  }
