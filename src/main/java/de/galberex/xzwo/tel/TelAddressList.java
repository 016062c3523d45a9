/*
 * Holds an immutable ordered list of TelAddress values, with a Builder for changes. store() nests
 * each address's store under an address derived from its position and the list size, and toJson
 * writes a JSON array of objects in list order. Both restore and fromJson skip elements that
 * cannot become an address instead of failing, so the result can be shorter than the input while
 * keeping the order of the rest. Empty lists built through copyOf share one instance.
 */
package de.galberex.xzwo.tel;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TelAddressList extends PbBaseArrayList<TelAddress, TelAddressList.Builder, TelAddressList> {
  // Constants
  // ---------------------------------------------------------------------------
  private static final TelAddressList EMPTY_INSTANCE = new TelAddressList(ImmutableList.of());

  // Constructors
  // ---------------------------------------------------------------------------
  public static TelAddressList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Rejects a null collection. An empty collection returns the shared empty instance. Otherwise
   * the elements are copied into a new immutable list in iteration order.
   */
  public static TelAddressList copyOf(final Collection<TelAddress> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new TelAddressList(ImmutableList.copyOf(collection));
  }

  public static TelAddressList restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static TelAddressList fromJson(final JsonArray jsonArray) {
    return Builder.fromJson(jsonArray).build();
  }

  // ---------------------------------------------------------------------------
  private TelAddressList(final ImmutableList<TelAddress> list) {
    super(list);
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (TelAddress address : list) {
      // The address depends on both the index and size(), so the same element is stored under an
      // address computed for this list's length.
      PbStoreAddress storeAddress = PbStoreAddress.fromIndex(index++, size());
      storeBuilder.setStore(storeAddress, address.store());
    }
    return storeBuilder.build();
  }

  public JsonArray toJson() {
    JsonArray.Builder builder = JsonArray.Builder.newInstance();
    int index = 0;
    for (TelAddress address : list) {
      // Each element is written through its store form converted to a JSON object, at the same
      // index it has in the list.
      builder.setObject(index++, address.store().toJsonObject());
    }
    return builder.build();
  }

  // Generic type methods
  // ---------------------------------------------------------------------------
  @Override
  public TelAddress[] toArray() {
    // Returns a typed TelAddress array sized to the list.
    return list.toArray(new TelAddress[size()]);
  }

  // Object implementation
  // ---------------------------------------------------------------------------
  @Override
  public String toString() {
    // The text form is the stored form of all elements.
    return store().toString();
  }

  // PbBaseArrayList implementation
  // ---------------------------------------------------------------------------
  @Override
  protected TelAddressList copyOfImpl(final List<TelAddress> list) {
    // Always creates a new instance, even for an empty list, unlike the static copyOf.
    return new TelAddressList(ImmutableList.copyOf(list));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected TelAddressList.Builder copyToBuilderImpl(final ImmutableList<TelAddress> list) {
    return new TelAddressList.Builder(list);
  }

  // Inner types
  // ---------------------------------------------------------------------------
  public static final class Builder
    extends PbBaseArrayList.Builder<TelAddress, TelAddressList, Builder> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<TelAddress> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final TelAddressList source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Sizes the builder for the number of nested stores, one per stored address.
      final Builder builder = newInstance(store.stores().size());
      for (PbStore addressStore : store.stores()) {
        // A nested store without a dial string throws, and that element is silently dropped. The
        // remaining elements keep their relative order.
        try {
          builder.add(TelAddress.restore(addressStore));
        } catch (PbRestorationException ignore) { }
      }
      return builder;
    }

    public static Builder fromJson(final JsonArray jsonArray) {
      PbArguments.checkNotNull(jsonArray, "jsonArray");
      final Builder builder = newInstance(jsonArray.size());
      for (int i = 0; i < jsonArray.size(); ++i) {
        // Array elements that are not JSON objects are skipped, as are objects that fail
        // TelAddress.fromJson.
        PbOptional<JsonObject> jsonObject = jsonArray.getObject(i);
        if (jsonObject.isPresent()) {
          try {
            builder.add(TelAddress.fromJson(jsonObject.get()));
          } catch (PbRestorationException ignored) { }
        }
      }
      return builder;
    }

    private Builder() { }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<TelAddress> collection) {
      super(collection);
    }

    private Builder(final TelAddressList source) {
      super(source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TelAddress[] toArray() {
      return list.toArray(new TelAddress[size()]);
    }

    /**
     * Builds a snapshot and stores it, using the same layout as TelAddressList.store().
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TelAddressList.Builder copyOfImpl(final List<TelAddress> list) {
      // Returns a new builder holding a copy of the given list.
      return copyOf(list);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TelAddressList copyToListImpl(final ArrayList<TelAddress> list) {
      // Goes through the static copyOf, so an empty builder yields the shared empty instance.
      return TelAddressList.copyOf(list);
    }
  }
}
