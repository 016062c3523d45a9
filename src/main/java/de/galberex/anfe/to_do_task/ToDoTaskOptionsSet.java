package de.galberex.anfe.to_do_task;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.sets.BaseHashSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class
ToDoTaskOptionsSet
extends BaseHashSet<ToDoTaskOptions, ToDoTaskOptionsSet.Builder, ToDoTaskOptionsSet>
{
  /*----- static methods -----*/

  private final static ToDoTaskOptionsSet EMPTY_INSTANCE = new ToDoTaskOptionsSet(ImmutableSet.of());
  
  public static ToDoTaskOptionsSet
  getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }

  public static ToDoTaskOptionsSet
  copyOf(
    Collection<ToDoTaskOptions> collection)
  {
    PbArguments.checkNotNull(collection, "collection");

    // Empty input returns the shared instance, so no further empty sets are allocated.
    if (collection.isEmpty())
    {
      return getEmptyInstance();
    }
    
    return new ToDoTaskOptionsSet(ImmutableSet.copyOf(collection));
  }

  public static ToDoTaskOptionsSet
  restore(
    PbStore store)
  {
    return Builder.restore(store).build();
  }

  /*----- methods -----*/

  private
  ToDoTaskOptionsSet(
    ImmutableSet<ToDoTaskOptions> set)
  {
    super(set);
  }

  public PbStore
  store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;
    for(ToDoTaskOptions options : set)
    {
      // Indexes follow the set's iteration order, which for a Guava ImmutableSet is insertion
      // order; the total size is passed along with each index.
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), ToDoTaskOptionsUtils.store(options));
    }

    return storeBuilder.build();
  }

  @Override
  public ToDoTaskOptions[]
  toArray()
  {
    // The array is sized to the set so toArray fills it rather than allocating another.
    return set.toArray(new ToDoTaskOptions[size()]);
  }

  @Override
  public String
  toString()
  {
    return store().toString();
  }

  @Override
  protected ToDoTaskOptionsSet
  copyOfImpl(
    ImmutableSet<ToDoTaskOptions> set)
  {
    return new ToDoTaskOptionsSet(set);
  }

  @Override
  protected ToDoTaskOptionsSet.Builder
  copyToBuilderImpl(
    ImmutableSet<ToDoTaskOptions> set)
  {
    return new ToDoTaskOptionsSet.Builder(set);
  }

  /*----- inner classes -----*/

  public final static class
  Builder
  extends BaseHashSet.Builder<ToDoTaskOptions, ToDoTaskOptionsSet, Builder>
  {
    /*----- static methods -----*/

    public static Builder
    newInstance()
    {
      return new Builder();
    }

    public static Builder
    newInstance(
      Set<ToDoTaskOptions> set)
    {
      return new Builder(set);
    }

    public static Builder
    copyOf(
      Collection<ToDoTaskOptions> collection)
    {
      return new Builder(collection);
    }

    public static Builder
    copyOf(
      ToDoTaskOptionsSet source)
    {
      return new Builder(source);
    }

    public static Builder
    restore(
      PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      for(PbStore entryStore : store.stores())
      {
        try
        {
          // A failing entry is dropped and the rest kept, e.g. a store of three entries with one
          // unreadable yields a two-element builder, and no PbRestorationException reaches the
          // caller.
          ToDoTaskOptions options = ToDoTaskOptionsUtils.restore(entryStore);
          builder.add(options);
        }
        catch(PbRestorationException e)
        {
          // Entries that cannot be restored are skipped.
        }
      }

      return builder;
    }

    /*----- methods -----*/

    private
    Builder()
    {
    }

    private
    Builder(
      Set<ToDoTaskOptions> set)
    {
      super(set);
    }

    private
    Builder(
      Collection<ToDoTaskOptions> collection)
    {
      super(collection);
    }

    private
    Builder(
      ToDoTaskOptionsSet source)
    {
      super(source);
    }

    @Override
    public ToDoTaskOptions[]
    toArray()
    {
      // The array is sized to the current contents so toArray fills it directly.
      return set.toArray(new ToDoTaskOptions[size()]);
    }

    public PbStore
    store()
    {
      // Builds a fresh immutable set on every call just to serialise it.
      return build().store();
    }

    @Override
    protected ToDoTaskOptionsSet
    copyOfImpl(
      HashSet<ToDoTaskOptions> set)
    {
      // Goes through the outer copyOf so an empty builder yields the shared empty instance.
      return ToDoTaskOptionsSet.copyOf(set);
    }
  }
}
