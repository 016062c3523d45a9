/*
 * An immutable, reference-counted set of WebServerConnectorHolder objects. It has an editable
 * Builder that can start empty, from any Set, or from an existing holder set. PbRcBaseObjectSet
 * drives the copy hooks, which switch between the immutable form and the builder form. Building
 * copies the builder's set into an ImmutableSet, which keeps the source set's iteration order.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class WebServerConnectorHolderSet extends PbRcBaseObjectSet<WebServerConnectorHolder, WebServerConnectorHolderSet.Builder, WebServerConnectorHolderSet>
{
  public static final  ReferenceCountedObjectSort  SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnectorHolderSet.class);

  /**
   * Returns a set with no holders; non-empty sets come from a Builder.
   */
  public static WebServerConnectorHolderSet newEmptyInstance()
  {
    return new WebServerConnectorHolderSet(ImmutableSet.of());
  }

  private WebServerConnectorHolderSet(final ImmutableSet<WebServerConnectorHolder> set)
  {
    super(SORT, set);
  }

  @Override
  protected WebServerConnectorHolderSet copyOfImpl(final ImmutableSet<WebServerConnectorHolder> set)
  {
    return new WebServerConnectorHolderSet(set);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableSet<WebServerConnectorHolder> set)
  {
    return new Builder(set);
  }

  /**
   * The mutable side of the set; it has its own SORT, so builders and finished sets are counted
   * under different sorts.
   */
  public static final class Builder extends PbRcBaseObjectSet.Builder<WebServerConnectorHolder, WebServerConnectorHolderSet, Builder>
  {
    public static final  ReferenceCountedObjectSort  SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Builder.class);

    public static Builder newInstance()
    {
      return new Builder();
    }

    /**
     * Seeds the builder with the given holders; the finished set holds whatever this builder
     * contains when it is built.
     */
    public static Builder newInstance(final Set<WebServerConnectorHolder> set)
    {
      return new Builder(set);
    }

    private Builder()
    {
      super(SORT);
    }

    private Builder(final Set<WebServerConnectorHolder> set)
    {
      super(SORT, set);
    }

    private Builder(final Collection<WebServerConnectorHolder> collection)
    {
      super(SORT, collection);
    }

    private Builder(final WebServerConnectorHolderSet source)
    {
      super(SORT, source);
    }

    @Override
    protected Builder copyOfImpl(final Set<WebServerConnectorHolder> set)
    {
      return new Builder(set);
    }

    @Override
    protected WebServerConnectorHolderSet copyToSetImpl(final Set<WebServerConnectorHolder> set)
    {
      return new WebServerConnectorHolderSet(ImmutableSet.copyOf(set));
    }
  }
}
