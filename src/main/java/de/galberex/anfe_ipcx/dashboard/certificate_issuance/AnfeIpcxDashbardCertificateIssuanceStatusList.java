/*
 * Keeps an immutable ordered list of AnfeIpcxDashbardCertificateIssuanceStatus values and converts
 * it to and from an array-shaped PbStore. Builder.restore turns each sub-store into one status
 * through the status restore method, and store turns each status back into one sub-store in the
 * same order. Every empty result from of, copyOf or copyToListImpl is the one shared
 * EMPTY_INSTANCE.
 */
package de.galberex.anfe_ipcx.dashboard.certificate_issuance;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * All instances are built from Guava ImmutableList copies, so the list cannot change after
 * construction and holds no nulls.
 */
public final class AnfeIpcxDashbardCertificateIssuanceStatusList
               extends PbBaseArrayList<AnfeIpcxDashbardCertificateIssuanceStatus, AnfeIpcxDashbardCertificateIssuanceStatusList.Builder, AnfeIpcxDashbardCertificateIssuanceStatusList>
               implements PbToStoreConvertible {

  /**
   * Changeable form used to build lists; outside code gets one only through its static factories.
   */
  public static final class Builder
                 extends PbBaseArrayList.Builder<AnfeIpcxDashbardCertificateIssuanceStatus, AnfeIpcxDashbardCertificateIssuanceStatusList, AnfeIpcxDashbardCertificateIssuanceStatusList.Builder>  {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<AnfeIpcxDashbardCertificateIssuanceStatus> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final AnfeIpcxDashbardCertificateIssuanceStatusList list) {
      return new Builder(list);
    }

    /**
     * Entries whose status restore throws any Exception are dropped without notice, so a store of
     * four sub-stores with one broken entry yields three statuses and no error.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Uses the store length as initial capacity only; dropped entries make the list smaller than
      // that.
      final Builder builder = newInstance(store.length());
      for(final PbStore subStore : store.stores()) {
        try {
          builder.add(AnfeIpcxDashbardCertificateIssuanceStatus.restore(subStore));
        }
        catch(final Exception e) {
          // ignored
        }
      }
      return builder;
    }


    private Builder() {
      super();
    }

    private Builder(final int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(final Collection<AnfeIpcxDashbardCertificateIssuanceStatus> collection) {
      super(collection);
    }

    private Builder(final AnfeIpcxDashbardCertificateIssuanceStatusList list) {
      super(list);
    }

    /**
     * Assumes the inherited list is an ArrayList; the cast fails otherwise.
     */
    @Override
    public AnfeIpcxDashbardCertificateIssuanceStatus[] toArray() {
      return ((ArrayList<AnfeIpcxDashbardCertificateIssuanceStatus>) this.list).toArray(new AnfeIpcxDashbardCertificateIssuanceStatus[this.size()]);
    }

    /**
     * Serializes a freshly built list, not the builder itself.
     */
    public PbStore store(final PbStoreOptions options) {
      return build().store(options);
    }


    @Override
    protected Builder copyOfImpl(final List<AnfeIpcxDashbardCertificateIssuanceStatus> list) {
      return Builder.copyOf(list);
    }

    /**
     * Routes through copyOf, so building an empty builder gives the shared empty instance.
     */
    @Override
    protected AnfeIpcxDashbardCertificateIssuanceStatusList copyToListImpl(final ArrayList<AnfeIpcxDashbardCertificateIssuanceStatus> list) {
      return AnfeIpcxDashbardCertificateIssuanceStatusList.copyOf(list);
    }

  }


  /**
   * One shared empty list, so an empty result may be the same object across calls.
   */
  private static final AnfeIpcxDashbardCertificateIssuanceStatusList EMPTY_INSTANCE = new AnfeIpcxDashbardCertificateIssuanceStatusList(ImmutableList.of());

  public static AnfeIpcxDashbardCertificateIssuanceStatusList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Rejects a null array, returns the shared empty list for no arguments, and otherwise copies the
   * array so later writes to it have no effect.
   */
  public static AnfeIpcxDashbardCertificateIssuanceStatusList of(final AnfeIpcxDashbardCertificateIssuanceStatus... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if(elements.length == 0) {
      return getEmptyInstance();
    }
    return new AnfeIpcxDashbardCertificateIssuanceStatusList(ImmutableList.copyOf(elements));
  }

  /**
   * A null collection is rejected and an empty one gives the shared instance.
   */
  public static AnfeIpcxDashbardCertificateIssuanceStatusList copyOf(final Collection<AnfeIpcxDashbardCertificateIssuanceStatus> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if(collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new AnfeIpcxDashbardCertificateIssuanceStatusList(ImmutableList.copyOf(collection));
  }

  /**
   * Same skipping of bad entries as Builder.restore, then freezes the result.
   */
  public static AnfeIpcxDashbardCertificateIssuanceStatusList restore(final PbStore store) {
    return Builder.restore(store).build();
  }


  private AnfeIpcxDashbardCertificateIssuanceStatusList(final ImmutableList<AnfeIpcxDashbardCertificateIssuanceStatus> list) {
    super(list);
  }

  /**
   * Writes an array store with one nested store per status, in list order.
   */
  @Override
  public PbStore store(final PbStoreOptions options) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for(final AnfeIpcxDashbardCertificateIssuanceStatus element : this.list) {
      storeBuilder.appendStore(element.store(options));
    }
    return storeBuilder.build();
  }

  @Override
  public AnfeIpcxDashbardCertificateIssuanceStatus[] toArray() {
    return this.list.toArray(new AnfeIpcxDashbardCertificateIssuanceStatus[size()]);
  }

  /**
   * Text comes from the store built with the to-string options.
   */
  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }


  /**
   * Always allocates a new list, even when the given list is empty.
   */
  @Override
  protected AnfeIpcxDashbardCertificateIssuanceStatusList copyOfImpl(final List<AnfeIpcxDashbardCertificateIssuanceStatus> list) {
    return new AnfeIpcxDashbardCertificateIssuanceStatusList(ImmutableList.copyOf(list));
  }

  /**
   * Copies the frozen list into a fresh builder that can be changed.
   */
  @Override
  protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxDashbardCertificateIssuanceStatus> list) {
    return new Builder(list);
  }

}
