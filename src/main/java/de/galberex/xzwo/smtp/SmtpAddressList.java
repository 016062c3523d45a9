/*
 * Holds an ordered, unmodifiable list of SmtpAddressOptions backed by a Guava ImmutableList and
 * assembled through the nested Builder. store() writes each element's own store under an address
 * derived from its position and the list size. restore() reverses this by rebuilding each child
 * store in the order PbStore.stores() returns them. The factory paths hand back the shared empty
 * instance when the input is empty, with one exception: copyOfImpl always creates a new object.
 */
package de.galberex.xzwo.smtp;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SmtpAddressList
  extends PbBaseArrayList<SmtpAddressOptions, SmtpAddressList.Builder, SmtpAddressList> {

  /**
   * Shared result for every empty input to copyOf, so empty lists built that way are one object.
   */
  private static final SmtpAddressList EMPTY_INSTANCE = //
    new SmtpAddressList(ImmutableList.of());

  public static SmtpAddressList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * A null collection is rejected by checkNotNull, and null elements are rejected by
   * ImmutableList.copyOf; an empty collection returns EMPTY_INSTANCE instead of a new object.
   */
  public static SmtpAddressList copyOf(Collection<SmtpAddressOptions> list) {
    PbArguments.checkNotNull(list, "collection");
    if (list.isEmpty()) {
      return getEmptyInstance();
    }
    return new SmtpAddressList(ImmutableList.copyOf(list));
  }

  public static SmtpAddressList restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private SmtpAddressList(ImmutableList<SmtpAddressOptions> list) {
    super(list);
  }

  /**
   * Each element gets an address from its position and the total count, e.g. three elements are
   * stored at fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    int index = 0;
    for (SmtpAddressOptions source : list) {
      builder.setStore(PbStoreAddress.fromIndex(index++, size()), source.store());
    }
    return builder.build();
  }

  @Override
  public SmtpAddressOptions[] toArray() {
    return list.toArray(new SmtpAddressOptions[size()]);
  }

  @Override
  public String toString() {
    // Renders the full serialized form, so each call rebuilds the store of every element.
    return store().toString();
  }

  @Override
  protected SmtpAddressList copyOfImpl(List<SmtpAddressOptions> list) {
    return new SmtpAddressList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableList<SmtpAddressOptions> list) {
    return new Builder(list);
  }

  public static final class Builder
    extends PbBaseArrayList.Builder<SmtpAddressOptions, SmtpAddressList, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(int size) {
      return new Builder(size);
    }

    public static Builder copyOf(Collection<SmtpAddressOptions> source) {
      return new Builder(source);
    }

    public static Builder copyOf(SmtpAddressList source) {
      return new Builder(source);
    }

    /**
     * Presizes the builder to the number of child stores, then restores and adds each child in the
     * order stores() yields them.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance(store.stores().size());
      for (PbStore source : store.stores()) {
        builder.add(SmtpAddressOptions.restore(source));
      }
      return builder;
    }

    private Builder() {
    }

    private Builder(int size) {
      super(size);
    }

    private Builder(Collection<SmtpAddressOptions> source) {
      super(source);
    }

    private Builder(SmtpAddressList source) {
      super(source);
    }

    @Override
    public SmtpAddressOptions[] toArray() {
      return list.toArray(new SmtpAddressOptions[size()]);
    }

    /**
     * Builds a fresh list on every call, so the result reflects the builder's current contents.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    protected Builder copyOfImpl(List<SmtpAddressOptions> list) {
      return copyOf(list);
    }

    @Override
    protected SmtpAddressList copyToListImpl(ArrayList<SmtpAddressOptions> list) {
      return SmtpAddressList.copyOf(list);
    }
  }
}
