/*
 * Holds an immutable, sorted collection of TelAddress values, along with a mutable Builder that
 * assembles one. Sets come from copyOf, which hands back one shared empty instance for empty
 * input. The Builder's copyOfImpl hook also turns its TreeSet into a set through copyOf. restore
 * reads each nested store of a PbStore into the Builder, and store writes each element back under
 * an index address, so the two form a round trip. Lookups by dial string scan the elements in sort
 * order.
 */
package de.galberex.xzwo.tel;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Basic sorted set for {@link TelAddress} elements.
 * 
 * <p>Instances of this class are {@code immutable}.
 * 
 */
public final class TelAddressSet
extends PbBaseTreeSet<TelAddress, TelAddressSet.Builder, TelAddressSet> {
  
  /**
   * Mutable builder for {@link TelAddressSet} instances.
   * 
   * <p>Instances of this class are <b>not</b> {@code immutable}.
   * 
   */
  public static final class Builder
  extends PbBaseTreeSet.Builder<TelAddress, TelAddressSet, Builder> {
    
    public static Builder newInstance() {
      return new Builder();
    }
    
    public static Builder copyOf(Collection<TelAddress> collection) {
      return new Builder(collection);
    }
    
    public static Builder copyOf(TelAddressSet source) {
      return new Builder(source);
    }
    
    /**
     * Restores each nested store as a TelAddress and skips any nested store that throws
     * PbRestorationException. A partly unreadable store therefore still yields a builder holding
     * the readable elements instead of failing.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      for(PbStore subStore : store.stores()) {
        try {
          builder.add(TelAddress.restore(subStore));
        }
        catch(PbRestorationException exception) {
          continue;
        }
      }
      return builder;
    }
    
    private Builder() {
      
    }
    
    private Builder(Collection<TelAddress> collection) {
      super(collection);
    }
    
    private Builder(SortedSet<TelAddress> source) {
      super(source);
    }
    
    private Builder(TelAddressSet source) {
      super(source);
    }
    
    @Override
    protected TelAddressSet copyOfImpl(TreeSet<TelAddress> set) {
      // TreeSet is a SortedSet, so overload resolution picks copyOf(SortedSet). That keeps the
      // tree's ordering and returns the shared empty instance when nothing was added.
      return TelAddressSet.copyOf(set);
    }
    
    /**
     * Builds a finished set first, so the stored form is exactly what store on that set produces.
     */
    public PbStore store() {
      return build().store();
    }
    
    @Override
    public TelAddress[] toArray() {
      // Sizing the array to the element count makes toArray fill it and return an array whose
      // runtime type is TelAddress[].
      return (TelAddress[])set.toArray(new TelAddress[size()]);
    }
    
  }
  
  /**
   * Returned by both copyOf overloads for empty input, so every empty result of those factories is
   * this same object.
   */
  private static final TelAddressSet EMPTY_INSTANCE = new TelAddressSet(ImmutableSortedSet.of());
  
  public static TelAddressSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }
  
  public static TelAddressSet copyOf(Collection<TelAddress> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if(collection.isEmpty()) {
      return getEmptyInstance();
    }
    else {
      return new TelAddressSet(ImmutableSortedSet.copyOf(collection));
    }
  }
  
  /**
   * copyOfSorted keeps the source set's comparator rather than falling back to natural ordering.
   */
  public static TelAddressSet copyOf(SortedSet<TelAddress> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if(collection.isEmpty()) {
      return getEmptyInstance();
    }
    else {
      return new TelAddressSet(ImmutableSortedSet.copyOfSorted(collection));
    }
  }
  
  public static TelAddressSet restore(PbStore store) {
    return Builder.restore(store).build();
  }
  
  private TelAddressSet(
    final ImmutableSortedSet<TelAddress> set) {
    super(set);
  }
  
  /**
   * Matches by dial string with a linear scan, so the cost grows with the set size. Returns true
   * at the first match.
   */
  public boolean contains(String dialString) {
    PbArguments.checkNotNull(dialString, "dialString");
    for(TelAddress address : set) {
      if(address.getDialString().equals(dialString)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns the first element in sort order whose dial string equals the argument, or an empty
   * optional when none does.
   */
  public PbOptional<TelAddress> get(String dialString) {
    PbArguments.checkNotNull(dialString, "dialString");
    for(TelAddress address : set) {
      if(address.getDialString().equals(dialString)) {
        return PbOptional.of(address);
      }
    }
    return PbOptional.empty();
  }
  
  /**
   * Each element goes under an address built from its position and the total count. With three
   * elements the positions are 0, 1 and 2, each paired with a count of 3, in sort order.
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    int id = 0;
    for(TelAddress element : set) {
      builder.setStore(
        PbStoreAddress.fromIndex(id++, size()),
        element.store());
    }
    return builder.build();
  }
  
  @Override
  public TelAddress[] toArray() {
    return (TelAddress[])set.toArray(new TelAddress[size()]);
  }
  
  @Override
  public String toString() {
    // Uses the stored representation as text, so each call builds a full store.
    return store().toString();
  }

  @Override
  protected TelAddressSet copyOfImpl(ImmutableSortedSet<TelAddress> set) {
    return new TelAddressSet(set);
  }
  
  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedSet<TelAddress> set) {
    return new Builder(set);
  }
  
}
