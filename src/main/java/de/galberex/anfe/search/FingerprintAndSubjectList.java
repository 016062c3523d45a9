/*
 * Holds an immutable, ordered list of fingerprint and subject pairs and converts it to and from a
 * PbStore. store writes each element as a nested store at an index address, and Builder.restore
 * reads those nested stores back in store order, restoring each through
 * FingerprintAndSubject.restore. Lookup by fingerprint is a scan over the elements. The builder
 * collects elements and turns them into a list through copyToListImpl, which goes through copyOf.
 */
package de.galberex.anfe.search;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of FingerprintAndSubject in insertion order; duplicates are kept.
 */
public final class FingerprintAndSubjectList extends PbBaseArrayList<FingerprintAndSubject,FingerprintAndSubjectList.Builder,FingerprintAndSubjectList>
{

  /**
   * Shared empty list, which copyOf returns for every empty collection and therefore also for
   * every empty builder passed through copyToListImpl.
   */
  private static final FingerprintAndSubjectList EMPTY_INSTANCE = new FingerprintAndSubjectList(ImmutableList.of());

  public static FingerprintAndSubjectList getEmptyInstance()
  {
    return EMPTY_INSTANCE;
  }

  public static FingerprintAndSubjectList copyOf(Collection<FingerprintAndSubject> collection)
  {
    PbArguments.checkNotNull(collection, "collection");
    // An empty input returns the shared empty instance, so no new empty lists are made.
    if (collection.isEmpty())
    {
      return getEmptyInstance();
    }
    // ImmutableList.copyOf takes a snapshot, so later changes to the caller's collection do not
    // show in this list, and a null element is rejected here.
    return new FingerprintAndSubjectList(ImmutableList.copyOf(collection));
  }

  public static FingerprintAndSubjectList restore(PbStore store)
  {
    return FingerprintAndSubjectList.Builder.restore(store).build();
  }

  private FingerprintAndSubjectList(ImmutableList<FingerprintAndSubject> list)
  {
    super(list);
  }

  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    // The list never changes, so size() gives the same count for every index; for example, three
    // elements are written at indices 0, 1 and 2, each with count 3.
    for (FingerprintAndSubject address : list)
    {
      // Elements are stored by position with the list size, so restoring in store order keeps the
      // original order.
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), address.store());
    }
    return storeBuilder.build();
  }

  public PbOptional<FingerprintAndSubject> getFingerprintAndSubject(String fingerprint)
  {
    // A null fingerprint is rejected before the scan; no match, or an empty list, yields an empty
    // optional.
    PbArguments.checkNotNull(fingerprint, "fingerprint");
    // Linear scan that returns the first element with that fingerprint; later duplicates are never
    // returned.
    for (FingerprintAndSubject value : this)
    {
      if (value.getFingerprint().equals(fingerprint))
      {
        return PbOptional.of(value);
      }
    }
    return PbOptional.empty();
  }

  @Override
  public FingerprintAndSubject[] toArray()
  {
    // An array of exactly size() lets toArray fill it in place and return a typed
    // FingerprintAndSubject array instead of Object[].
    return list.toArray(new FingerprintAndSubject[size()]);
  }

  @Override
  public String toString()
  {
    return store().toString();
  }

  @Override
  protected FingerprintAndSubjectList copyOfImpl(List<FingerprintAndSubject> list)
  {
    // Unlike copyOf, this path has no empty check, so an empty input makes a new empty list rather
    // than returning the shared instance.
    return new FingerprintAndSubjectList(ImmutableList.copyOf(list));
  }

  @Override
  protected FingerprintAndSubjectList.Builder copyToBuilderImpl(ImmutableList<FingerprintAndSubject> list)
  {
    return new FingerprintAndSubjectList.Builder(list);
  }

  public static final class Builder extends PbBaseArrayList.Builder<FingerprintAndSubject,FingerprintAndSubjectList,FingerprintAndSubjectList.Builder>
  {

    public static FingerprintAndSubjectList.Builder newInstance()
    {
      return new FingerprintAndSubjectList.Builder();
    }

    public static FingerprintAndSubjectList.Builder newInstance(int initialCapacity)
    {
      return new FingerprintAndSubjectList.Builder(initialCapacity);
    }

    public static FingerprintAndSubjectList.Builder copyOf(Collection<FingerprintAndSubject> collection)
    {
      return new FingerprintAndSubjectList.Builder(collection);
    }

    public static FingerprintAndSubjectList.Builder copyOf(FingerprintAndSubjectList source)
    {
      return new FingerprintAndSubjectList.Builder(source);
    }

    public static FingerprintAndSubjectList.Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");
      // The capacity is sized from the entry count. Unlike the table restore, a failing entry here
      // is not skipped.
      FingerprintAndSubjectList.Builder builder = FingerprintAndSubjectList.Builder.newInstance(store.stores().size());
      for (PbStore addressStore : store.stores())
      {
        // Each nested store becomes one element even when it lacks fields, because
        // FingerprintAndSubject.restore leaves missing fields as empty strings.
        builder.add(FingerprintAndSubject.restore(addressStore));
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

    private Builder(Collection<FingerprintAndSubject> collection)
    {
      super(collection);
    }

    private Builder(FingerprintAndSubjectList source)
    {
      super(source);
    }

    @Override
    public FingerprintAndSubject[] toArray()
    {
      // Same typed copy as the list's toArray, taken from the builder's current contents.
      return list.toArray(new FingerprintAndSubject[size()]);
    }

    public PbStore store()
    {
      return this.build().store();
    }

    @Override
    protected FingerprintAndSubjectList.Builder copyOfImpl(List<FingerprintAndSubject> list)
    {
      // Goes through the public copyOf factory, so the new builder holds its own copy of the given
      // elements.
      return FingerprintAndSubjectList.Builder.copyOf(list);
    }

    @Override
    protected FingerprintAndSubjectList copyToListImpl(ArrayList<FingerprintAndSubject> list)
    {
      // Routes through copyOf so an empty builder builds the shared empty list.
      return FingerprintAndSubjectList.copyOf(list);
    }

  }

}
