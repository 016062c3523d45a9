/*
 * Pushes events to every channel that subscribed through a request, keyed by the requesting
 * channel and the event channel identifier that the request named. The public class is a thin
 * shell: each method takes isMonitor, checks that the object is not released and forwards to the
 * private Imp, which owns the registration map. register stores the channel, hooks the task's
 * signalable onto the channel's end and answers with the given event. sendEvent serializes an
 * event once and hands it to each registered channel. The task's runImpl drops channels whose
 * isEnd() is true.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;

public final class IpcxEventDistributor extends AsyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( IpcxModule.INSTANCE, IpcxEventDistributor.class);

  /**
   * The finally block releases this method's own reference to the Imp. On success the shell keeps
   * the remaining reference, and if the constructor throws the Imp is still cleaned up.
   */
  public static IpcxEventDistributor newInstance( final TraceAnchorFactory anchorFactory) {
    Imp imp= new Imp( anchorFactory);
    try {
      return new IpcxEventDistributor( imp);
    } finally {
      References.cleanup( imp);
    }
  }

  private IpcxEventDistributor( final Imp imp) {
    super( SORT, imp);
  }

  public void register( final IpcxRequest request, final PbToStoreConvertible event) {
    synchronized( isMonitor) {
      checkReleased();
      imp().register( request, event);
    }
  }

  public void deregister( final IpcxRequest request) {
    synchronized( isMonitor) {
      checkReleased();
      imp().deregister( request);
    }
  }

  public void sendEvent( final PbToStoreConvertible event) {
    synchronized( isMonitor) {
      checkReleased();
      imp().sendEvent( event);
    }
  }

  private Imp imp() {
    return (Imp)imp;
  }

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT= ReferenceCountedObjectSort.newInstance( IpcxModule.INSTANCE, IpcxEventDistributor.Imp.class);

    /**
     * One entry per (request channel, event channel identifier) pair, so a channel that names
     * several event channel identifiers appears under several keys.
     */
    private final IpcxEventQueueRegistrationMap.Builder intRegistrationMap= IpcxEventQueueRegistrationMap.Builder.newInstance();

    private Imp( final TraceAnchorFactory anchorFactory) {
      super( SORT, IpcxEventDistributor.class, anchorFactory);
    }

    public void register( final IpcxRequest request, final PbToStoreConvertible event) {
      final String trsMethod= "register";
      PbArguments.checkNotNull( request, "request");
      PbArguments.checkNotNull( event, "event");
      synchronized( isMonitor) {
        checkReleased();
        try {

          // A missing or unparsable parameter becomes an IpcxBadRequestException. The catch below
          // turns it into an error response, so the caller never sees the exception.
          PbOptional<PbIdentifier> eventChannelIdentifierOpt= PbIdentifier.fromString( request.getParams().getValue( "eventChannelIdentifier"));
          if( !eventChannelIdentifierOpt.isPresent()) throw IpcxBadRequestException.newMissingParameterInstance( "eventChannelIdentifier");

          IpcxEventQueueRegistrationKey key= IpcxEventQueueRegistrationKey.newInstance( request.channel().getIdentifier(), eventChannelIdentifierOpt.get());
          // Registering an existing key again replaces its channel. The previous channel loses the
          // task's end signalable here, and the new one gains it below, so the hook follows the
          // stored channel.
          PbOptional<IpcxChannel> oldChannelOpt= intRegistrationMap.putAndGet( key, request.channel());
          try {
            if( oldChannelOpt.isPresent()) oldChannelOpt.get().removeEndSignalable( isTask.asSignalable());
          } finally {
            // Runs in finally, so the reference returned by putAndGet is released even if
            // removeEndSignalable throws.
            References.cleanup( oldChannelOpt);
          }

          request.channel().addEndSignalable( isTask.asSignalable());

          isTrs.appendFmt( getClass(), trsMethod, "Channel registered. Channel: %s", key.getChannelIdentifier());

          // The response carries the given event in serialized form, so the subscriber gets that
          // event immediately, before any later sendEvent pushes.
          request.setResponse( event.store( PbStoreOptions.SERIALIZATION_INSTANCE));
        } catch( PbException e) {
          request.setResponseError( e);
        }
      }
    }

    public void deregister( final IpcxRequest request) {
      final String trsMethod= "deregister";
      PbArguments.checkNotNull( request, "request");
      synchronized( isMonitor) {
        checkReleased();
        try {

          PbOptional<PbIdentifier> eventChannelIdentifierOpt= PbIdentifier.fromString( request.getParams().getValue( "eventChannelIdentifier"));
          if( !eventChannelIdentifierOpt.isPresent()) throw IpcxBadRequestException.newMissingParameterInstance( "eventChannelIdentifier");

          IpcxEventQueueRegistrationKey key= IpcxEventQueueRegistrationKey.newInstance( request.channel().getIdentifier(), eventChannelIdentifierOpt.get());
          // Removing a key that was never registered is not an error: removed is false, it is only
          // traced, and the request still gets an empty success response.
          boolean removed= intRegistrationMap.remove( key);

          isTrs.appendFmt( getClass(), trsMethod, "Channel deregistered. Channel: %s, Removed: %b", key.getChannelIdentifier(), removed);

          request.setResponse();
        } catch( PbException e) {
          request.setResponseError( e);
        }
      }
    }

    public void sendEvent( final PbToStoreConvertible event) {
      PbArguments.checkNotNull( event, "event");
      synchronized( isMonitor) {
        checkReleased();

        // With no subscribers the method returns before serializing the event, skipping the store
        // work.
        if( intRegistrationMap.isEmpty()) return;

        // The event is serialized once, and the same PbStore goes to every channel, each time
        // tagged with the event channel identifier from that entry's key.
        PbStore eventStore= event.store( PbStoreOptions.SERIALIZATION_INSTANCE);
        for( PbRcBaseObjectMap.Entry<IpcxEventQueueRegistrationKey,IpcxChannel> entry: intRegistrationMap.entrySet()) {
          PbIdentifier eventChannelIdentifier= entry.getKey().getEventChannelIdentifier();
          IpcxChannel channel= entry.value();
          channel.sendEvent( eventChannelIdentifier, eventStore);
        }
      }
    }

    @Override
    protected void startImpl() {
    }

    @Override
    protected void runImpl() {
      final String trsMethod= "runImpl";
      synchronized( extMonitor) {
        // A pending halt ends the task and skips pruning for this run.
        if( extHalt) {
          haltTask();
          return;
        }

        // Entries are removed through the values iterator so the walk can drop them as it goes. A
        // channel registered under several keys is checked and removed once for each key.
        Iterator<IpcxChannel> channelIt= intRegistrationMap.values().iterator();
        while( channelIt.hasNext()) {
          IpcxChannel channel= channelIt.next();
          if( channel.isEnd()) {
            isTrs.appendFmt( getClass(), trsMethod, "Channel removed that is in end state. Channel: %s", channel.getIdentifier());
            channelIt.remove();
          }
        }

      }
    }

    @Override
    protected void onReleaseImpl() {
      // Detaches the task's signalable from every channel still registered before releasing the
      // map, so those channels no longer point at a released task.
      for( IpcxChannel channel: intRegistrationMap.values()) {
        channel.removeEndSignalable( isTask.asSignalable());
      }
      References.cleanup( intRegistrationMap);
    }

  }
}
