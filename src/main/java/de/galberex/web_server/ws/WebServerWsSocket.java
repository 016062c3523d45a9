/*
 * Wraps a Jetty websocket connection that was upgraded from an HTTP request. It records what the
 * upgrade request carried (IRI, locale, local and remote endpoints, headers, cookies, parameters)
 * and ties the socket to the HTTP session, a connection counter and a shutdown alert. The factory
 * reads the user from the request's HTTP session, builds the reference-counted Imp with it and
 * wraps the Imp in the public class. Public getters take isMonitor, reject released sockets via
 * checkReleased and delegate to Imp, which snapshots the request data once so its getters read
 * fields rather than the Jetty request. While marked to shut down gracefully the socket holds one
 * increment on the connection counter; on release it detaches from the shutdown alert and cleans
 * up its session, user and counter references.
 */
package de.galberex.web_server.ws;

import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpHeaderList;
import de.galberex.http.ws.HttpWsBaseSocket;
import de.galberex.http.ws.HttpWsEventQueue;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriQuery;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStringToStringListMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnectionCounter;
import de.galberex.web_server.WebServerConnectorName;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerSessionEntity;
import de.galberex.web_server.WebServerSessionUtils;

import jakarta.servlet.http.Cookie;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeRequest;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeResponse;

/**
 * Public face of the socket: each getter below serializes on isMonitor, calls checkReleased first
 * so a released socket fails instead of answering, and forwards to the matching Imp method.
 */
public final class WebServerWsSocket
    extends HttpWsBaseSocket
{
  //==================================================================================================================
  //==================================================================================================================
  //
  // OBJECT
  //
  //==================================================================================================================
  //==================================================================================================================

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( WebServerModule.INSTANCE,
      WebServerWsSocket.class );

  /**
   * Builds the socket in three steps: read the initiating user from the upgrade request's HTTP
   * session, construct the Imp with it, then wrap the Imp. The nested finally blocks drop this
   * method's local references to the Imp and to the user optional whether construction succeeds or
   * throws.
   */
  public static WebServerWsSocket newInstance( final PbOptional<String> pathSpecMatched,
      final JettyServerUpgradeRequest request, final JettyServerUpgradeResponse response,
      final WebServerSessionEntity httpSessionEntity, final Session session, final HttpWsEventQueue eventQueue,
      final WebServerConnectorName connectorName, final WebServerConnectionCounter connectionCounter,
      final Alert shutdownAlert, final TraceAnchorFactory anchorFactory )
  {
    // Obtained before the Imp exists because the Imp constructor hands it to the base socket; an
    // upgrade request without an HTTP session yields an empty optional here.
    final PbRcOptional<UsrUser> initiatingUser = getInitiatingUser( request );
    try
    {
      final Imp imp = new Imp( pathSpecMatched, request, response, httpSessionEntity, session, eventQueue, initiatingUser,
          connectorName, connectionCounter, shutdownAlert, anchorFactory );
      try
      {
        return new WebServerWsSocket( imp );
      }
      finally
      {
        // Drops this method's own reference to the Imp, also when the wrapper constructor throws.
        References.cleanup( imp );
      }
    }
    finally
    {
      // Released only after the Imp has been built or has failed, since the Imp constructor
      // receives it.
      References.cleanup( initiatingUser );
    }
  }

  /**
   * Looks up the session entity attached to the servlet request behind the upgrade and returns its
   * user wrapped in a PbRcOptional; a request without a session gives an empty result.
   */
  private static PbRcOptional<UsrUser> getInitiatingUser( final JettyServerUpgradeRequest request )
  {
    PbArguments.checkNotNull( request, "request" );

    //
    // get http session
    //

    final PbOptional<WebServerSessionEntity> httpSession =
        WebServerSessionUtils.getSessionEntity( request.getHttpServletRequest() );
    try
    {
      //
      // is there a http session on the websocket request?
      //

      if( httpSession.isPresent() )
      {
        //
        // return optional user from http session
        //

        final PbOptional<UsrUser> user = httpSession.get().session().getUser();
        try
        {
          // Converts the session's plain user optional into the reference-counted kind; the plain
          // optional is cleaned up in the finally below whether or not the conversion succeeds.
          return PbRcOptional.of( user );
        }
        finally
        {
          References.cleanup( user );
        }
      }
      else
      {
        return PbRcOptional.empty();
      }
    }
    finally
    {
      // Runs on both branches after the return value has already been computed, so the looked-up
      // session entity is never left uncleaned.
      References.cleanup( httpSession );
    }
  }

  /**
   * Private so sockets are only created through newInstance, which prepares the Imp and the user
   * reference first.
   */
  private WebServerWsSocket( final Imp imp )
  {
    super( SORT, imp );
  }

  public PbOptional<String> getPathSpecMatched()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getPathSpecMatched();
    }
  }

  public WebServerConnectorName getConnectorName()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getConnectorName();
    }
  }

  /**
   * Returns the entity without retaining it, unlike getSessionEntity below; the reference stays
   * owned by the Imp and is cleaned up when the socket is released, so it should not be kept past
   * that point.
   */
  public WebServerSessionEntity sessionEntity()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().sessionEntity();
    }
  }

  /**
   * Returns a retained reference, which the caller owns and has to clean up.
   */
  public WebServerSessionEntity getSessionEntity()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getSessionEntity();
    }
  }

  public Locale getUpgradeRequestLocale()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestLocale();
    }
  }

  public InAddress getUpgradeRequestLocalAddress()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestLocalAddress();
    }
  }

  public TcpPort getUpgradeRequestLocalPort()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestLocalPort();
    }
  }

  public InAddress getUpgradeRequestRemoteAddress()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestRemoteAddress();
    }
  }

  public TcpPort getUpgradeRequestRemotePort()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestRemotePort();
    }
  }

  public PbOptional<String> getUpgradeRequestHeader( final String name )
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestHeader( name );
    }
  }

  /**
   * Returns the array stored in the Imp, not a copy.
   */
  public Cookie[] getUpgradeRequestCookies()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestCookies();
    }
  }

  public PbStringToStringListMap getUpgradeRequestParameters()
  {
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestParameters();
    }
  }

  /**
   * The name is checked before the monitor is taken, so a null name fails without locking; a
   * parameter that is absent gives an empty list rather than an error.
   */
  public PbStringList getUpgradeRequestParameterValues( final String name )
  {
    PbArguments.checkNotNull( name, "name" );
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestParameterValues( name );
    }
  }

  public PbOptional<String> getUpgradeRequestParameterValue( final String name )
  {
    PbArguments.checkNotNull( name, "name" );
    synchronized( isMonitor )
    {
      checkReleased();
      return imp().getUpgradeRequestParameterValue( name );
    }
  }

  /**
   * The cast always holds because the only constructor passes an Imp to the base class.
   */
  private Imp imp()
  {
    return (Imp)imp;
  }

  //==================================================================================================================
  //
  // IMP
  //
  //==================================================================================================================

  static final class Imp
      extends HttpWsBaseSocket.Imp
  {
    //==================================================================================================================
    //
    // OBJECT
    //
    //==================================================================================================================

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( WebServerModule.INSTANCE, Imp.class );

    /**
     * Fields prefixed fix are assigned once in the constructor and afterwards only read; the ext
     * field below is the one value that changes later.
     */
    private final PbOptional<String> fixPathSpecMatched;
    private final JettyServerUpgradeRequest fixRequest;
    private final JettyServerUpgradeResponse fixResponse;
    private final WebServerSessionEntity fixHttpSessionEntity;
    /**
     * Set from the HTTP session's user at the end of construction, not from the initiatingUser
     * parameter, which is used only in the super call; cleaned up in onBaseSocketReleaseImpl.
     */
    private final PbRcOptional<UsrUser> fixInitiatingUser;

    /**
     * Snapshot of the upgrade request taken in the constructor; the getters return these values
     * rather than reading the Jetty request again.
     */
    private final Locale fixUpgradeRequestLocale;
    private final InAddress fixUpgradeRequestLocalAddress;
    private final TcpPort fixUpgradeRequestLocalPort;
    private final InAddress fixUpgradeRequestRemoteAddress;
    private final TcpPort fixUpgradeRequestRemotePort;
    /**
     * Holds one entry per header value, so a header sent with several values appears several
     * times.
     */
    private final HttpHeaderList fixUpgradeRequestHeaders;
    /**
     * Never null: a missing cookie list from the servlet request becomes an empty array.
     */
    private final Cookie[] fixUpgradeRequestCookies;
    private final PbStringToStringListMap fixUpgradeRequestParameters;

    private final WebServerConnectorName fixConnectorName;
    /**
     * Retained in the constructor and cleaned up on release; carries one increment from this
     * socket while extShutdownGracefully is true.
     */
    private final WebServerConnectionCounter fixConnectionCounter;
    private final Alert fixShutdownAlert;

    /**
     * Static because it runs inside the super call, before any field exists. It builds the IRI
     * from the request URI and inserts the query only when IriQuery.fromString yields one; a null
     * query string is first turned into an empty optional.
     */
    private static Iri getIri( final JettyServerUpgradeRequest request )
    {
      PbArguments.checkNotNull( request, "request" );

      final Iri iri = Iri.newInstance( request.getRequestURI().toString() );
      final PbOptional<IriQuery> query = IriQuery.fromString( PbOptional.ofNullable( request.getQueryString() ) );
      if( query.isPresent() )
      {
        return iri.insertQuery( query.get() );
      }
      else
      {
        return iri;
      }
    }

    /**
     * Added to the shutdown alert in the constructor and removed from it on release.
     */
    private final Signal fixShutdownSignal = Signal.newInstance();

    /**
     * Starts true, so each new socket is counted in the constructor; setShutdownGracefully keeps
     * the counter in step with later changes.
     */
    private boolean extShutdownGracefully = true;

    /**
     * The reference-taking steps (retaining the session entity and counter, registering with the
     * alert, incrementing the counter) come after every assertion on the request data, so a failed
     * assertion leaves no retained reference or counter increment behind.
     */
    private Imp( //
        final PbOptional<String> pathSpecMatched, //
        final JettyServerUpgradeRequest request, //
        final JettyServerUpgradeResponse response, //
        final WebServerSessionEntity httpSessionEntity, //
        final Session session, //
        final HttpWsEventQueue eventQueue, //
        final PbRcOptional<UsrUser> initiatingUser, //
        final WebServerConnectorName connectorName, //
        final WebServerConnectionCounter connectionCounter, //
        final Alert shutdownAlert, //
        final TraceAnchorFactory anchorFactory ) //
    {
      // getIri is evaluated here, before this constructor's own checks, so a null request is first
      // rejected inside getIri.
      super( //
          SORT, //
          WebServerWsSocket.class, //
          getIri( request ), //
          session, //
          eventQueue, //
          initiatingUser, //
          anchorFactory );

      //
      // check parameters
      //

      PbArguments.checkNotNull( pathSpecMatched, "pathSpecMatched" );
      PbArguments.checkNotNull( request, "request" );
      PbArguments.checkNotNull( response, "response" );
      PbArguments.checkNotNull( httpSessionEntity, "httpSessionEntity" );
      PbArguments.checkNotNull( connectorName, "connectorName" );
      PbArguments.checkNotNull( connectionCounter, "connectionCounter" );
      PbArguments.checkNotNull( shutdownAlert, "shutdownAlert" );

      //
      // initialize fixed fields
      //

      this.fixPathSpecMatched = pathSpecMatched;
      this.fixRequest = request;
      this.fixResponse = response;
      this.fixConnectorName = connectorName;
      this.fixShutdownAlert = shutdownAlert;

      //
      // write trace properties
      //

      isTrs.setProperty( "shutdownGracefully", this.extShutdownGracefully );
      // The raw SocketAddress objects are traced before they are validated below.
      isTrs.setProperty( "localAddress", this.fixRequest.getLocalSocketAddress() );
      isTrs.setProperty( "remoteAddress", this.fixRequest.getRemoteSocketAddress() );

      //
      // get/initialize additional fixed fields
      //

      this.fixUpgradeRequestLocale = this.fixRequest.getLocale();
      // Construction fails if Jetty reports no locale for the request.
      PbAsserts.assertNotNull( this.fixUpgradeRequestLocale, "fixUpgradeRequestLocale" );

      {
        // The local endpoint must be an InetSocketAddress whose address is not null; any other
        // SocketAddress type fails the assertion before the cast.
        final SocketAddress localSocketAddress = this.fixRequest.getLocalSocketAddress();
        PbAsserts.assertInstanceOf( localSocketAddress instanceof InetSocketAddress, "localSocketAddress",
            InetSocketAddress.class );
        final InetSocketAddress localInetSocketAddress = (InetSocketAddress)localSocketAddress;

        final InetAddress localAddress = localInetSocketAddress.getAddress();
        PbAsserts.assertNotNull( localAddress, "localAddress" );
        this.fixUpgradeRequestLocalAddress = InAddress.valueOfInetAddress( localAddress );

        final int localPort = localInetSocketAddress.getPort();
        PbAsserts.assertNotNull( localPort, "localPort" );
        // The port must pass TcpPort.isOk before it is wrapped.
        PbAsserts.assertTrue( TcpPort.isOk( localPort ), "TcpPort.isOk(localPort)" );
        this.fixUpgradeRequestLocalPort = TcpPort.newInstance( localPort );
      }
      {
        // Same checks as for the local endpoint, applied to the peer.
        final SocketAddress remoteSocketAddress = this.fixRequest.getRemoteSocketAddress();
        PbAsserts.assertInstanceOf( remoteSocketAddress instanceof InetSocketAddress, "remoteSocketAddress",
            InetSocketAddress.class );
        final InetSocketAddress remoteInetSocketAddress = (InetSocketAddress)remoteSocketAddress;

        final InetAddress remoteAddress = remoteInetSocketAddress.getAddress();
        PbAsserts.assertNotNull( remoteAddress, "remoteAddress" );
        this.fixUpgradeRequestRemoteAddress = InAddress.valueOfInetAddress( remoteAddress );

        final int remotePort = remoteInetSocketAddress.getPort();
        PbAsserts.assertNotNull( remotePort, "remotePort" );
        PbAsserts.assertTrue( TcpPort.isOk( remotePort ), "TcpPort.isOk(remotePort)" );
        this.fixUpgradeRequestRemotePort = TcpPort.newInstance( remotePort );
      }
      {
        // Two passes over the header map: the first sums the value counts with an overflow check
        // to size the builder, the second adds one HttpHeader per value. For example, Accept with
        // values a and b plus Host with one value gives size 3 and three entries, two of them
        // named Accept.
        final Map<String, List<String>> headerMap = this.fixRequest.getHeaders();
        int size = 0;
        for( final List<String> headerValuesList : headerMap.values() )
        {
          PbIntegers.assertAddOk( size, "size", headerValuesList.size(), "headerValuesList.size()" );
          size += headerValuesList.size();
        }
        final HttpHeaderList.Builder builder = HttpHeaderList.Builder.newInstance( size );
        for( final Map.Entry<String, List<String>> headerEntry : headerMap.entrySet() )
        {
          final String headerName = headerEntry.getKey();
          for( final String headerValue : headerEntry.getValue() )
          {
            builder.add( HttpHeader.newInstance( headerName, headerValue ) );
          }
        }
        this.fixUpgradeRequestHeaders = builder.build();
      }
      {
        // The servlet API returns null when the request carries no cookies; replacing that with an
        // empty array keeps getUpgradeRequestCookies from returning null.
        Cookie[] cookies = this.fixRequest.getHttpServletRequest().getCookies();
        if( cookies == null )
        {
          cookies = new Cookie[0];
        }
        this.fixUpgradeRequestCookies = cookies;
      }
      {
        // Copies every parameter name with its full value array into the map the parameter getters
        // read.
        final PbStringToStringListMap.Builder builder = PbStringToStringListMap.Builder.newInstance();
        final Map<String, String[]> parameterMap = this.fixRequest.getHttpServletRequest().getParameterMap();
        for( final Map.Entry<String, String[]> entry : parameterMap.entrySet() )
        {
          final String name = entry.getKey();
          final PbStringList values = PbStringList.of( entry.getValue() );
          builder.put( name, values );
        }
        this.fixUpgradeRequestParameters = builder.build();
      }

      // Retained because the Imp keeps the entity for its whole life; the matching cleanup is in
      // onBaseSocketReleaseImpl.
      this.fixHttpSessionEntity = References.retain( httpSessionEntity );
      // Read from the retained session entity, so it reflects the session user at construction;
      // later setUser calls change what getUser returns but not this field.
      this.fixInitiatingUser = this.fixHttpSessionEntity.session().getUser2();
      this.fixConnectionCounter = References.retain( connectionCounter );
      // Registers the shutdown signal with the alert; onBaseSocketReleaseImpl removes it again.
      this.fixShutdownAlert.addSignal( fixShutdownSignal );
      // Always true here, since the field starts true; the increment is given back by
      // onHaltTaskImpl or by setShutdownGracefully(false).
      if( this.extShutdownGracefully )
      {
        this.fixConnectionCounter.increment();
      }
    }

    /**
     * Returns the field without retaining it; the reference stays owned by the Imp.
     */
    public PbRcOptional<UsrUser> initiatingUser()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixInitiatingUser;
      }
    }

    /**
     * Retains before returning, so the caller owns this reference and has to clean it up.
     */
    @SuppressWarnings( "unchecked" )
    public PbRcOptional<UsrUser> getInitiatingUser()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return References.retain( this.fixInitiatingUser );
      }
    }

    /**
     * Asks the session for its current user on each call, unlike initiatingUser, which is fixed at
     * construction.
     */
    public PbRcOptional<UsrUser> getUser()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixHttpSessionEntity.session().getUser2();
      }
    }

    /**
     * Writes through to the HTTP session object; nothing about the user is stored on the socket
     * itself.
     */
    public void setUser( final PbRcOptional<UsrUser> user )
    {
      synchronized( isMonitor )
      {
        checkReleased();
        this.fixHttpSessionEntity.session().setUser( user );
      }
    }

    public void setUser( final UsrUser user )
    {
      synchronized( isMonitor )
      {
        checkReleased();
        this.fixHttpSessionEntity.session().setUser( user );
      }
    }

    /**
     * Forwarded to the HTTP session; removeUserUpdatedSignalable below needs the same signalable
     * to undo it.
     */
    public void addUserUpdatedSignalable( final Signalable signalable )
    {
      synchronized( isMonitor )
      {
        checkReleased();
        this.fixHttpSessionEntity.session().addUserUpdatedSignalable( signalable );
      }
    }

    public void removeUserUpdatedSignalable( final Signalable signalable )
    {
      synchronized( isMonitor )
      {
        checkReleased();
        this.fixHttpSessionEntity.session().removeUserUpdatedSignalable( signalable );
      }
    }

    public PbOptional<String> getPathSpecMatched()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixPathSpecMatched;
      }
    }

    public WebServerConnectorName getConnectorName()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixConnectorName;
      }
    }

    public WebServerSessionEntity sessionEntity()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixHttpSessionEntity;
      }
    }

    public WebServerSessionEntity getSessionEntity()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return References.retain( this.fixHttpSessionEntity );
      }
    }

    public Locale getUpgradeRequestLocale()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixUpgradeRequestLocale;
      }
    }

    public InAddress getUpgradeRequestLocalAddress()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixUpgradeRequestLocalAddress;
      }
    }

    public TcpPort getUpgradeRequestLocalPort()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixUpgradeRequestLocalPort;
      }
    }

    public InAddress getUpgradeRequestRemoteAddress()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixUpgradeRequestRemoteAddress;
      }
    }

    public TcpPort getUpgradeRequestRemotePort()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixUpgradeRequestRemotePort;
      }
    }

    public PbOptional<String> getUpgradeRequestHeader( final String name )
    {
      PbArguments.checkNotNull( name, "name" );
      synchronized( isMonitor )
      {
        checkReleased();
        // Only the first matching entry from the header list is used; further values of a repeated
        // header are not returned.
        final HttpHeader header = this.fixUpgradeRequestHeaders.getFirstByName( name ).orElse( null );
        if( header != null )
        {
          return PbOptional.of( header.getValue() );
        }
        else
        {
          return PbOptional.empty();
        }
      }
    }

    public Cookie[] getUpgradeRequestCookies()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixUpgradeRequestCookies;
      }
    }

    public PbStringToStringListMap getUpgradeRequestParameters()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.fixUpgradeRequestParameters;
      }
    }

    public PbStringList getUpgradeRequestParameterValues( final String name )
    {
      PbArguments.checkNotNull( name, "name" );
      synchronized( isMonitor )
      {
        checkReleased();
        final PbOptional<PbStringList> result = this.fixUpgradeRequestParameters.get( name );
        if( !result.isPresent() )
        {
          return PbStringList.getEmptyInstance();
        }
        else
        {
          return result.get();
        }
      }
    }

    /**
     * Returns the first value of the parameter, so values x and y give x. A parameter that is
     * absent and one present with no values both yield an empty optional.
     */
    public PbOptional<String> getUpgradeRequestParameterValue( final String name )
    {
      PbArguments.checkNotNull( name, "name" );
      synchronized( isMonitor )
      {
        checkReleased();
        final PbOptional<PbStringList> result = this.fixUpgradeRequestParameters.get( name );
        if( !result.isPresent() )
        {
          return PbOptional.empty();
        }
        else if( result.get().size() > 0 )
        {
          return PbOptional.of( result.get().get( 0 ) );
        }
        else
        {
          return PbOptional.empty();
        }
      }
    }

    //==================================================================================================================
    //
    // shutdown
    //
    //==================================================================================================================

    public boolean isShutdownGracefully()
    {
      synchronized( isMonitor )
      {
        checkReleased();
        return this.extShutdownGracefully;
      }
    }

    /**
     * Keeps the connection counter in step with the flag: switching to true increments, switching
     * to false decrements, and setting the current value again returns early so one state never
     * changes the counter twice.
     */
    public void setShutdownGracefully( final boolean shutdownGracefully )
    {
      synchronized( isMonitor )
      {
        //
        // check state
        //

        checkReleased();

        //
        // is something changed?
        //

        if( this.extShutdownGracefully == shutdownGracefully )
        {
          //
          // nothing changed
          //

          return;
        }

        //
        // write changed property
        //

        this.extShutdownGracefully = shutdownGracefully;
        // The trace property is updated only on a real change, overwriting the value written in
        // the constructor.
        isTrs.setProperty( "shutdownGracefully", this.extShutdownGracefully );

        //
        // update connection counter
        //

        if( this.extShutdownGracefully )
        {
          this.fixConnectionCounter.increment();
        }
        else
        {
          this.fixConnectionCounter.decrement();
        }
      }
    }

    //==================================================================================================================
    //
    // basesocket cleanup
    //
    //==================================================================================================================

    @Override
    protected void onHaltTaskImpl()
    {
      //
      // disconnect from connection counter
      //

      if( this.extShutdownGracefully )
      {
        // Only a socket still marked graceful holds an increment, so only then is it given back; a
        // socket switched to false already decremented in setShutdownGracefully.
        this.fixConnectionCounter.decrement();
      }
    }

    /**
     * Undoes the constructor's registrations: detaches the task's signalable from the shutdown
     * signal and the signal from the alert, then cleans up the session entity, initiating user and
     * counter references the Imp holds.
     */
    @Override
    protected void onBaseSocketReleaseImpl()
    {
      //
      // disconnect from shutdown alert
      //

      this.fixShutdownSignal.removeSignalable( this.isTask.asSignalable() );
      this.fixShutdownAlert.removeSignal( this.fixShutdownSignal );

      //
      // cleanup references
      //

      References.cleanup( this.fixHttpSessionEntity );
      References.cleanup( this.fixInitiatingUser );
      References.cleanup( this.fixConnectionCounter );
    }
  }
}
