/*
 * Holds endpoint servers in an immutable reference-counted set. PbRcBaseObjectSet supplies the set
 * behaviour, and this class adds only the concrete constructors and copy overrides. A set becomes
 * a builder through copyToBuilderImpl, and a builder becomes a set through copyToSetImpl.
 * copyOfImpl duplicates either side, so each conversion yields a new object rather than altering
 * an existing one.
 */
package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableSet;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * Immutable reference-counted set of endpoint servers. Instances come from newEmptyInstance or
 * from a Builder, and the base set handles the element references.
 */
public final class IpcxServerEndpointServerSet extends PbRcBaseObjectSet<IpcxServerEndpointServer, IpcxServerEndpointServerSet.Builder, IpcxServerEndpointServerSet>
{
  /**
   * Set and builder carry separate sorts, so the two kinds are told apart among reference-counted
   * objects.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointServerSet.class);

  public static IpcxServerEndpointServerSet newEmptyInstance()
  {
    return new IpcxServerEndpointServerSet(ImmutableSet.of());
  }

  private IpcxServerEndpointServerSet(ImmutableSet<IpcxServerEndpointServer> set)
  {
    super(SORT, set);
  }

  /**
   * No copy is taken here because an ImmutableSet cannot change after it is passed in.
   */
  protected IpcxServerEndpointServerSet copyOfImpl(ImmutableSet<IpcxServerEndpointServer> set)
  {
    return new IpcxServerEndpointServerSet(set);
  }

  /**
   * The ImmutableSet argument picks the Set constructor, seeding a builder that can then change
   * independently of this set.
   */
  protected Builder copyToBuilderImpl(ImmutableSet<IpcxServerEndpointServer> set)
  {
    return new Builder(set);
  }

  /**
   * Mutable builder for the set; copyToSetImpl takes an immutable copy, so later changes to the
   * builder do not affect sets already built.
   */
  public static final class Builder extends PbRcBaseObjectSet.Builder<IpcxServerEndpointServer, IpcxServerEndpointServerSet, IpcxServerEndpointServerSet.Builder>
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointServerSet.Builder.class);

    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder newInstance(Set<IpcxServerEndpointServer> set)
    {
      return new Builder(set);
    }

    private Builder()
    {
      super(SORT);
    }

    private Builder(Set<IpcxServerEndpointServer> set)
    {
      super(SORT, set);
    }

    private Builder(Collection<IpcxServerEndpointServer> collection)
    {
      super(SORT, collection);
    }

    private Builder(IpcxServerEndpointServerSet source)
    {
      super(SORT, source);
    }

    protected Builder copyOfImpl(Set<IpcxServerEndpointServer> set)
    {
      return new Builder(set);
    }

    protected IpcxServerEndpointServerSet copyToSetImpl(Set<IpcxServerEndpointServer> set)
    {
      // ImmutableSet.copyOf keeps the builder's iteration order in the new set.
      return new IpcxServerEndpointServerSet(ImmutableSet.copyOf(set));
    }
  }
}
