/*
 * Reference-counted, immutable table of server endpoints keyed by the identifier of each
 * endpoint's channel, with a Builder for the mutable side. The builder derives the key itself
 * through extractKey, so callers add endpoints without naming a key. Building copies the builder's
 * insertion-ordered map into an immutable map, which keeps that order. The copy hooks let the base
 * class move between table and builder forms.
 */
package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableMap;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectTable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IpcxServerEndpointTable extends PbRcBaseObjectTable<PbIdentifier, IpcxServerEndpoint, IpcxServerEndpointTable.Builder, IpcxServerEndpointTable>
{
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointTable.class);

  public static IpcxServerEndpointTable newEmptyInstance()
  {
    return new IpcxServerEndpointTable(ImmutableMap.of());
  }

  private IpcxServerEndpointTable(ImmutableMap<PbIdentifier, IpcxServerEndpoint> table)
  {
    super(SORT, table);
  }

  protected IpcxServerEndpointTable copyOfImpl(ImmutableMap<PbIdentifier, IpcxServerEndpoint> table)
  {
    return new IpcxServerEndpointTable(table);
  }

  protected Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, IpcxServerEndpoint> table)
  {
    return new Builder(table);
  }

  public static final class Builder extends PbRcBaseObjectTable.Builder<PbIdentifier, IpcxServerEndpoint, IpcxServerEndpointTable, IpcxServerEndpointTable.Builder>
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointTable.Builder.class);

    public static Builder newInstance()
    {
      return new Builder();
    }

    private Builder()
    {
      super(SORT);
    }

    private Builder(Map<PbIdentifier, IpcxServerEndpoint> table)
    {
      super(SORT, table);
    }

    private Builder(IpcxServerEndpointTable source)
    {
      super(SORT, source);
    }

    /**
     * The key comes from the endpoint's own channel, so add, get and remove by identifier all
     * agree on the same value without the caller supplying it.
     */
    protected PbIdentifier extractKey(IpcxServerEndpoint value)
    {
      return value.channel().getIdentifier();
    }

    protected Builder copyOfImpl(Map<PbIdentifier, IpcxServerEndpoint> table)
    {
      return new Builder(table);
    }

    /**
     * ImmutableMap.copyOf keeps the LinkedHashMap's iteration order, so the built table lists
     * endpoints in the order they were added to the builder.
     */
    protected IpcxServerEndpointTable copyToTableImpl(LinkedHashMap<PbIdentifier, IpcxServerEndpoint> table)
    {
      return new IpcxServerEndpointTable(ImmutableMap.copyOf(table));
    }
  }
}
