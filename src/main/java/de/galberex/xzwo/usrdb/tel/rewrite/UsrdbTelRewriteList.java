/*
 * Wraps an ImmutableList of UsrdbTelRewrite entries and converts it to and from PbStore and JSON.
 * Instances come from copyOf, the nested Builder, or restore, which reads every child store of a
 * PbStore into one entry before building. store and toJson walk the list in order and key each
 * entry by its position. An empty collection passed to copyOf yields the one shared empty instance
 * rather than a new list.
 */
package de.galberex.xzwo.usrdb.tel.rewrite;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.usrdb.UsrdbMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Arbitrarily ordered collection of {@link UsrdbTelRewrite} values.
 *
 */
public final class UsrdbTelRewriteList
   extends PbBaseArrayList<UsrdbTelRewrite,
                           UsrdbTelRewriteList.Builder,
                           UsrdbTelRewriteList>
{
  /**
   * Shared empty list, returned by getEmptyInstance and by copyOf for empty input, so empty lists
   * need no new allocation.
   */
  private static final UsrdbTelRewriteList EMPTY_INSTANCE =
      new UsrdbTelRewriteList(ImmutableList.of());


  public static UsrdbTelRewriteList getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }


  public static UsrdbTelRewriteList copyOf(
      Collection<UsrdbTelRewrite> collection)
  {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty())
    {
      return getEmptyInstance();
    }

    // ImmutableList.copyOf keeps the collection's iteration order and rejects null elements with a
    // NullPointerException.
    return new UsrdbTelRewriteList(ImmutableList.copyOf(collection));
  }


  public static UsrdbTelRewriteList restore(
      PbStore store,
      UsrdbMarker usrdbMarker)
  {
    // Restore goes through the Builder so the entries are collected one by one before the
    // immutable list is made.
    return Builder.restore(store, usrdbMarker).build();
  }


  private UsrdbTelRewriteList(ImmutableList<UsrdbTelRewrite> list)
  {
    super(list);
  }


  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;

    for (UsrdbTelRewrite rewrite : list)
    {
      // Each child address comes from the entry's position and the total count, e.g. the third of
      // five entries uses fromIndex(2, 5); restore reads the children back in the order
      // store.stores() gives them.
      storeBuilder.setStore(
          PbStoreAddress.fromIndex(index++, size()),
          rewrite.store());
    }

    return storeBuilder.build();
  }


  public JsonArray toJson()
  {
    JsonArray.Builder builder = JsonArray.Builder.newInstance();

    int index = 0;

    for (UsrdbTelRewrite rewrite : list)
    {
      // JSON slots use the same zero-based position as the store addresses.
      builder.setObject(
          index++,
          rewrite.toJson());
    }

    return builder.build();
  }


  @Override
  public UsrdbTelRewrite[] toArray()
  {
    // The array is sized to the list, so toArray fills it and returns it without allocating
    // another.
    return list.toArray(new UsrdbTelRewrite[size()]);
  }


  @Override
  public String toString()
  {
    return store().toString();
  }


  @Override
  protected UsrdbTelRewriteList copyOfImpl(List<UsrdbTelRewrite> list)
  {
    return new UsrdbTelRewriteList(ImmutableList.copyOf(list));
  }


  @Override
  protected Builder copyToBuilderImpl(ImmutableList<UsrdbTelRewrite> list)
  {
    return new Builder(list);
  }


  public static final class Builder
     extends PbBaseArrayList.Builder<UsrdbTelRewrite,
                                      UsrdbTelRewriteList,
                                      Builder>
  {
    public static Builder newInstance()
    {
      return new Builder();
    }


    public static Builder newInstance(int initialCapacity)
    {
      return new Builder(initialCapacity);
    }


    public static Builder copyOf(Collection<UsrdbTelRewrite> collection)
    {
      return new Builder(collection);
    }


    public static Builder copyOf(UsrdbTelRewriteList source)
    {
      return new Builder(source);
    }


    public static Builder restore(
        PbStore store,
        UsrdbMarker usrdbMarker)
    {
      PbArguments.checkNotNull(store, "store");

      // Capacity is the child count, since each child store becomes exactly one entry.
      Builder builder = newInstance(store.stores().size());

      for (PbStore rewriteStore : store.stores())
      {
        builder.add(UsrdbTelRewrite.restore(rewriteStore, usrdbMarker));
      }

      return builder;
    }


    private Builder()
    {
    }


    private Builder(int initialCapacity)
    {
      super(initialCapacity);
    }


    private Builder(Collection<UsrdbTelRewrite> collection)
    {
      super(collection);
    }


    private Builder(UsrdbTelRewriteList source)
    {
      super(source);
    }


    @Override
    public UsrdbTelRewrite[] toArray()
    {
      return list.toArray(new UsrdbTelRewrite[size()]);
    }


    public PbStore store()
    {
      // Builds a list first, so the stored form matches what build would return.
      return build().store();
    }


    @Override
    protected Builder copyOfImpl(List<UsrdbTelRewrite> list)
    {
      return copyOf(list);
    }


    @Override
    protected UsrdbTelRewriteList copyToListImpl(
        ArrayList<UsrdbTelRewrite> list)
    {
      // Routing through copyOf means an empty builder result gets the shared empty instance.
      return UsrdbTelRewriteList.copyOf(list);
    }
  }
}
