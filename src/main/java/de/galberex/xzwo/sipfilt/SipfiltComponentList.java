/*
 * Holds an ordered list of filter components on top of PbBaseArrayList and converts it to and from
 * an array-shaped PbStore. store() appends each component's own store in list order.
 * Builder.restore walks the nested stores back into components and drops any that fail to restore.
 * The nested Builder collects components, and the copyOfImpl and copyToListImpl overrides supply
 * the concrete list and builder types that the base classes produce.
 */
package de.galberex.xzwo.sipfilt;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final public class SipfiltComponentList extends PbBaseArrayList<SipfiltComponent, SipfiltComponentList.Builder, SipfiltComponentList> {

  /* ********************************************************************************************
   * Construction
   * ********************************************************************************************/

  private static final SipfiltComponentList EMPTY_INSTANCE = new SipfiltComponentList(ImmutableList.of());

  /**
   * Every empty list from copyOf is this single shared instance.
   */
  public static SipfiltComponentList getEmptyInstance() {
    return SipfiltComponentList.EMPTY_INSTANCE;
  }

  /**
   * An empty collection returns the shared empty instance instead of a new list. Otherwise the
   * elements are copied into a Guava ImmutableList, which rejects null elements with a
   * NullPointerException.
   */
  public static SipfiltComponentList copyOf(final Collection<SipfiltComponent> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return SipfiltComponentList.getEmptyInstance();
    } else {
      return new SipfiltComponentList(ImmutableList.copyOf(collection));
    }
  }

  /**
   * Declares no checked exception because Builder.restore swallows per-entry restoration failures.
   */
  public static SipfiltComponentList restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private SipfiltComponentList(final ImmutableList<SipfiltComponent> list) {
    super(list);
  }

  /* ********************************************************************************************
   * Public methods
   * ********************************************************************************************/

  public PbStore store() {
    // An array store keeps entries positional, and each component is appended in list order.
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (final SipfiltComponent target : this.list) {
      storeBuilder.appendStore(target.store());
    }
    return storeBuilder.build();
  }

  @Override
  public SipfiltComponent[] toArray() {
    // The target array is sized exactly to the list, so List.toArray fills it instead of
    // allocating another.
    return this.list.toArray(new SipfiltComponent[this.size()]);
  }

  /* ********************************************************************************************
   * Overrides
   * ********************************************************************************************/

  @Override
  public String toString() {
    return this.store().toString();
  }

  /* ********************************************************************************************
   * PbBaseArrayList abstractions
   * ********************************************************************************************/

  @Override
  protected SipfiltComponentList copyOfImpl(final List<SipfiltComponent> list) {
    // This always allocates a new list, even for empty input, unlike copyOf, which returns the
    // shared empty instance.
    return new SipfiltComponentList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<SipfiltComponent> list) {
    return new Builder(list);
  }

  /* ********************************************************************************************
   * Inner classes
   * ********************************************************************************************/

  public static final class Builder extends PbBaseArrayList.Builder<SipfiltComponent, SipfiltComponentList, Builder> {

    /* ********************************************************************************************
     * Construction
     * ********************************************************************************************/

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<SipfiltComponent> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final SipfiltComponentList source) {
      return new Builder(source);
    }

    /**
     * The builder is presized to store.length(). A component whose restore throws
     * PbRestorationException (for example, one without a recognisable operator) is dropped and the
     * loop continues. The result can therefore be shorter than the stored array, and the caller is
     * not told which entries were lost.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance(store.length());
      for (final PbStore targetStore : store.stores()) {
        try {
          builder.add(SipfiltComponent.restore(targetStore));
        } catch (final PbRestorationException e) {
          // entries that cannot be restored are skipped
        }
      }
      return builder;
    }

    private Builder() {
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<SipfiltComponent> collection) {
      super(collection);
    }

    private Builder(final SipfiltComponentList source) {
      super(source);
    }

    /* ********************************************************************************************
     * Public methods
     * ********************************************************************************************/

    @Override
    public SipfiltComponent[] toArray() {
      return this.list.toArray(new SipfiltComponent[this.size()]);
    }

    public PbStore store() {
      return this.build().store();
    }

    /* ********************************************************************************************
     * PbBaseArrayList abstractions
     * ********************************************************************************************/

    @Override
    protected Builder copyOfImpl(final List<SipfiltComponent> list) {
      return Builder.copyOf(list);
    }

    @Override
    protected SipfiltComponentList copyToListImpl(final ArrayList<SipfiltComponent> list) {
      // Goes through copyOf, so an empty builder yields the shared empty list.
      return SipfiltComponentList.copyOf(list);
    }
  }
}
