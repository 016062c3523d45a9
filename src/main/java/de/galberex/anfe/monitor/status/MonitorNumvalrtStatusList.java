/*
 * Holds an immutable, ordered list of MonitorNumvalrtStatus entries on top of PbBaseArrayList,
 * with a mutable Builder. The base class reaches the Builder through copyOfImpl, copyToBuilderImpl
 * and copyToListImpl. Lists are made by converting each entry of a NUMVALRTStatusList, by copying
 * a collection, or by restoring from a PbStore whose nested stores each hold one entry. store()
 * writes the entries back under index addresses, and sortByComment orders entries by comment, then
 * name, on a builder.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.NUMVALRTStatus;
import de.galberex.anynodemon.status.NUMVALRTStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MonitorNumvalrtStatusList extends
    PbBaseArrayList<MonitorNumvalrtStatus, MonitorNumvalrtStatusList.Builder, MonitorNumvalrtStatusList> {

  /**
   * Orders by comment ignoring case, then by case-sensitive comment, then by name, with a present
   * name before an absent one. Example: "a" and "A" tie ignoring case, then compareTo puts "A"
   * (code 65) before "a" (code 97). Entries with equal comments and no names compare as 0.
   */
  private static final Comparator<MonitorNumvalrtStatus> COMMENT_COMPARATOR = new Comparator<MonitorNumvalrtStatus>() {

    @Override
    public int compare(final MonitorNumvalrtStatus o1, final MonitorNumvalrtStatus o2) {
      PbArguments.checkNotNull(o1, "o1");
      PbArguments.checkNotNull(o2, "o2");

      int result = o1.getComment().compareToIgnoreCase(o2.getComment());
      if (result == 0) {
        result = o1.getComment().compareTo(o2.getComment());
      }
      if (result == 0) {
        if (o1.getName().isPresent()) {
          if (o2.getName().isPresent()) {
            result = o1.getName().get().compareTo(o2.getName().get());
          } else {
            result = -1;
          }
        } else {
          if (o2.getName().isPresent()) {
            result = 1;
          } else {
            result = 0;
          }
        }
      }

      return result;
    }
  };

  /**
   * Shared empty list, returned by copyOf and by building from an empty builder.
   */
  private static final MonitorNumvalrtStatusList EMPTY_INSTANCE = new MonitorNumvalrtStatusList(ImmutableList.of());

  public static MonitorNumvalrtStatusList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static MonitorNumvalrtStatusList newInstance(final NUMVALRTStatusList statusList) {
    return Builder.newInstance(statusList).build();
  }

  /**
   * An empty collection yields the shared empty instance. Otherwise the entries are copied into an
   * ImmutableList, which rejects null elements.
   */
  public static MonitorNumvalrtStatusList copyOf(final Collection<MonitorNumvalrtStatus> collection) {
    PbArguments.checkNotNull(collection, "collection");

    if (collection.isEmpty()) {
      return getEmptyInstance();
    }

    return new MonitorNumvalrtStatusList(ImmutableList.copyOf(collection));
  }

  public static MonitorNumvalrtStatusList restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private MonitorNumvalrtStatusList(final ImmutableList<MonitorNumvalrtStatus> list) {
    super(list);
  }

  /**
   * Nests each entry's own store under an index address built from its position and the list size.
   * Builder.restore reads these back through store.stores().
   */
  public PbStore store() {
    final PbStore.Builder builder = PbStore.Builder.newInstance();
    int index = 0;
    for (final MonitorNumvalrtStatus status : list) {
      builder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
    }

    return builder.build();
  }

  @Override
  public MonitorNumvalrtStatus[] toArray() {
    return list.toArray(new MonitorNumvalrtStatus[size()]);
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Sorts a builder seeded with this list's entries and builds a new list from it.
   */
  public MonitorNumvalrtStatusList sortByComment() {
    return copyToBuilderImpl(list).sortByComment().build();
  }

  @Override
  protected MonitorNumvalrtStatusList copyOfImpl(final List<MonitorNumvalrtStatus> list) {
    return new MonitorNumvalrtStatusList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<MonitorNumvalrtStatus> list) {
    return new Builder(list);
  }

  public static final class Builder
      extends
      PbBaseArrayList.Builder<MonitorNumvalrtStatus, MonitorNumvalrtStatusList, MonitorNumvalrtStatusList.Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    /**
     * Sized to the source list, and converts each entry in iteration order through
     * MonitorNumvalrtStatus.newInstance.
     */
    public static Builder newInstance(final NUMVALRTStatusList statusList) {
      PbArguments.checkNotNull(statusList, "statusList");

      final Builder builder = newInstance(statusList.size());
      for (final NUMVALRTStatus status : statusList) {
        builder.add(MonitorNumvalrtStatus.newInstance(status));
      }

      return builder;
    }

    public static Builder copyOf(final Collection<MonitorNumvalrtStatus> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final MonitorNumvalrtStatusList source) {
      return new Builder(source);
    }

    /**
     * Restores one entry per nested store, with capacity taken from the count of nested stores.
     * Missing keys in an entry fall back to defaults as in MonitorNumvalrtStatus.restore.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance(store.stores().size());
      for (final PbStore statusStore : store.stores()) {
        builder.add(MonitorNumvalrtStatus.restore(statusStore));
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<MonitorNumvalrtStatus> collection) {
      super(collection);
    }

    private Builder(final MonitorNumvalrtStatusList source) {
      super(source);
    }

    @Override
    public MonitorNumvalrtStatus[] toArray() {
      return list.toArray(new MonitorNumvalrtStatus[size()]);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Sorts the builder's entries in place. Collections.sort is stable, so entries equal on
     * comment and name keep their relative order.
     */
    public Builder sortByComment() {
      Collections.sort(list, COMMENT_COMPARATOR);

      return this;
    }

    @Override
    protected Builder copyOfImpl(final List<MonitorNumvalrtStatus> list) {
      return copyOf(list);
    }

    /**
     * Goes through MonitorNumvalrtStatusList.copyOf, so an empty builder yields the shared empty
     * instance.
     */
    @Override
    protected MonitorNumvalrtStatusList copyToListImpl(final ArrayList<MonitorNumvalrtStatus> list) {
      return MonitorNumvalrtStatusList.copyOf(list);
    }
  }
}
