/*
 * Keeps registration-key-to-channel pairs in two forms: an immutable map that wraps an
 * ImmutableMap, and a mutable Builder. copyToBuilderImpl turns an immutable map into a Builder,
 * and the Builder's copyToMapImpl snapshots its entries into a new immutable map. Each form gets
 * its own sort, made from the module and its own class. All constructors are private, so instances
 * come only from newInstance, newEmptyInstance and the overridden copy hooks.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable map from registration key to the channel that registered it.
 */
public final class IpcxEventQueueRegistrationMap extends
                                                 PbRcBaseObjectMap<IpcxEventQueueRegistrationKey, IpcxChannel, IpcxEventQueueRegistrationMap.Builder, IpcxEventQueueRegistrationMap> {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxEventQueueRegistrationMap.class);

  /**
   * Each call builds a new empty map over ImmutableMap.of().
   */
  public static IpcxEventQueueRegistrationMap newEmptyInstance() {
    return new IpcxEventQueueRegistrationMap(ImmutableMap.of());
  }

  /**
   * Every immutable instance wraps an ImmutableMap, supplied by newEmptyInstance, copyOfImpl or
   * copyToMapImpl.
   */
  private IpcxEventQueueRegistrationMap(final ImmutableMap<IpcxEventQueueRegistrationKey, IpcxChannel> map) {
    super(SORT, map);
  }

  @Override
  protected IpcxEventQueueRegistrationMap copyOfImpl(final ImmutableMap<IpcxEventQueueRegistrationKey, IpcxChannel> map) {
    return new IpcxEventQueueRegistrationMap(map);
  }

  @Override
  protected Builder copyToBuilderImpl(final ImmutableMap<IpcxEventQueueRegistrationKey, IpcxChannel> map) {
    return new Builder(map);
  }

  /**
   * Mutable builder used by IpcxEventDistributor to keep live registrations.
   */
  public static final class Builder extends
                                    PbRcBaseObjectMap.Builder<IpcxEventQueueRegistrationKey, IpcxChannel, IpcxEventQueueRegistrationMap, Builder> {

    /**
     * Gives the builder a sort of its own, distinct from the outer map's SORT.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
        IpcxEventQueueRegistrationMap.Builder.class);

    public static Builder newInstance() {
      return new Builder();
    }

    private Builder() {
      super(SORT);
    }

    /**
     * Seeds a new builder from an existing map's entries; both copyOfImpl and copyToBuilderImpl
     * come through here.
     */
    private Builder(final Map<IpcxEventQueueRegistrationKey, IpcxChannel> map) {
      super(SORT, map);
    }

    private Builder(final IpcxEventQueueRegistrationMap source) {
      super(SORT, source);
    }

    @Override
    protected Builder copyOfImpl(final Map<IpcxEventQueueRegistrationKey, IpcxChannel> map) {
      return new Builder(map);
    }

    /**
     * ImmutableMap.copyOf keeps the LinkedHashMap's insertion order and detaches the map from the
     * builder.
     */
    @Override
    protected IpcxEventQueueRegistrationMap copyToMapImpl(final LinkedHashMap<IpcxEventQueueRegistrationKey, IpcxChannel> map) {
      return new IpcxEventQueueRegistrationMap(ImmutableMap.copyOf(map));
    }

  }
}
