/*
 * Exposes a server-side IPCX client channel that is backed by a web server session, through a
 * thread-safe wrapper. Each public method locks isMonitor, rejects use after release, and
 * delegates to the nested Imp. Imp is an asynchronous halt task: startImpl, and each later
 * schedule, runs runImpl. runImpl watches the session's invalid signal, copies pending properties
 * into intProperties, raises the properties-updated signal, and derives the end state from session
 * invalidity or close(), halting the task once ended. The user and expiration timestamp are read
 * from and written to the HTTP session, event queues are kept per event channel identifier, and
 * request and event sending throw UnsupportedOperationException.
 */
package de.galberex.ipcx_rest.server;

import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx.IpcxChannelProperties;
import de.galberex.ipcx.IpcxChannelRequestQueue;
import de.galberex.ipcx.IpcxEventQueue;
import de.galberex.ipcx.IpcxEventQueueSet;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxFunctionRecordMap;
import de.galberex.ipcx.IpcxReceiveStream;
import de.galberex.ipcx.IpcxResponse;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.ipcx.server.IpcxServerClientChannel;
import de.galberex.ipcx_rest.IpcxRestChannelProperties;
import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerSession;

import java.util.HashMap;

/**
 * Reference-counted handle whose state lives in Imp, which imp() reaches through the superclass
 * field; this class adds only the isMonitor lock and the release check around each call.
 */
public final class IpcxRestServerClientChannel extends AsyncHaltTaskTemplate
                                               implements IpcxServerClientChannel
{
    /**
     * Sort passed to the superclass constructor for the outer handle; Imp has a separate sort of
     * its own.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( IpcxRestModule.INSTANCE, IpcxRestServerClientChannel.class );
    
    
    /**
     * Builds the Imp first so the constructor checks its arguments and wires the session, then
     * wraps it in the public handle that callers hold.
     */
    public static IpcxRestServerClientChannel newInstance( WebServerSession httpSession, IpcxRestChannelProperties properties, TraceAnchorFactory anchorFactory )
    {        
        Imp imp = new Imp( httpSession, properties, anchorFactory );
        
        try
        {
            return new IpcxRestServerClientChannel( imp );
        }
        finally
        {
            // Drops this method's own reference to imp whether the constructor returns or throws,
            // so a failed construction does not leave imp alive; the returned handle reaches imp
            // through the superclass.
            References.cleanup( imp );
        }
    }
    
    
    private IpcxRestServerClientChannel( Imp imp )
    {
        super( SORT, imp );
    }
    
    @Override
    public PbIdentifier getIdentifier()
    {
        // Pattern used by every public method below: take isMonitor, fail if this handle is
        // already released, then forward to the same-named Imp method, which does its own release
        // check under its own lock.
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().getIdentifier();
        }        
    }
    
    /**
     * Returns Imp's optional without retaining it, unlike getInitiatingUser, so the caller must
     * not release it.
     */
    public PbRcOptional< UsrUser > initiatingUser()
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().initiatingUser();
        }        
    }
    
    /**
     * Returns a retained reference that the caller owns and must release.
     */
    public PbRcOptional< UsrUser > getInitiatingUser()
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().getInitiatingUser();
        }        
    }
    
    /**
     * The user comes from the HTTP session, so it changes whenever the session's user changes, not
     * only through setUser here.
     */
    public PbRcOptional< UsrUser > getUser()
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().getUser();
        }        
    }
    
    /**
     * Both setUser overloads write to the HTTP session; user-updated signalables are registered on
     * that session too.
     */
    public void setUser( PbRcOptional< UsrUser > user )
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().setUser( user );
        }        
    }
    
    public void setUser( UsrUser user )
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().setUser( user );
        }        
    }
    
    public void addUserUpdatedSignalable( Signalable signalable )
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().addUserUpdatedSignalable( signalable );
        }
    }
    
    public void removeUserUpdatedSignalable( Signalable signalable )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().removeUserUpdatedSignalable( signalable );
        }
    }
    
    public IpcxChannelProperties getProperties()
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().getProperties();
        }
    }
    
    /**
     * Stores the new properties and applies them at once; properties-updated signalables fire only
     * if the value actually changed.
     */
    public void setProperties( IpcxRestChannelProperties properties )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().setProperties( properties );
        }
    } 
    
    public void addPropertiesUpdatedSignalable( Signalable signalable )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().addPropertiesUpdatedSignalable( signalable );
        }
    }
    
    public void removePropertiesUpdatedSignalable( Signalable signalable )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().removePropertiesUpdatedSignalable( signalable );
        }
    }
    
    /**
     * The timestamp is taken from the HTTP session, so session expiry updates show up here.
     */
    public PbOptional< PbTimestamp > getExpirationTimestamp()
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().getExpirationTimestamp();
        }
    }
    
    public void addExpirationTimestampUpdatedSignalable( Signalable signalable )
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().addExpirationTimestampUpdatedSignalable( signalable );
        }
    }
    
    public void removeExpirationTimestampUpdatedSignalable( Signalable signalable )
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().removeExpirationTimestampUpdatedSignalable( signalable );
        }
    }
    
    /**
     * Imp throws UnsupportedOperationException for both request queue getters, without any release
     * check.
     */
    public IpcxChannelRequestQueue requestQueue()
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().requestQueue();
        }
    }

    public IpcxChannelRequestQueue getRequestQueue()
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().getRequestQueue();
        }
    }
    
    /**
     * Every sendRequest, sendRequestReceiveStream and sendEvent variant ends in
     * UnsupportedOperationException from Imp; a released channel reports the release check failure
     * instead.
     */
    public PbFutureResult< PbStore, PbException > sendRequest( IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().sendRequest( function, version, params, payload );
        }        
    }
        
    public PbFutureResult< PbStore, PbException > sendRequest( IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload,
                                                              IpcxReceiveStream receiveStream )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().sendRequest( function, version, params, payload, receiveStream );
        }        
    }
    
    public ReferenceCountedFutureResult< IpcxResponse, PbException > sendRequestReceiveStream( IpcxFunction function, IpcxVersion version,
                                                                                  PbStore params, PbStore payload )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().sendRequestReceiveStream( function, version, params, payload );
        }        
    }
        
    public ReferenceCountedFutureResult< IpcxResponse, PbException > sendRequestReceiveStream( IpcxFunction function, IpcxVersion version,
                                                                                  PbStore params, PbStore payload,
                                                                                  IpcxReceiveStream receiveStream )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().sendRequestReceiveStream( function, version, params, payload, receiveStream );
        }        
    }    
    
    public PbFutureResult< PbVoid, PbException > sendEvent( PbIdentifier eventChannelIdentifier, PbStore event )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().sendEvent( eventChannelIdentifier, event );
        }
    }
    
    /**
     * Event queues are grouped per event channel identifier in Imp; removal of the last queue for
     * an identifier drops its entry.
     */
    public void addEventQueue( PbIdentifier eventChannelIdentifier, IpcxEventQueue queue )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().addEventQueue( eventChannelIdentifier, queue );
        }
    }
    
    public void removeEventQueue( PbIdentifier eventChannelIdentifier, IpcxEventQueue queue )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().removeEventQueue( eventChannelIdentifier, queue );
        }
    }
        
    /**
     * Repeated calls have no further effect; the end signal is raised asynchronously when the task
     * runs, not before this returns.
     */
    public void close()
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().close();
        }        
    }
        
    public PbOptional< PbException > getError()
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().getError();
        }        
    }
    
    public void addErrorSignalable( Signalable signalable )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().addErrorSignalable( signalable );
        }        
    }
    
    public void removeErrorSignalable( Signalable signalable )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().removeErrorSignalable( signalable );
        }        
    }
    
    /**
     * True once the task has seen the session become invalid or close() being called.
     */
    @Override
    public boolean isEnd()
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            return imp().isEnd();
        }
    }
    
    public void addEndSignalable( Signalable signalable )
    {        
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().addEndSignalable( signalable );
        }
    }

    @Override
    public void removeEndSignalable( Signalable signalable )
    {
        synchronized ( isMonitor )
        {
            checkReleased();
            
            imp().removeEndSignalable( signalable );
        }        
    }
    
    
    /**
     * Safe cast because the only constructor passes an Imp to the superclass.
     */
    private Imp imp()
    {
        return ( Imp )imp;
    }
    
    
    /**
     * Task implementation holding all channel state. Public methods guard fields with extMonitor
     * (close() uses isMonitor), and runImpl moves external requests into the int-prefixed state.
     */
    private final static class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxServerClientChannel
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( IpcxRestModule.INSTANCE, Imp.class );
        
        /**
         * Random identifier created once per channel and never changed.
         */
        private final PbIdentifier fixIdentifier;
        /**
         * Always empty: set once in the constructor and final, and released in onReleaseImpl.
         */
        private final PbRcOptional< UsrUser > fixInitiatingUser;
        /**
         * Retained in the constructor and released in onReleaseImpl; it is the source of the user,
         * the expiration timestamp and invalidation.
         */
        private final WebServerSession fixHttpSession;
        
        private final IpcxFunctionRecordMap fixFunctionRecords;        
        
        /**
         * Last properties applied by runImpl; marked obsolete by setProperties so that the next
         * run copies extProperties in.
         */
        private PbFieldVar< IpcxRestChannelProperties > intProperties;
        /**
         * Created lazily on the first runImpl; asserted by the session when it becomes invalid,
         * which also schedules the task.
         */
        private Signal intSessionInvalidSignal;
        /**
         * Latches to true the first time runImpl sees the invalid signal asserted, so intEnd is
         * marked obsolete only once for it.
         */
        private boolean intSessionInvalid;
        /**
         * Derived end state, recomputed in runImpl whenever close() or session invalidation marks
         * it obsolete.
         */
        private PbFieldVar< Boolean > intEnd;
    
        /**
         * Properties most recently passed to the constructor or setProperties, not yet necessarily
         * applied.
         */
        private IpcxRestChannelProperties extProperties;
        /**
         * Replaced by a fresh signal after each assertion, so it only reaches signalables added
         * since the previous change.
         */
        private Signal extPropertiesUpdatedSignal;
        /**
         * Maps an event channel identifier to its builder of queues; only identifiers with at
         * least one queue stay in the map.
         */
        private final HashMap< PbIdentifier, IpcxEventQueueSet.Builder > extEventQueues;
        /**
         * Set once by close() and read by runImpl when computing the end state.
         */
        private boolean extClose;
        private PbOptional< PbException > extError;
        private final Signal extErrorSignal;        
        private final Signal extEndSignal;
        
        
        /**
         * Fields are initialised before the null checks, so the superclass release path sees
         * constructed signals and collections even if a check throws.
         */
        private Imp( WebServerSession httpSession, IpcxRestChannelProperties properties, TraceAnchorFactory anchorFactory )
        {

            super( SORT, IpcxRestServerClientChannel.class, anchorFactory );
            
            fixIdentifier       = PbIdentifier.newRandomInstance();
            fixInitiatingUser   = PbRcOptional.empty();
            intProperties       = PbFieldVar.newInstance();
            intEnd              = PbFieldVar.newInstance();
            extPropertiesUpdatedSignal  = Signal.newInstance();
            extEventQueues      = new HashMap<>();
            extError            = PbOptional.empty();
            extErrorSignal      = Signal.newInstance();
            extEndSignal        = Signal.newInstance();
            
            PbArguments.checkNotNull( httpSession, "httpSession" );
            PbArguments.checkNotNull( properties, "properties" );            
            
            // The session is retained here and released in onReleaseImpl; its trace anchor is
            // completed from this task's parent anchor factory.
            fixHttpSession = References.retain( httpSession );
            fixHttpSession.completeAnchor( isTrs.parentAnchorFactory() );
            
            // Released in onReleaseImpl together with the session.
            fixFunctionRecords = Ipcx.getFunctionRecords();
            
            extProperties = properties;            
        }
            
        /**
         * No lock is taken because the identifier is final and fixed at construction.
         */
        @Override
        public PbIdentifier getIdentifier()
        {
            checkReleased();
            
            return fixIdentifier;
        }
        
        public PbRcOptional< UsrUser > initiatingUser()
        {         
            synchronized ( extMonitor )
            {
                checkReleased();
                
                // Returns the field itself without retaining it, so ownership stays with this
                // channel.
                return fixInitiatingUser;
            }
        }

        public PbRcOptional< UsrUser > getInitiatingUser()
        {         
            synchronized ( extMonitor )
            {
                checkReleased();
                
                // Retains before returning so the caller owns a reference independent of this
                // channel's release.
                return References.retain( fixInitiatingUser );
            }
        }

        public PbRcOptional< UsrUser > getUser()
        {         
            synchronized ( extMonitor )
            {
                checkReleased();
                
                // Delegates to the session's getUser2, so the session's own user is what this
                // channel reports.
                return fixHttpSession.getUser2();
            }
        }

        public void setUser( PbRcOptional< UsrUser > user )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                fixHttpSession.setUser( user );
            }
        }

        public void setUser( UsrUser user )
        {         
            synchronized ( extMonitor )
            {
                checkReleased();
                
                fixHttpSession.setUser( user );
            }
        }

        public void addUserUpdatedSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                fixHttpSession.addUserUpdatedSignalable( signalable );
            }
        }

        public void removeUserUpdatedSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                fixHttpSession.removeUserUpdatedSignalable( signalable );
            }
        }
   
        public IpcxChannelProperties getProperties()
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                return extProperties;
            }
        }
        
        public void setProperties( IpcxRestChannelProperties properties )
        {
            // Checked before locking, so a null argument fails without touching channel state.
            PbArguments.checkNotNull( properties, "properties" );
            
            synchronized ( extMonitor )
            {
                checkReleased();
                
                extProperties = properties;
                // Marking intProperties obsolete and running runImpl right away applies the value
                // within this call. Because intProperties.update reports whether the value
                // changed, setting equal properties raises no signal.
                intProperties.obsolete();
                runImpl();
            }
        }
        
        /**
         * The signalable joins the current signal instance; after the next properties change it is
         * asserted once and runImpl replaces that instance.
         */
        public void addPropertiesUpdatedSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                extPropertiesUpdatedSignal.addSignalable(  signalable );
            }
        }
        
        public void removePropertiesUpdatedSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                extPropertiesUpdatedSignal.removeSignalable( signalable );
            }
        }
        
        public PbOptional< PbTimestamp > getExpirationTimestamp()
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                // The session's timestamp is always wrapped as present.
                return PbOptional.of( fixHttpSession.getExpirationTimestamp() );
            }            
        }
        
        public void addExpirationTimestampUpdatedSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                fixHttpSession.addExpirationTimestampUpdatedSignalable( signalable );
            }
        }
        
        public void removeExpirationTimestampUpdatedSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                fixHttpSession.removeExpirationTimestampUpdatedSignalable( signalable );
            }
        }
        
        /**
         * Both request queue getters throw without a lock or release check.
         */
        public IpcxChannelRequestQueue requestQueue()
        {
            throw new UnsupportedOperationException();
        }

        public IpcxChannelRequestQueue getRequestQueue()
        {
            throw new UnsupportedOperationException();
        }
            
        /**
         * The release check runs first, so a released channel throws the release error rather than
         * UnsupportedOperationException.
         */
        public PbFutureResult< PbStore, PbException > sendRequest( IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                throw new UnsupportedOperationException();
            }
        }

        public PbFutureResult< PbStore, PbException > sendRequest( IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload,
                                                                  IpcxReceiveStream receiveStream )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                throw new UnsupportedOperationException();
            }
        }
        
        public ReferenceCountedFutureResult< IpcxResponse, PbException > sendRequestReceiveStream( IpcxFunction function, IpcxVersion version,
                                                                                      PbStore params, PbStore payload )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                throw new UnsupportedOperationException();
            }            
        }
        
        public ReferenceCountedFutureResult< IpcxResponse, PbException > sendRequestReceiveStream( IpcxFunction function, IpcxVersion version,
                                                                                      PbStore params, PbStore payload, IpcxReceiveStream receiveStream )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                throw new UnsupportedOperationException();
            }            
        }
        
        public PbFutureResult< PbVoid, PbException >  sendEvent( PbIdentifier eventChannelIdentifier, PbStore event )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                throw new UnsupportedOperationException();
            }
        }
        
        public void addEventQueue( PbIdentifier eventChannelIdentifier, IpcxEventQueue queue )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                // Creates the identifier's builder on first use. Adding the first queue for an
                // identifier therefore both creates and registers the set.
                IpcxEventQueueSet.Builder eventChannelQueues = extEventQueues.get( eventChannelIdentifier );
                
                if ( eventChannelQueues == null )
                {
                    eventChannelQueues = IpcxEventQueueSet.Builder.newInstance();
                    extEventQueues.put( eventChannelIdentifier, eventChannelQueues );
                }
                
                eventChannelQueues.add( queue );
            }
        }
        
        /**
         * An identifier with no registered queues is ignored. When its last queue is removed the
         * entry is deleted, so extEventQueues never holds empty sets.
         */
        public void removeEventQueue( PbIdentifier eventChannelIdentifier, IpcxEventQueue queue )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                IpcxEventQueueSet.Builder eventChannelQueues = extEventQueues.get( eventChannelIdentifier );
                
                if ( eventChannelQueues == null )
                    return;
                
                eventChannelQueues.remove( queue );
                
                if ( eventChannelQueues.isEmpty() )
                    extEventQueues.remove( eventChannelIdentifier );
            }
        }
            
        public void close()
        {
            synchronized ( isMonitor )
            {
                checkReleased();
                
                // Guarding on extClose makes repeated closes no-ops. The first close marks intEnd
                // obsolete and schedules the task so that runImpl recomputes the end state and
                // halts.
                if ( !extClose )
                {
                    extClose = true;
                    
                    intEnd.obsolete();
                    
                    isTask.schedule();
                }
            }
        }
            
        /**
         * Empty unless set elsewhere; no method shown here assigns an error.
         */
        public PbOptional< PbException > getError()
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                return extError;
            }
        }
        
        public void addErrorSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                extErrorSignal.addSignalable( signalable );
            }
        }
        
        public void removeErrorSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                extErrorSignal.removeSignalable( signalable );
            }

        }
        
        /**
         * Reads the end signal rather than intEnd, so it turns true only after runImpl has
         * asserted the signal.
         */
        @Override
        public boolean isEnd()
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                return extEndSignal.isAsserted();
            }
        }
        
        /**
         * Registered on the end signal, which runImpl asserts once the end state becomes true.
         */
        public void addEndSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                extEndSignal.addSignalable( signalable );
            }
        }

        @Override
        public void removeEndSignalable( Signalable signalable )
        {
            synchronized ( extMonitor )
            {
                checkReleased();
                
                extEndSignal.removeSignalable( signalable );
            }
        }
        
        /**
         * The first run performs the session hookup and applies the constructor's properties.
         */
        protected void startImpl()
        {
            runImpl();
        }
        
        /**
         * Detaches from the session before releasing it, so session invalidation no longer reaches
         * this task's signal.
         */
        @Override
        protected void onReleaseImpl()
        {
            fixHttpSession.removeInvalidSignalable( intSessionInvalidSignal.asSignalable() );
            
            References.cleanup( fixInitiatingUser );
            References.cleanup( fixHttpSession );
            References.cleanup( fixFunctionRecords );
        }
        
        protected void runImpl()
        {
            // session invalid check:
            if ( intSessionInvalidSignal == null )
            {
                // One-time hookup: the session asserts intSessionInvalidSignal when invalid, and
                // that signal in turn schedules this task, so invalidation leads to another
                // runImpl call.
                intSessionInvalidSignal = Signal.newInstance();
                intSessionInvalidSignal.addSignalable( isTask.asSignalable() );
                fixHttpSession.addInvalidSignalable( intSessionInvalidSignal.asSignalable() );
            }
            
            // The intSessionInvalid latch ensures intEnd is marked obsolete only on the first run
            // that sees invalidation, not on every later run.
            if ( intSessionInvalidSignal.isAsserted()
                 && !intSessionInvalid )
            {
                intSessionInvalid = true;
                
                intEnd.obsolete();
            }                              
            
            // update properties:
            if ( intProperties.updateNeeded() )
            {
                // update returns true only when the value differs from the stored one. On a change
                // the properties are recorded in the trace, the current signal is asserted, and a
                // fresh signal takes its place for later listeners.
                if ( intProperties.update( extProperties ) == true )
                {
                    isTrs.setProperty( "properties", ( Object )intProperties.getValue() );
                    extPropertiesUpdatedSignal.setAsserted();
                    extPropertiesUpdatedSignal = Signal.newInstance();
                }
            }
            
            // update end:
            if ( intEnd.updateNeeded() )
            {
                // End is true if the session went invalid or close() was called. Example: after
                // close(), extClose is true and intEnd is obsolete, so newEnd becomes true, update
                // reports a change, and the end signal is asserted.
                boolean newEnd = intSessionInvalid || extClose;

                if ( intEnd.update( newEnd ) == true )
                {
                    extEndSignal.setAsserted();
                }
            }
            
            // update finish:
            if ( extHalt || ( Boolean )intEnd.getValue() == true )
            {
                // Reached on an external halt request or once the end state is true; in the
                // close() example the same run that asserts the end signal also halts the task.
                haltTask();
            }            
        }       
        
        
        /**
         * Coroutine that completes fixExternalResult with a response payload or an exception, once
         * sending has finished and a response or error payload has been set.
         */
        private final class SendRequestCoroutine extends PbNoExceptCoroutine< PbVoid >
        {
            private final IpcxFunction fixFunction;
            private final IpcxVersion fixVersion;
            private final PbStore fixPayload;
            private final SimpleFutureResult< PbStore, PbException > fixExternalResult;
            
            private Integer intId;
            private String intMessage;
            private PbFutureResult< PbVoid, PbException > intSendResult;
            private boolean intSendDone;
            
            private boolean extResponseError;
            private PbStore extResponse;
            
            
            /**
             * The external result is created before the null checks, so releaseImpl can complete
             * it even when construction fails.
             */
            public SendRequestCoroutine( IpcxFunction function, IpcxVersion version, PbStore payload )
            {
                fixExternalResult   = SimpleFutureResult.newInstance();
                
                PbArguments.checkNotNull( function, "function" );
                PbArguments.checkNotNull( version, "version" );
                PbArguments.checkNotNull( payload, "payload" );
                
                fixFunction = function;
                fixVersion  = version;
                fixPayload  = payload;
            }
            
            public PbFutureResult< PbStore, PbException > getExternalResult()
            {
                return fixExternalResult;
            }
            
            /**
             * The first of setResponse or setResponseError wins; later calls return false and
             * change nothing. Storing the payload reschedules the task so processImpl can complete
             * the result.
             */
            public boolean setResponse( PbStore payload )
            {
                if ( extResponse != null )
                    return false;
                
                extResponse = payload;
                isTask.schedule();
                
                return true;                
            }
            
            /**
             * Like setResponse, but marks the payload as a serialized exception that processImpl
             * restores and reports as failure.
             */
            public boolean setResponseError( PbStore payload )
            {
                if ( extResponse != null )
                    return false;

                extResponseError = true;
                extResponse = payload;
                isTask.schedule();
                
                return true;
            }
            
            protected void processImpl()
            {
                String trsMethod = "processImpl";            
                
                try
                {
                    if ( intSendResult == null )
                    {
                    }
                    
                    // Returns early until the send future has ended. get() rethrows a send failure
                    // into the PbException handler below, and intSendDone keeps this check from
                    // running again.
                    if ( intSendDone == false )
                    {
                        if ( intSendResult.isEnd() == false )
                            return;
                        
                        intSendResult.get();
                        isTrs.append( getClass(), trsMethod, "Sending request successful." );
                        
                        intSendDone = true;
                    }
                    
                    // Keeps waiting without a result until setResponse or setResponseError stores
                    // a payload.
                    if ( extResponse == null )
                        return;
                    
                    if ( extResponseError )
                    {
                        // The restored exception reaches the PbException handler below, which
                        // wraps it with the failure message before completing the external result.
                        throw PbException.restore( extResponse, PbRestoreOptions.SERIALIZATION_INSTANCE );
                    }
                    else
                    {
                        fixExternalResult.set( extResponse );
                    }
                }
                catch ( PbHaltException e ) { }
                catch ( PbException e )
                {
                    String msg = "Sending request failed.";
                    isTrs.setNotable();
                    isTrs.appendException( getClass(), trsMethod, msg, e );
                    fixExternalResult.setException( PbException.newInstance( msg, e ) );
                }                               
                
                // Every pass that reaches here ends the coroutine, including after a halt, which
                // is swallowed and leaves the external result for releaseImpl.
                setResult( PbVoid.getInstance() );
            }
            
            /**
             * Completes a still-pending external result with a halt exception, so callers waiting
             * on it are not left without an outcome.
             */
            protected boolean releaseImpl()
            {
                if ( fixExternalResult.isEnd() == false )
                    fixExternalResult.setException( PbHaltException.newInstance() );
                
                return true;
            }
        }
        
        
        /**
         * Coroutine that completes fixExternalResult with PbVoid once its send future ends
         * successfully, or with a wrapped exception on failure.
         */
        private final class SendEventCoroutine extends PbNoExceptCoroutine< PbVoid >
        {
            private final PbIdentifier fixEventChannelIdentifier;
            private final PbStore fixEvent;
            
            private final SimpleFutureResult< PbVoid, PbException > fixExternalResult;
            
            private String intMessage;
            private PbFutureResult< PbVoid, PbException > intSendResult;
            
            
             public SendEventCoroutine( PbIdentifier eventChannelIdentifier, PbStore event )
             {
                 fixExternalResult   = SimpleFutureResult.newInstance();
                 
                 fixEventChannelIdentifier  = eventChannelIdentifier;
                 fixEvent                   = event;
             }
             
             public PbFutureResult< PbVoid, PbException > getExternalResult()
             {
                 return fixExternalResult;
             }
             
             protected void processImpl()
             {
                 String trsMethod = "processImpl";            
                 
                 try
                 {
                     if ( intMessage == null )
                     {
                     }
                     
                     if ( intSendResult == null )
                     {
                     }
                     
                     // Returns early until sending ends; get() rethrows a failure into the handler
                     // that wraps it as "Sending event failed."
                     if ( intSendResult.isEnd() == false )
                         return;
                     
                     intSendResult.get();
                     isTrs.append( getClass(), trsMethod, "Sending event successful." );
                     
                     fixExternalResult.set( PbVoid.getInstance() );
                 }
                 catch ( PbHaltException e ) { }
                 catch ( PbException e )
                 {
                     String msg = "Sending event failed.";
                     isTrs.setNotable();
                     isTrs.appendException( getClass(), trsMethod, msg, e );
                     fixExternalResult.setException( PbException.newInstance( msg, e ) );
                 }                               
                 
                 setResult( PbVoid.getInstance() );
             }
            
             /**
              * As in the request coroutine, any result still pending at release ends with a halt
              * exception.
              */
             protected boolean releaseImpl()
             {
                 if ( fixExternalResult.isEnd() == false )
                     fixExternalResult.setException( PbHaltException.newInstance() );
                 
                 return true;
             }
        }
    }
}
