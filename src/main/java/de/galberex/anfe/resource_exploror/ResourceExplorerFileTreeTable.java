/*
 * Holds a node's children as an immutable sorted map from each child's last path component to the
 * child node, built through the nested Builder on top of PbBaseTreeTable. The builder keys every
 * added node by its component, and an empty result reuses one shared empty table. store writes
 * each child's own store under an index address in key order. restore turns every nested store
 * back into a node, recursing through ResourceExplorerFileTreeNode.restore for deeper levels.
 */
package de.galberex.anfe.resource_exploror;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.res.ResNameComponent;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ResourceExplorerFileTreeTable extends
    PbBaseTreeTable<ResNameComponent, ResourceExplorerFileTreeNode, ResourceExplorerFileTreeTable.Builder, ResourceExplorerFileTreeTable> {
  /**
   * Shared empty table, also returned by every builder that builds from an empty map.
   */
  private static final ResourceExplorerFileTreeTable EMPTY_INSTANCE = new ResourceExplorerFileTreeTable(ImmutableSortedMap.of());

  public static ResourceExplorerFileTreeTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static ResourceExplorerFileTreeTable copyOf(Collection<ResourceExplorerFileTreeNode> collection) {
    return Builder.copyOf(collection).build();
  }

  public static ResourceExplorerFileTreeTable restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Creates a new instance.
   */
  private ResourceExplorerFileTreeTable(ImmutableSortedMap<ResNameComponent, ResourceExplorerFileTreeNode> table) {
    super(table);
  }

  /**
   * @returns The store representation of this instance.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;
    for (ResourceExplorerFileTreeNode node : this.table.values()) {
      // Children are numbered from 0 in the map's sorted key order, and each index address is
      // formed together with the table size.
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()), node.store());
    }

    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected ResourceExplorerFileTreeTable copyOfImpl(ImmutableSortedMap<ResNameComponent, ResourceExplorerFileTreeNode> table) {
    return new ResourceExplorerFileTreeTable(table);
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableSortedMap<ResNameComponent, ResourceExplorerFileTreeNode> table) {
    return new Builder(table);
  }

  public final static class Builder
      extends PbBaseTreeTable.Builder<ResNameComponent, ResourceExplorerFileTreeNode, ResourceExplorerFileTreeTable, ResourceExplorerFileTreeTable.Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Collection<ResourceExplorerFileTreeNode> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(ResourceExplorerFileTreeTable source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();
      // Reads every nested store whatever its address. A child whose restore throws is skipped, so
      // a partly broken store yields a table without those children instead of failing as a whole.
      for (PbStore valueStore : store.stores()) {
        try {
          builder.add(ResourceExplorerFileTreeNode.restore(valueStore));
        } catch (PbRestorationException e) {
          continue;
        }
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(Collection<ResourceExplorerFileTreeNode> collection) {
      super(collection);
    }

    private Builder(ResourceExplorerFileTreeTable source) {
      super(source);
    }

    private Builder(ImmutableSortedMap<ResNameComponent, ResourceExplorerFileTreeNode> source) {
      super(source);
    }

    @Override
    protected ResNameComponent extractKey(ResourceExplorerFileTreeNode value) {
      PbArguments.checkNotNull(value, "value");

      // Keys are the nodes' components, so two children with the same last component compete for
      // one entry.
      return value.getComponent();
    }

    @Override
    protected Builder copyOfImpl(SortedMap<ResNameComponent, ResourceExplorerFileTreeNode> table) {
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected ResourceExplorerFileTreeTable copyToTableImpl(TreeMap<ResNameComponent, ResourceExplorerFileTreeNode> table) {
      PbArguments.checkNotNull(table, "table");

      // An empty map yields the shared empty instance; otherwise the sorted map is copied into an
      // ImmutableSortedMap.
      if (table.isEmpty()) {
        return ResourceExplorerFileTreeTable.getEmptyInstance();
      } else {
        return new ResourceExplorerFileTreeTable(ImmutableSortedMap.copyOfSorted(table));
      }
    }

  }

}
