/*
 * Keeps server endpoints in an immutable reference-counted set built on PbRcBaseObjectSet. It has
 * the same shape as the endpoint server set, plus a copyOf factory for arbitrary collections. Sets
 * are created empty, from a collection or from a builder. Builders come from newInstance or from
 * an existing set, and each step between the two makes a new object.
 */
package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableSet;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * Immutable reference-counted set of server endpoints. copyOf wraps an immutable copy of the given
 * collection, so later changes to that collection do not show in the set.
 */
public final class IpcxServerEndpointSet extends PbRcBaseObjectSet<IpcxServerEndpoint, IpcxServerEndpointSet.Builder, IpcxServerEndpointSet>
{
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointSet.class);

  public static IpcxServerEndpointSet newEmptyInstance()
  {
    return new IpcxServerEndpointSet(ImmutableSet.of());
  }

  /**
   * ImmutableSet.copyOf drops duplicate endpoints by equals and keeps first-occurrence order. An
   * empty collection gives an empty set, and a null element makes it throw NullPointerException.
   */
  public static IpcxServerEndpointSet copyOf(Collection<IpcxServerEndpoint> endpoints)
  {
    return new IpcxServerEndpointSet(ImmutableSet.copyOf(endpoints));
  }

  private IpcxServerEndpointSet(ImmutableSet<IpcxServerEndpoint> set)
  {
    super(SORT, set);
  }

  /**
   * The set is already immutable, so it is wrapped without a further copy.
   */
  protected IpcxServerEndpointSet copyOfImpl(ImmutableSet<IpcxServerEndpoint> set)
  {
    return new IpcxServerEndpointSet(set);
  }

  protected Builder copyToBuilderImpl(ImmutableSet<IpcxServerEndpoint> set)
  {
    return new Builder(set);
  }

  /**
   * Mutable builder for the endpoint set; each built set holds its own immutable copy of the
   * elements.
   */
  public static final class Builder extends PbRcBaseObjectSet.Builder<IpcxServerEndpoint, IpcxServerEndpointSet, IpcxServerEndpointSet.Builder>
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointSet.Builder.class);

    public static Builder newInstance()
    {
      return new Builder();
    }

    /**
     * This public entry seeds a new builder with the given endpoints.
     */
    public static Builder newInstance(Set<IpcxServerEndpoint> set)
    {
      return new Builder(set);
    }

    private Builder()
    {
      super(SORT);
    }

    private Builder(Set<IpcxServerEndpoint> set)
    {
      super(SORT, set);
    }

    private Builder(Collection<IpcxServerEndpoint> collection)
    {
      super(SORT, collection);
    }

    private Builder(IpcxServerEndpointSet source)
    {
      super(SORT, source);
    }

    protected Builder copyOfImpl(Set<IpcxServerEndpoint> set)
    {
      return new Builder(set);
    }

    /**
     * ImmutableSet.copyOf keeps the builder's iteration order in the built set.
     */
    protected IpcxServerEndpointSet copyToSetImpl(Set<IpcxServerEndpoint> set)
    {
      return new IpcxServerEndpointSet(ImmutableSet.copyOf(set));
    }
  }
}
