/*
 * Holds plugin factories in an immutable table keyed by each factory's class, with a builder for
 * editing. The builder derives every key from its value in extractKey and collects entries in a
 * LinkedHashMap, which copyToTableImpl freezes into a new table. copyToBuilderImpl goes the other
 * way, opening a table's map as a builder again. Tables and builders each pass their own
 * reference-counted sort to the base class.
 */
package de.galberex.ipcx.client;

import com.google.common.collect.ImmutableMap;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Endpoint client plugin factories database.
 *
 */
public final class IpcxClientEndpointPluginFactoryTable
    extends
        PbRcBaseObjectTable<
            Class<? extends IpcxClientEndpointPluginFactory>,
            IpcxClientEndpointPluginFactory,
            IpcxClientEndpointPluginFactoryTable.Builder,
            IpcxClientEndpointPluginFactoryTable> {

  /**
   * Sort passed to the base constructor of every table instance, identifying this table type
   * within the ipcx module.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          IpcxModule.INSTANCE,
          IpcxClientEndpointPluginFactoryTable.class);

  public static IpcxClientEndpointPluginFactoryTable newEmptyInstance() {

    // A new table per call; no shared empty instance is used here.
    return new IpcxClientEndpointPluginFactoryTable(ImmutableMap.of());

  }

  /**
   * Private, so tables come only from newEmptyInstance and the copy hooks below, all of which
   * supply an ImmutableMap.
   */
  private IpcxClientEndpointPluginFactoryTable(
      final ImmutableMap<
          Class<? extends IpcxClientEndpointPluginFactory>,
          IpcxClientEndpointPluginFactory> table) {

    super(SORT, table);

  }

  /**
   * The map received here is already immutable, so it is wrapped in a new table without copying it
   * again.
   */
  @Override
  protected IpcxClientEndpointPluginFactoryTable copyOfImpl(
      final ImmutableMap<
          Class<? extends IpcxClientEndpointPluginFactory>,
          IpcxClientEndpointPluginFactory> table) {

    return new IpcxClientEndpointPluginFactoryTable(table);

  }

  /**
   * Turns a table's map into a builder through the builder's Map constructor, so the entries can
   * be edited and built again.
   */
  @Override
  protected IpcxClientEndpointPluginFactoryTable.Builder copyToBuilderImpl(
      final ImmutableMap<
          Class<? extends IpcxClientEndpointPluginFactory>,
          IpcxClientEndpointPluginFactory> table) {

    return new IpcxClientEndpointPluginFactoryTable.Builder(table);

  }

  /**
   * Helper class to create {@link IpcxClientEndpointPluginFactoryTable}.
   *
   */
  public static final class Builder
      extends
          PbRcBaseObjectTable.Builder<
              Class<? extends IpcxClientEndpointPluginFactory>,
              IpcxClientEndpointPluginFactory,
              IpcxClientEndpointPluginFactoryTable,
              IpcxClientEndpointPluginFactoryTable.Builder> {

    /**
     * Separate from the table's SORT, so builders and finished tables carry different sorts.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(
            IpcxModule.INSTANCE,
            IpcxClientEndpointPluginFactoryTable.Builder.class);

    public static IpcxClientEndpointPluginFactoryTable.Builder newInstance() {

      return new IpcxClientEndpointPluginFactoryTable.Builder();

    }

    /**
     * Three construction paths exist: this one starts empty, the other two seed from a map or from
     * an existing table.
     */
    private Builder() {

      super(SORT);

    }

    private Builder(
        final Map<
            Class<? extends IpcxClientEndpointPluginFactory>,
            IpcxClientEndpointPluginFactory> table) {

      super(SORT, table);

    }

    private Builder(
        final IpcxClientEndpointPluginFactoryTable source) {

      super(SORT, source);

    }

    @Override
    protected Class<? extends IpcxClientEndpointPluginFactory>
        extractKey(
            final IpcxClientEndpointPluginFactory value) {

      // Tables are keyed by the factory's concrete runtime class, so two factories of the same
      // class cannot coexist; adding one replaces the other.
      return value.getClass();

    }

    /**
     * Unlike the table's copyOfImpl, this returns a new builder over the given map rather than a
     * finished table.
     */
    @Override
    protected IpcxClientEndpointPluginFactoryTable.Builder copyOfImpl(
        final Map<
            Class<? extends IpcxClientEndpointPluginFactory>,
            IpcxClientEndpointPluginFactory> table) {

      return new IpcxClientEndpointPluginFactoryTable.Builder(table);

    }

    @Override
    protected IpcxClientEndpointPluginFactoryTable copyToTableImpl(
        final LinkedHashMap<
            Class<? extends IpcxClientEndpointPluginFactory>,
            IpcxClientEndpointPluginFactory> table) {

      // Building takes an immutable copy of the linked map, so the table keeps the builder's
      // insertion order and later builder changes do not affect it.
      return new IpcxClientEndpointPluginFactoryTable(ImmutableMap.copyOf(table));

    }

  }

}
