/*
 * Lets a subclass filter web requests on their way from a wrapped registrar to the queues that
 * callers register. When a caller adds a queue for a path, the filter registers its own fresh
 * input queue with the registrar and keeps the caller's queue as the output, pairing both in an
 * entry keyed by path. The task is alerted when an input queue can be polled; runImpl then drains
 * every input queue, forwards each request that pass accepts to its paired output, and answers
 * with status 503 when the output refuses one. Removal and release detach the alert before giving
 * up the queues.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConstFutureResultNoThrow;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.NoOpTraceAnchorFactory;

public abstract class WebServerRequestQueueFilter
  extends SyncHaltTaskTemplate
  implements WebServerRequestQueueRegistrar {
//##################################################################################################################

  protected WebServerRequestQueueFilter(final ReferenceCountedObjectSort sort, final Imp imp) {
    super(sort, imp);
  }

  /**
   * Checks for release under the monitor and then delegates to the Imp, which repeats the check
   * under its own lock.
   */
  @Override
  public final PbFutureResultNoThrow<PbVoid> addRequestQueue(
    final String pathSpec,
    final ImmutableSet<WebServerHttpMethod> supportedMethods,
    final PbOptional<WebServerRequestDomainSet> requestDomains,
    final PbOptional<PbIdentifierSet> connectorIdentifiers,
    final WebServerConnectionQueue queue,
    final PbIntUnsigned receiveBufferSize)
  {
    synchronized (isMonitor) {
      checkReleased();
      return imp().addRequestQueue(
        pathSpec,
        supportedMethods,
        requestDomains,
        connectorIdentifiers,
        queue,
        receiveBufferSize);
    }
  }

  @Override
  public final PbFutureResultNoThrow<PbVoid> removeRequestQueue(final String pathSpec) {
    synchronized (isMonitor) {
      checkReleased();
      return imp().removeRequestQueue(pathSpec);
    }
  }

  /**
   * Narrows the inherited imp field to this class's Imp so the registrar methods can be reached.
   */
  @SuppressWarnings("unchecked")
  private Imp imp() {
    return (Imp)imp;
  }
//##################################################################################################################

  protected static abstract class Imp
    extends SyncHaltTaskTemplate.Imp {
  //================================================================================================================

    private final WebServerRequestQueueRegistrar fixRegistrar;
    /**
     * Maps each registered path spec to its input and output queue pair; runImpl and onReleaseImpl
     * walk its values.
     */
    private final ReferenceCountedObjectMap.Builder<String, QueuesEntry> intQueues = ReferenceCountedObjectMap.Builder.newInstance();
  //------------------------------------------------------------------------------------------------------------------

    protected Imp(
      final ReferenceCountedObjectSort sort,final Class<?> clazz,
      final WebServerRequestQueueRegistrar registrar,
      final TraceAnchorFactory anchorFactory)
    {
      super(sort, clazz, anchorFactory);
      PbArguments.checkNotNull(registrar, "registrar");
      // The registrar is retained for the life of this Imp and released in onReleaseImpl; its
      // trace anchor is completed from this task's parent anchor factory.
      fixRegistrar = References.retain(registrar);
      fixRegistrar.completeAnchor(isTrs.parentAnchorFactory());
    }

    /**
     * Form of the filters that may be built without an anchor: their trace stream then hangs
     * below no parent.
     */
    protected Imp(
      final ReferenceCountedObjectSort sort,final Class<?> clazz,
      final WebServerRequestQueueRegistrar registrar,
      final PbOptional<TraceAnchorFactory> anchorFactory)
    {
      // An absent factory falls back to the no-op factory, so the main constructor always receives
      // one.
      this(sort, clazz, registrar, anchorFactory.isPresent() ? anchorFactory.get() : NoOpTraceAnchorFactory.getInstance());
    }

    public PbFutureResultNoThrow<PbVoid> addRequestQueue(
      final String pathSpec,
      final ImmutableSet<WebServerHttpMethod> supportedMethods,
      final PbOptional<WebServerRequestDomainSet> requestDomains,
      final PbOptional<PbIdentifierSet> connectorIdentifiers,
      final WebServerConnectionQueue queue,
      final PbIntUnsigned receiveBufferSize)
    {
      synchronized (isMonitor) {
        checkReleased();
        // The caller's queue becomes the output, and the registrar sees only the entry's own input
        // queue, so every request for this path goes through the filter.
        final QueuesEntry entry = new QueuesEntry(queue);
        try {
          final PbFutureResultNoThrow<PbVoid> result = fixRegistrar.addRequestQueue(
            pathSpec,
            supportedMethods,
            requestDomains,
            connectorIdentifiers,
            entry.inputQueue(),
            receiveBufferSize);
          // The map entry is made only after the registrar call returns, so a registrar that
          // throws leaves no path in the map.
          intQueues.put(pathSpec, entry);
          // Wakes this task whenever the new input queue has something to poll.
          entry.inputQueue().addCanPollAlertable(isTask.asAlertable());
          return result;
        }
        finally {
          // Releases this method's own reference to the entry on every path, whether the registrar
          // call succeeded or threw.
          References.cleanup(entry);
        }
      }
    }

    public PbFutureResultNoThrow<PbVoid> removeRequestQueue(final String pathSpec) {
      synchronized (isMonitor) {
        checkReleased();
        final PbOptional<QueuesEntry> entry = intQueues.removeAndGet(pathSpec);
        try {
          // An unknown path is not an error: it completes at once with void and never reaches the
          // registrar.
          if (!entry.isPresent())
            return PbConstFutureResultNoThrow.newInstance(PbVoid.getInstance());
          // The alert is detached before unregistering, so the task is not woken for a queue it no
          // longer tracks.
          entry.get().inputQueue().removeCanPollAlertable(isTask.asAlertable());
          return fixRegistrar.removeRequestQueue(pathSpec);
        }
        finally {
          // Releases whatever removeAndGet handed back, present or not.
          References.cleanup(entry);
        }
      }
    }

    /**
     * Decides per request whether it is forwarded to the output queue; a rejected request is only
     * released here, never offered or given a status.
     */
    protected abstract boolean pass(WebServerConnection request);

    @Override
    protected void onReleaseImpl() {
      // Alerts are removed while the map still holds the entries, before the registrar and map
      // references are dropped.
      for (final QueuesEntry entry: intQueues.values())
        entry.inputQueue().removeCanPollAlertable(isTask.asAlertable());
      References.cleanup(fixRegistrar);
      References.cleanup(intQueues);
      super.onReleaseImpl();
    }

    protected void runImpl() {
      for (final QueuesEntry entry: intQueues.values()) {
        // Registers the alert again on each run before polling that queue.
        entry.inputQueue().addCanPollAlertable(isTask.asAlertable());
        // Drains this input queue until poll comes back empty, then moves on to the next path.
        for (;;) {
          final PbOptional<WebServerConnection> request = entry.inputQueue().poll();
          try {
            if (!request.isPresent())
              break;
            if (pass(request.get())) {
              // A refused offer means the output is full; the request gets status 503 at once
              // instead of waiting for room.
              if (!entry.outputQueue().offer(request.get())) {
                isTrs.appendFmt(
                  getClass(), "run",
                  "Output queue is full. Sending \"Service unavailable\". URI: %s", request.get().getUri());
                request.get().setResponseStatus(503);
              }
            }
          }
          finally {
            // Each polled request is released whether it was forwarded, rejected or answered with
            // 503.
            References.cleanup(request);
          }
        }
      }
    }
//##################################################################################################################

    private final static class QueuesEntry
      extends BaseReferenceCountedObject {
    //==============================================================================================================

      public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, QueuesEntry.class);
      /**
       * Each entry owns a fresh input queue, while the output queue is the caller's and is
       * retained; onRelease drops both.
       */
      private final WebServerConnectionQueue fixInputQueue = WebServerConnectionQueue.newInstance();
      private final WebServerConnectionQueue fixOutputQueue;
      //--------------------------------------------------------------------------------------------------------------

      public QueuesEntry(final WebServerConnectionQueue outputQueue) {
        super(SORT);
        PbArguments.checkNotNull(outputQueue, "outputQueue");
        fixOutputQueue = References.retain(outputQueue);
      }

      public WebServerConnectionQueue inputQueue() {
        return fixInputQueue;
      }

      public WebServerConnectionQueue outputQueue() {
        return fixOutputQueue;
      }

      @Override
      protected void onRelease() {
        References.cleanup(fixInputQueue);
        References.cleanup(fixOutputQueue);
      }
    }
  }
}
