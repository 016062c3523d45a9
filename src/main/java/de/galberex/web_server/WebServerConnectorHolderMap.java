/*
 * An immutable, reference-counted map from PbIdentifier to WebServerConnectorHolder, visible only
 * inside this package. PbRcBaseObjectMap calls the two copy hooks whenever it needs a new map or
 * an editable Builder. The Builder collects entries into a LinkedHashMap and freezes them with
 * ImmutableMap.copyOf, which keeps insertion order.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

final class WebServerConnectorHolderMap extends PbRcBaseObjectMap<PbIdentifier, WebServerConnectorHolder, WebServerConnectorHolderMap.Builder, WebServerConnectorHolderMap>
{
  public static final  ReferenceCountedObjectSort  SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnectorHolderMap.class);

  /**
   * Starts from an empty map; any entries come in through a Builder or through the base class's
   * copy hooks.
   */
  public static WebServerConnectorHolderMap newEmptyInstance()
  {
    return new WebServerConnectorHolderMap(ImmutableMap.of());
  }

  private WebServerConnectorHolderMap(final ImmutableMap<PbIdentifier, WebServerConnectorHolder> map)
  {
    super(SORT, map);
  }

  @Override
  protected WebServerConnectorHolderMap copyOfImpl(final ImmutableMap<PbIdentifier, WebServerConnectorHolder> map)
  {
    return new WebServerConnectorHolderMap(map);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableMap<PbIdentifier, WebServerConnectorHolder> map)
  {
    return new Builder(map);
  }

  /**
   * The editable form of the map; every constructor passes its own SORT so that builders are
   * tracked apart from finished maps.
   */
  public static final class Builder extends PbRcBaseObjectMap.Builder<PbIdentifier, WebServerConnectorHolder, WebServerConnectorHolderMap, Builder>
  {
    public static final  ReferenceCountedObjectSort  SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Builder.class);

    public static Builder newInstance()
    {
      return new Builder();
    }

    private Builder()
    {
      super(SORT);
    }

    private Builder(final Map<PbIdentifier, WebServerConnectorHolder> map)
    {
      super(SORT, map);
    }

    private Builder(final WebServerConnectorHolderMap source)
    {
      super(SORT, source);
    }

    @Override
    protected Builder copyOfImpl(final Map<PbIdentifier, WebServerConnectorHolder> map)
    {
      return new Builder(map);
    }

    @Override
    protected WebServerConnectorHolderMap copyToMapImpl(final LinkedHashMap<PbIdentifier, WebServerConnectorHolder> map)
    {
      return new WebServerConnectorHolderMap(ImmutableMap.copyOf(map));
    }
  }
}
