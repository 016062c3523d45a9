/*
 * Sorted table of IpcServerGroup values, keyed by each group's common options, built on
 * PbBaseTreeTable. It converts between two shapes. One shape is four per-system
 * IpcServerRecordTables, each record pairing common options with one system's options. The other
 * is this table, where the records sharing the same common options are merged into one group.
 * fromIpcServerRecordTables merges in the order anynode, anynodemon, anynodead, anynodeucma, and
 * the four to...IpcServers methods split the groups back into per-system tables. store and restore
 * serialize the groups as indexed sub-stores.
 */
package de.galberex.anfe.rpc_server_client.ipc_servers;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.ipc_servers.IpcServerCommonOptions;
import de.galberex.anfe.ipc_servers.IpcServerRecord;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.ipc_servers.IpcServerXzwoSystemOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Table of IPC server groups, keyed by their common settings.
 */
public final class IpcServerGroupTable
  extends PbBaseTreeTable<
    IpcServerCommonOptions,
    IpcServerGroup,
    IpcServerGroupTable.Builder,
    IpcServerGroupTable
  > {

  /**
   * A single shared empty table. Builder.copyToTableImpl returns it whenever the builder's map is
   * empty.
   */
  private static final IpcServerGroupTable EMPTY_INSTANCE;

  static {
    EMPTY_INSTANCE = new IpcServerGroupTable(ImmutableSortedMap.of());
  }

  public static IpcServerGroupTable getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Builds a new table from the collection alone; the receiving table's contents are not used.
   */
  public IpcServerGroupTable copyOf(final Collection<IpcServerGroup> collection) {
    return Builder.copyOf(collection).build();
  }

  public static IpcServerGroupTable restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static IpcServerGroupTable fromIpcServerRecordTables(
    final IpcServerRecordTable anynodeIpcServers,
    final IpcServerRecordTable anynodemonIpcServers,
    final IpcServerRecordTable anynodeadIpcServers,
    final IpcServerRecordTable anynodeucmaIpcServers
  ) {
    return Builder.fromIpcServerRecordTables(
      anynodeIpcServers,
      anynodemonIpcServers,
      anynodeadIpcServers,
      anynodeucmaIpcServers
    ).build();
  }

  private IpcServerGroupTable(
    final ImmutableSortedMap<IpcServerCommonOptions, IpcServerGroup> table
  ) {
    super(table);
  }

  /**
   * Return storage state of this object.
   *
   * @param includeDefaults include default values of this object
   * @param includePrivateData include credentials
   *
   * @return Storage state
   */
  public PbStore store(
    final boolean includeDefaults,
    final boolean includePrivateData
  ) {
    // Each group becomes one sub-store, addressed by its position and the table size.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    int index = 0;
    // Values iterate in key order, so the index follows the sorted order of the common options.
    for (final IpcServerGroup entry : table.values()) {
      storeBuilder.setStore(
        PbStoreAddress.fromIndex(index++, table.size()),
        entry.store(includeDefaults, includePrivateData)
      );
    }

    return storeBuilder.build();
  }

  /**
   * Transform this table to the table of anynode IPC servers.
   *
   * @return Copy of anynode IPC servers
   */
  public IpcServerRecordTable toAnynodeIpcServers() {
    final IpcServerRecordTable.Builder builder =
      IpcServerRecordTable.Builder.newInstance();

    // Emits one record per group that has anynode options, pairing the group's common options with
    // them. Groups without anynode are skipped, so a group holding anynode and anynodead appears
    // here and in the anynodead table, but not in the other two.
    for (final IpcServerGroup group : table.values()) {
      if (group.getAnynode().isPresent()) {
        final IpcServerRecord record =
          IpcServerRecord.Builder.newInstance()
            .setCommon(group.getCommon())
            .setXzwoSystem(group.getAnynode().get())
            .build();

        builder.add(record);
      }
    }

    return builder.build();
  }

  /**
   * Transform this table to the table of anynodemon IPC servers.
   *
   * @return Copy of anynodemon IPC servers
   */
  public IpcServerRecordTable toAnynodemonIpcServers() {
    final IpcServerRecordTable.Builder builder =
      IpcServerRecordTable.Builder.newInstance();

    // Same split as for anynode, picking only groups whose anynodemon options are present.
    for (final IpcServerGroup group : table.values()) {
      if (group.getAnynodemon().isPresent()) {
        final IpcServerRecord record =
          IpcServerRecord.Builder.newInstance()
            .setCommon(group.getCommon())
            .setXzwoSystem(group.getAnynodemon().get())
            .build();

        builder.add(record);
      }
    }

    return builder.build();
  }

  /**
   * Transform this table to the table of anynodead IPC servers.
   *
   * @return Copy of anynodead IPC servers
   */
  public IpcServerRecordTable toAnynodeadIpcServers() {
    final IpcServerRecordTable.Builder builder =
      IpcServerRecordTable.Builder.newInstance();

    // Same split as for anynode, picking only groups whose anynodead options are present.
    for (final IpcServerGroup group : table.values()) {
      if (group.getAnynodead().isPresent()) {
        final IpcServerRecord record =
          IpcServerRecord.Builder.newInstance()
            .setCommon(group.getCommon())
            .setXzwoSystem(group.getAnynodead().get())
            .build();

        builder.add(record);
      }
    }

    return builder.build();
  }

  /**
   * Transform this table to the table of anynodeucma IPC servers.
   *
   * @return Copy of anynodeucma IPC servers
   */
  public IpcServerRecordTable toAnynodeucmaIpcServers() {
    final IpcServerRecordTable.Builder builder =
      IpcServerRecordTable.Builder.newInstance();

    // Same split as for anynode, picking only groups whose anynodeucma options are present.
    for (final IpcServerGroup group : table.values()) {
      if (group.getAnynodeucma().isPresent()) {
        final IpcServerRecord record =
          IpcServerRecord.Builder.newInstance()
            .setCommon(group.getCommon())
            .setXzwoSystem(group.getAnynodeucma().get())
            .build();

        builder.add(record);
      }
    }

    return builder.build();
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Uses store without defaults or private data, so credentials are not rendered.
    return store(false, false).toString();
  }

  /** {@inheritDoc} */
  @Override
  protected IpcServerGroupTable copyOfImpl(
    final ImmutableSortedMap<IpcServerCommonOptions, IpcServerGroup> table
  ) {
    // Hook for the base class to wrap an immutable map in this concrete table type.
    return new IpcServerGroupTable(table);
  }

  /** {@inheritDoc} */
  @Override
  protected Builder copyToBuilderImpl(
    final ImmutableSortedMap<IpcServerCommonOptions, IpcServerGroup> table
  ) {
    // Hook for the base class to open a Builder over an existing immutable map.
    return new Builder(table);
  }

  public static final class Builder
    extends PbBaseTreeTable.Builder<
      IpcServerCommonOptions,
      IpcServerGroup,
      IpcServerGroupTable,
      Builder
    > {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final Collection<IpcServerGroup> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(final IpcServerGroupTable source) {
      return new Builder(source);
    }

    /**
     * Each sub-store is restored into a group, and its key comes from the restored common options,
     * not from the sub-store's index address.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      for (final PbStore subStore: store.stores()) {
        builder.add(IpcServerGroup.restore(subStore));
      }

      return builder;
    }

    public static Builder fromIpcServerRecordTables(
      final IpcServerRecordTable anynodeIpcServers,
      final IpcServerRecordTable anynodemonIpcServers,
      final IpcServerRecordTable anynodeadIpcServers,
      final IpcServerRecordTable anynodeucmaIpcServers
    ) {
      PbArguments.checkNotNull(anynodeIpcServers, "anynodeIpcServers");
      PbArguments.checkNotNull(anynodemonIpcServers, "anynodemonIpcServers");
      PbArguments.checkNotNull(anynodeadIpcServers, "anynodeadIpcServers");
      PbArguments.checkNotNull(anynodeucmaIpcServers, "anynodeucmaIpcServers");

      // Null tables are rejected up front, so no partial merge is ever built from them.
      final Builder builder = newInstance();

      // first create IPC servers from anynode record table
      for (final IpcServerRecord record : anynodeIpcServers) {
        final IpcServerGroup group =
          IpcServerGroup.Builder.newInstance()
            .setCommon(record.getCommon())
            .setAnynode(record.getXzwoSystem())
            .build();

        builder.add(group);
      }

      // then add anynodemon settings to appropriate IPC servers
      for (final IpcServerRecord record : anynodemonIpcServers) {
        // Looks up a group that already has the same common options. If one exists, it is copied
        // with anynodemon added; otherwise a group with only anynodemon is created. Example:
        // anynode records for C1 and anynodemon records for C1 and C2 give two groups, C1 with
        // anynode and anynodemon, and C2 with anynodemon only.
        IpcServerGroup group = builder.get(record.getCommon()).orElse(null);
        if (group != null) {
          group = group.newBuilder()
            .setAnynodemon(record.getXzwoSystem())
            .build();
        } else {
          group =
            IpcServerGroup.Builder.newInstance()
              .setCommon(record.getCommon())
              .setAnynodemon(record.getXzwoSystem())
              .build();
        }

        // The merged group has the same key as the one looked up, so adding it is expected to take
        // the place of the earlier entry.
        builder.add(group);
      }

      // then add anynodead settings to appropriate IPC servers
      for (final IpcServerRecord record : anynodeadIpcServers) {
        // Same merge as for anynodemon, now filling the anynodead field of an existing or new
        // group.
        IpcServerGroup group = builder.get(record.getCommon()).orElse(null);
        if (group != null) {
          group = group.newBuilder()
            .setAnynodead(record.getXzwoSystem())
            .build();
        } else {
          group =
            IpcServerGroup.Builder.newInstance()
              .setCommon(record.getCommon())
              .setAnynodead(record.getXzwoSystem())
              .build();
        }

        builder.add(group);
      }

      // then add anynodeucma settings to appropriate IPC servers
      for (final IpcServerRecord record : anynodeucmaIpcServers) {
        // Same merge as for anynodemon, now filling the anynodeucma field of an existing or new
        // group.
        IpcServerGroup group = builder.get(record.getCommon()).orElse(null);
        if (group != null) {
          group = group.newBuilder()
            .setAnynodeucma(record.getXzwoSystem())
            .build();
        } else {
          group =
            IpcServerGroup.Builder.newInstance()
              .setCommon(record.getCommon())
              .setAnynodeucma(record.getXzwoSystem())
              .build();
        }

        builder.add(group);
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(final Collection<IpcServerGroup> collection) {
      super(collection);
    }

    private Builder(final IpcServerGroupTable source) {
      super(source);
    }

    private Builder(
      final ImmutableSortedMap<IpcServerCommonOptions, IpcServerGroup> source
    ) {
      super(source);
    }

    /** {@inheritDoc} */
    @Override
    protected IpcServerCommonOptions extractKey(final IpcServerGroup value) {
      // The key is the group's common options, so two groups with equal common options cannot both
      // be held in the table.
      PbArguments.checkNotNull(value, "value");

      return value.getCommon();
    }

    @Override
    protected Builder copyOfImpl(
      final SortedMap<IpcServerCommonOptions, IpcServerGroup> table
    ) {
      // Guava copyOfSorted keeps the source map's ordering, so the new builder sorts the same way.
      return new Builder(ImmutableSortedMap.copyOfSorted(table));
    }

    @Override
    protected IpcServerGroupTable copyToTableImpl(
      final TreeMap<IpcServerCommonOptions, IpcServerGroup> table
    ) {
      PbArguments.checkNotNull(table, "table");

      // check to not create object without content
      if (table.isEmpty()) {
        // Every empty build therefore returns the very same instance.
        return IpcServerGroupTable.getEmptyInstance();
      }

      // copyOfSorted takes a snapshot, so later changes to the builder's TreeMap do not reach the
      // built table.
      return new IpcServerGroupTable(ImmutableSortedMap.copyOfSorted(table));
    }
  }
}
