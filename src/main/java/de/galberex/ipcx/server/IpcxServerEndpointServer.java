/*
 * Turns client channels accepted by a set of channel servers into endpoints, keeps them in a table
 * keyed by channel identifier, and drops each one once its channel has ended. The outer class is a
 * thin facade: every public method takes its monitor, checks that the object is not released and
 * delegates to Imp, which keeps all state. startImpl registers one fresh client channel queue with
 * every channel server and then runs runImpl once. Each later runImpl pass drains those queues,
 * creates and announces endpoints, removes ended ones and fires the update signal. getEndpoints
 * hands out a lazily built snapshot that is discarded whenever the endpoint set changes.
 */
package de.galberex.ipcx.server;

import com.google.common.collect.ImmutableSet;

import de.galberex.ipcx.IpcxEndpointQueue;
import de.galberex.ipcx.IpcxEndpointQueueSet;
import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class IpcxServerEndpointServer extends AsyncHaltTaskTemplate
{
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointServer.class);

  /**
   * The finally block drops the local reference to imp whether the wrapper is built or its
   * constructor throws, so imp outlives this call only if the wrapper kept its own hold on it.
   */
  public static IpcxServerEndpointServer newInstance(PbRcContextMap contextDb, IpcxServerChannelServerSet channelServers, IpcxServerEndpointPluginFactoryTable pluginFactories, TraceAnchorFactory anchorFactory)
  {
    var imp = new IpcxServerEndpointServer.Imp(contextDb, channelServers, pluginFactories, anchorFactory);
    try
    {
      return new IpcxServerEndpointServer(imp);
    }
    finally
    {
      References.cleanup(imp);
    }
  }

  private IpcxServerEndpointServer(IpcxServerEndpointServer.Imp imp)
  {
    super(IpcxServerEndpointServer.SORT, imp);
  }

  /**
   * A queue added here is offered only endpoints created by later runImpl passes; endpoints that
   * already exist are never replayed to it.
   */
  public void addEndpointQueue(IpcxEndpointQueue queue)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addEndpointQueue(queue);
    }
  }

  public void removeEndpointQueue(IpcxEndpointQueue queue)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeEndpointQueue(queue);
    }
  }

  /**
   * Reads the live builder rather than the snapshot, so the result reflects the most recent
   * runImpl pass even while getEndpoints would still return an older table.
   */
  public PbOptional<IpcxServerEndpoint> findEndpoint(PbIdentifier channelIdentifier)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().findEndpoint(channelIdentifier);
    }
  }

  public IpcxServerEndpointTable getEndpoints()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().getEndpoints();
    }
  }

  /**
   * The signal is replaced by a new instance after each assertion, so a signalable added here is
   * notified at most once, on the next change, and must be added again to hear later ones;
   * removing it after that change targets the new signal and has no effect on the old one.
   */
  public void addEndpointsUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addEndpointsUpdatedSignalable(signalable);
    }
  }

  public void removeEndpointsUpdatedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeEndpointsUpdatedSignalable(signalable);
    }
  }

  private IpcxServerEndpointServer.Imp imp()
  {
    return (IpcxServerEndpointServer.Imp) imp;
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp
  {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointServer.Imp.class);

    private final PbRcContextMap fixContextDb;
    private final IpcxServerChannelServerSet fixChannelServers;
    private final IpcxServerEndpointPluginFactoryTable fixPluginFactories;
    private final ChannelServerAndQueueSet.Builder intChannelServerAndQueues = ChannelServerAndQueueSet.Builder.newInstance();
    private final IpcxServerEndpointTable.Builder intEndpoints = IpcxServerEndpointTable.Builder.newInstance();
    private final IpcxEndpointQueueSet.Builder intEndpointQueues = IpcxEndpointQueueSet.Builder.newInstance();
    /**
     * Null means no snapshot has been built since the last change; getEndpoints fills it and
     * runImpl clears it.
     */
    private IpcxServerEndpointTable extEndpoints;
    private Signal extEndpointsUpdatedSignal = Signal.newInstance();

    private Imp(PbRcContextMap contextDb, IpcxServerChannelServerSet channelServers, IpcxServerEndpointPluginFactoryTable pluginFactories, TraceAnchorFactory anchorFactory)
    {
      super(SORT, IpcxServerEndpointServer.class, anchorFactory);
      PbArguments.checkNotNull(contextDb, "contextDb");
      PbArguments.checkNotNull(channelServers, "channelServers");
      PbArguments.checkNotNull(pluginFactories, "pluginFactories");
      // Each input is retained here and released in onReleaseImpl, so callers may clean up their
      // own references after construction.
      this.fixContextDb = References.retain(contextDb);
      this.fixChannelServers = References.retain(channelServers);
      // Every channel server gets this task's parent anchor factory before any channel queue is
      // attached in startImpl.
      for (IpcxServerChannelServer channelServer : fixChannelServers)
      {
        channelServer.completeAnchor(isTrs.parentAnchorFactory());
      }
      this.fixPluginFactories = References.retain(pluginFactories);
    }

    public void addEndpointQueue(IpcxEndpointQueue queue)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        intEndpointQueues.add(queue);
      }
    }

    public void removeEndpointQueue(IpcxEndpointQueue queue)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        intEndpointQueues.remove(queue);
      }
    }

    public PbOptional<IpcxServerEndpoint> findEndpoint(PbIdentifier channelIdentifier)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        return intEndpoints.get(channelIdentifier);
      }
    }

    public IpcxServerEndpointTable getEndpoints()
    {
      synchronized (isMonitor)
      {
        checkReleased();
        // Two calls with no endpoint change in between return the same table, each retained once
        // more for its caller, so every caller owns one reference to clean up.
        if (extEndpoints == null)
        {
          extEndpoints = intEndpoints.build();
        }
        return References.retain(extEndpoints);
      }
    }

    public void addEndpointsUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extEndpointsUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeEndpointsUpdatedSignalable(Signalable signalable)
    {
      synchronized (isMonitor)
      {
        checkReleased();
        extEndpointsUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * Each channel server gets its own queue, paired with it in a ChannelAndQueue so that release
     * can remove exactly that queue again. The two finally blocks drop the local references
     * whether or not registration or add succeeds. The pair retains the server and queue itself.
     */
    protected void startImpl()
    {
      for (IpcxServerChannelServer channelServer : fixChannelServers)
      {
        var channelQueue = IpcxServerClientChannelQueue.newInstance();
        try
        {
          channelServer.addChannelQueue(channelQueue);
          var channelServerAndQueue = new ChannelAndQueue(channelServer, channelQueue);
          try
          {
            intChannelServerAndQueues.add(channelServerAndQueue);
          }
          finally
          {
            References.cleanup(channelServerAndQueue);
          }
        }
        finally
        {
          References.cleanup(channelQueue);
        }
      }

      // Running once right away drains channels that arrived during registration and attaches the
      // can-poll alertables that schedule later passes.
      runImpl();
    }

    /**
     * Queues are detached from their channel servers before any reference is released, so no
     * channel server is still holding a queue when it is cleaned up.
     */
    protected void onReleaseImpl()
    {
      for (ChannelAndQueue channelServerAndQeue : intChannelServerAndQueues)
      {
        channelServerAndQeue.channelServer().removeChannelQueue(channelServerAndQeue.channelQueue());
      }

      References.cleanup(fixContextDb);
      References.cleanup(fixChannelServers);
      References.cleanup(fixPluginFactories);
      References.cleanup(intChannelServerAndQueues);
      References.cleanup(intEndpoints);
      References.cleanup(intEndpointQueues);
      References.cleanupNullable(extEndpoints);
    }

    protected void runImpl()
    {
      final String trsMethod = "runImpl";
      // On halt, the task's end signalable is taken off every remaining channel so ended channels
      // no longer wake it, then the table and snapshot are emptied before haltTask.
      if (extHalt)
      {
        for (IpcxServerEndpoint endpoint : intEndpoints)
        {
          endpoint.channel().removeEndSignalable(isTask.asSignalable());
        }
        intEndpoints.clear();
        extEndpoints = References.unsetNullable(extEndpoints);
        haltTask();
        return;
      }

      boolean endpointsUpdated = false;

      for (ChannelAndQueue channelServerAndQeue : intChannelServerAndQueues)
      {
        // Polls until the queue yields an empty optional; each polled channel is wrapped in an
        // endpoint using the shared context map, its originating channel server and the plugin
        // factories.
        for (PbOptional<IpcxServerClientChannel> channel = channelServerAndQeue.channelQueue().poll(); channel.isPresent(); channel = channelServerAndQeue.channelQueue().poll())
        {
          try
          {
            var endpoint = IpcxServerEndpoint.newInstance(fixContextDb, channel.get(), channelServerAndQeue.channelServer(), fixPluginFactories, isTrs.parentAnchorFactory());
            try
            {
              isTrs.appendFmt(getClass(), trsMethod, "Endpoint added. Identifier: %s", endpoint.channel().getIdentifier());
              intEndpoints.add(endpoint);
              // When this channel ends, the task is signalled and the removal loop below drops the
              // endpoint in that later pass.
              endpoint.channel().addEndSignalable(isTask.asSignalable());
              endpointsUpdated = true;
              for (IpcxEndpointQueue endpointQueue : intEndpointQueues)
              {
                endpointQueue.offer(endpoint);
              }
            }
            finally
            {
              // Drops the reference obtained from newInstance once the endpoint has been added to
              // the table and offered to every registered queue.
              References.cleanup(endpoint);
            }
          }
          finally
          {
            References.cleanup(channel);
          }
        }
        // Registered after draining, on every pass, so a channel arriving later schedules another
        // runImpl.
        channelServerAndQeue.channelQueue().addCanPollAlertable(isTask.asAlertable());
      }

      // Removal uses the iterator so the builder can be changed while it is being walked.
      for (Iterator<IpcxServerEndpoint> endpointIt = intEndpoints.iterator(); endpointIt.hasNext();)
      {
        var endpoint = endpointIt.next();
        if (endpoint.channel().isEnd())
        {
          isTrs.appendFmt(getClass(), trsMethod, "Endpoint removed. Identifier: %s", endpoint.channel().getIdentifier());
          endpointIt.remove();
          endpointsUpdated = true;
        }
      }

      // Additions and removals in one pass count as one change: for example one new channel and
      // one ended channel in the same pass cause a single assertion. The snapshot is dropped so
      // the next getEndpoints builds a fresh one.
      if (endpointsUpdated)
      {
        extEndpoints = References.unsetNullable(extEndpoints);
        extEndpointsUpdatedSignal.setAsserted();
        extEndpointsUpdatedSignal = Signal.newInstance();
      }
    }

    /**
     * Holds a retained channel server together with the queue registered on it; channelServer()
     * and channelQueue() return borrowed references, while the get variants retain one for the
     * caller to clean up.
     */
    private static final class ChannelAndQueue extends BaseReferenceCountedObject
    {
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpointServer.class);

      private final IpcxServerChannelServer fixChannelServer;
      private final IpcxServerClientChannelQueue fixChannelQueue;

      public ChannelAndQueue(IpcxServerChannelServer channelServer, IpcxServerClientChannelQueue channelQueue)
      {
        super(SORT);
        this.fixChannelServer = References.retain(channelServer);
        this.fixChannelQueue = References.retain(channelQueue);
      }

      public IpcxServerChannelServer channelServer()
      {
        synchronized (isMonitor)
        {
          checkReleased();
          return fixChannelServer;
        }
      }

      public IpcxServerChannelServer getChannelServer()
      {
        synchronized (isMonitor)
        {
          checkReleased();
          return References.retain(fixChannelServer);
        }
      }

      public IpcxServerClientChannelQueue channelQueue()
      {
        synchronized (isMonitor)
        {
          checkReleased();
          return fixChannelQueue;
        }
      }

      public IpcxServerClientChannelQueue getChannelQueue()
      {
        synchronized (isMonitor)
        {
          checkReleased();
          return References.retain(fixChannelQueue);
        }
      }

      protected void onRelease()
      {
        References.cleanup(fixChannelServer);
        References.cleanup(fixChannelQueue);
      }
    }

    /**
     * Reference-counted set of pairs; only its Builder is used here, as the mutable list that
     * startImpl fills and onReleaseImpl walks.
     */
    private static final class ChannelServerAndQueueSet extends PbRcBaseObjectSet<ChannelAndQueue, ChannelServerAndQueueSet.Builder, ChannelServerAndQueueSet>
    {
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, ChannelServerAndQueueSet.class);

      public static ChannelServerAndQueueSet newEmptyInstance()
      {
        return new ChannelServerAndQueueSet(ImmutableSet.of());
      }

      private ChannelServerAndQueueSet(ImmutableSet<ChannelAndQueue> set)
      {
        super(SORT, set);
      }

      protected ChannelServerAndQueueSet copyOfImpl(ImmutableSet<ChannelAndQueue> set)
      {
        return new ChannelServerAndQueueSet(set);
      }

      protected Builder copyToBuilderImpl(ImmutableSet<ChannelAndQueue> set)
      {
        return new Builder(set);
      }

      public static final class Builder extends PbRcBaseObjectSet.Builder<ChannelAndQueue, ChannelServerAndQueueSet, ChannelServerAndQueueSet.Builder>
      {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, ChannelServerAndQueueSet.Builder.class);

        public static Builder newInstance()
        {
          return new Builder();
        }

        public static Builder newInstance(Set<ChannelAndQueue> set)
        {
          return new Builder(set);
        }

        private Builder()
        {
          super(SORT);
        }

        private Builder(Set<ChannelAndQueue> set)
        {
          super(SORT, set);
        }

        private Builder(Collection<ChannelAndQueue> collection)
        {
          super(SORT, collection);
        }

        private Builder(ChannelServerAndQueueSet source)
        {
          super(SORT, source);
        }

        protected Builder copyOfImpl(Set<ChannelAndQueue> set)
        {
          return new Builder(set);
        }

        protected ChannelServerAndQueueSet copyToSetImpl(Set<ChannelAndQueue> set)
        {
          return new ChannelServerAndQueueSet(ImmutableSet.copyOf(set));
        }
      }
    }
  }
}
