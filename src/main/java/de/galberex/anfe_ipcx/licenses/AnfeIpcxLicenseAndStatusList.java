/*
 * Immutable, ordered list of license-and-status records built on PbBaseArrayList, with a nested
 * Builder and conversion to and from an array-shaped PbStore. Restoring turns each nested store
 * into one element through AnfeIpcxLicenseAndStatus.restore, and storing appends each element's
 * store in list order. The static factories return one shared empty instance for empty input.
 */
package de.galberex.anfe_ipcx.licenses;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxLicenseAndStatusList
extends PbBaseArrayList<AnfeIpcxLicenseAndStatus, AnfeIpcxLicenseAndStatusList.Builder, AnfeIpcxLicenseAndStatusList>
implements PbToStoreConvertible
{
  private static final AnfeIpcxLicenseAndStatusList EMPTY_INSTANCE = new AnfeIpcxLicenseAndStatusList(ImmutableList.<AnfeIpcxLicenseAndStatus>of());
  
  public static AnfeIpcxLicenseAndStatusList getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }
  
  /**
   * With zero arguments it returns the shared empty instance. Otherwise the array is copied into
   * an ImmutableList, which rejects null elements, so later writes to the array do not reach the
   * list.
   */
  public static AnfeIpcxLicenseAndStatusList of(AnfeIpcxLicenseAndStatus... elements)
  {
    PbArguments.checkNotNull(elements, "elements");
    
    if (elements.length == 0) { return getEmptyInstance(); }
    
    return new AnfeIpcxLicenseAndStatusList(ImmutableList.copyOf(elements));
  }
  
  /**
   * Same rule for collections: an empty collection gives the shared instance, and anything else is
   * copied.
   */
  public static AnfeIpcxLicenseAndStatusList copyOf(Collection<AnfeIpcxLicenseAndStatus> collection)
  {
    PbArguments.checkNotNull(collection, "collection");
    
    if (collection.isEmpty()) { return getEmptyInstance(); }
    
    return new AnfeIpcxLicenseAndStatusList(ImmutableList.copyOf(collection));
  }
  
  public static AnfeIpcxLicenseAndStatusList restore(PbStore store)
  throws PbRestorationException
  {
    return Builder.restore(store).build();
  }
  
  // ##############################
  // # Builder
  // ##############################
  
  public static final class Builder
  extends PbBaseArrayList.Builder<AnfeIpcxLicenseAndStatus, AnfeIpcxLicenseAndStatusList, Builder>
  {
    public static Builder newInstance()
    {
      return new Builder();
    }
    
    public static Builder newInstance(int initialCapacity)
    {
      return new Builder(initialCapacity);
    }
    
    public static Builder copyOf(Collection<AnfeIpcxLicenseAndStatus> collection)
    {
      return new Builder(collection);
    }
    
    public static Builder copyOf(AnfeIpcxLicenseAndStatusList source)
    {
      return new Builder(source);
    }
    
    /**
     * Sizes the builder from store.length() and restores each nested store in iteration order. The
     * first element that fails to restore aborts the whole list with its exception.
     */
    public static Builder restore(PbStore store)
    throws PbRestorationException
    {
      PbArguments.checkNotNull(store, "store");
      
      Builder builder = Builder.newInstance(store.length());
      
      for (PbStore subStore : store.stores())
      {
        builder.add(AnfeIpcxLicenseAndStatus.restore(subStore));
      }
      
      return builder;
    }
    
    // ############################
    // # Instance
    // ############################
    
    private Builder() {} // Prohibit creation outside of this class.
    
    private Builder(int initialCapacity)
    {
      super(initialCapacity);
    }
    
    private Builder(Collection<AnfeIpcxLicenseAndStatus> collection)
    {
      super(collection);
    }
    
    private Builder(AnfeIpcxLicenseAndStatusList source)
    {
      super(source);
    }
    
    /**
     * Typed copy of the builder's current elements; the array is presized to size(), so toArray
     * fills it directly.
     */
    @Override
    public AnfeIpcxLicenseAndStatus[] toArray()
    {
      return list.toArray(new AnfeIpcxLicenseAndStatus[size()]);
    }
    
    public PbStore store(PbStoreOptions storeOptions)
    {
      return build().store(storeOptions);
    }
    
    @Override
    protected Builder copyOfImpl(List<AnfeIpcxLicenseAndStatus> list)
    {
      return Builder.copyOf(list);
    }
    
    /**
     * Goes through copyOf, so an empty list yields the shared empty instance.
     */
    @Override
    protected AnfeIpcxLicenseAndStatusList copyToListImpl(ArrayList<AnfeIpcxLicenseAndStatus> list)
    {
      return AnfeIpcxLicenseAndStatusList.copyOf(list);
    }
  }
  
  // #############################
  // # Constructor
  // #############################
  
  private AnfeIpcxLicenseAndStatusList(ImmutableList<AnfeIpcxLicenseAndStatus> list)
  {
    super(list);
  }
  
  
  
  
  
  
  
 
  public PbStore store(PbStoreOptions storeOptions)
  {
            return store(storeOptions, AnfeIpcxDateTimeFormat.ISO_8601);
  }
  
		/**
		 * Starts an array-shaped store and appends one nested store per element, passing the
		 * options and date format through to each element's store.
		 */
		public PbStore store(PbStoreOptions storeOptions, AnfeIpcxDateTimeFormat iso)
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    
    for (AnfeIpcxLicenseAndStatus element : list)
    {
      storeBuilder.appendStore(element.store(storeOptions, iso));
    }
    
    return storeBuilder.build();
  }
  
  // #################################
  // # Overriden
  // #################################
  
  // Returns a typed element array instead of Object[].
  @Override
  public AnfeIpcxLicenseAndStatus[] toArray()
  {
    return list.toArray(new AnfeIpcxLicenseAndStatus[size()]);
  }
  
  @Override
  public String toString()
  {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
  
  /**
   * Unlike the static copyOf, this always constructs a new list, even for empty input.
   */
  @Override
  protected AnfeIpcxLicenseAndStatusList copyOfImpl(List<AnfeIpcxLicenseAndStatus> list)
  {
    return new AnfeIpcxLicenseAndStatusList(ImmutableList.copyOf(list));
  }
  
  @Override
  protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxLicenseAndStatus> list)
  {
    // ImmutableList is a Collection, so this call resolves to the Builder constructor that takes a
    // collection.
    return new Builder(list);
  }
}
