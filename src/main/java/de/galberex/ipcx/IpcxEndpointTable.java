/*
 * Immutable, reference-counted table that maps PbIdentifier keys to IpcxEndpoint values on top of
 * PbRcBaseObjectTable. The Builder does not take keys from callers; it derives each key from the
 * value through extractKey. On build it receives a LinkedHashMap and freezes it through
 * copyToTableImpl. The base class calls copyOfImpl and copyToBuilderImpl to create new instances
 * of the concrete types, and each type has its own SORT under IpcxModule.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IpcxEndpointTable extends
                                     PbRcBaseObjectTable<PbIdentifier, IpcxEndpoint, IpcxEndpointTable.Builder, IpcxEndpointTable> {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEndpointTable.class);

  public static IpcxEndpointTable newEmptyInstance() {
    return new IpcxEndpointTable(ImmutableMap.of());
  }

  private IpcxEndpointTable(final ImmutableMap<PbIdentifier, IpcxEndpoint> table) {
    super(SORT, table);
  }

  @Override
  protected IpcxEndpointTable copyOfImpl(final ImmutableMap<PbIdentifier, IpcxEndpoint> table) {
    return new IpcxEndpointTable(table);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableMap<PbIdentifier, IpcxEndpoint> table) {
    return new Builder(table);
  }

  public static final class Builder extends
                                    PbRcBaseObjectTable.Builder<PbIdentifier, IpcxEndpoint, IpcxEndpointTable, Builder> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
        IpcxEndpointTable.Builder.class);

    public static Builder newInstance() {
      return new Builder();
    }

    private Builder() {
      super(SORT);
    }

    private Builder(final Map<PbIdentifier, IpcxEndpoint> table) {
      super(SORT, table);
    }

    private Builder(final IpcxEndpointTable source) {
      super(SORT, source);
    }

    @Override
    protected PbIdentifier extractKey(final IpcxEndpoint value) {
      // The key is the identifier of the endpoint's channel, so two endpoints on channels with the
      // same identifier fall on one key.
      return value.channel().getIdentifier();
    }

    @Override
    protected Builder copyOfImpl(final Map<PbIdentifier, IpcxEndpoint> table) {
      return new Builder(table);
    }

    @Override
    protected IpcxEndpointTable copyToTableImpl(final LinkedHashMap<PbIdentifier, IpcxEndpoint> table) {
      // ImmutableMap.copyOf keeps the LinkedHashMap's insertion order, so the table iterates in
      // the order the builder added entries.
      return new IpcxEndpointTable(ImmutableMap.copyOf(table));
    }

  }
}
