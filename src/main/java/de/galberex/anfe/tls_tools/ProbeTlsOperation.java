/*
 * Connects to a TLS server on a background task, performs a handshake that accepts any server
 * certificate, and delivers the server's X.509 chain through a future. The public class is a thin
 * reference-counted wrapper; the work and the state shared between caller threads and the task
 * thread live in Imp. Imp holds a halt flag, the open socket and the result future under its
 * monitor. Halting sets the flag and closes any open socket. The task checks the flag at three
 * points and completes the future on every exit path before halting itself.
 */
package de.galberex.anfe.tls_tools;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Each public method first checks, under the wrapper's own monitor, that the wrapper has not been
 * released, and then delegates to Imp.
 */
public final class ProbeTlsOperation
  extends BaseReferenceCountedObject
{
  public static final ReferenceCountedObjectSort  SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,ProbeTlsOperation.class);

  /**
   * Without an anchor factory the trace stream stays unanchored until completeAnchor is called.
   */
  public static ProbeTlsOperation newInstance(InAddressOrDomainNameHost host, TcpPort port)
  {
    return newInstance(PbOptional.<TraceAnchorFactory>empty(),host, port);
  }

  public static ProbeTlsOperation newInstance(TraceAnchorFactory anchorFactory, InAddressOrDomainNameHost host, TcpPort port)
  {
    return newInstance(PbOptional.of(anchorFactory),host, port);
  }

  public static ProbeTlsOperation newInstance(PbOptional<TraceAnchorFactory> anchorFactory, InAddressOrDomainNameHost host, TcpPort port)
  {
    return new ProbeTlsOperation(anchorFactory,host, port);
  }

  /**
   * The probe is scheduled here, so it runs even if the caller never asks for the result.
   */
  private ProbeTlsOperation(PbOptional<TraceAnchorFactory> anchorFactory, InAddressOrDomainNameHost host, TcpPort port)
  {
    super(SORT);

    imp = new Imp(anchorFactory, host, port);
    imp.start();
  }

  public void completeAnchor(TraceAnchorFactory anchorFactory)
  {
    synchronized(isMonitor)
    {
      checkReleased();
      imp.completeAnchor(anchorFactory);
    }
  }

  /**
   * Every call returns the same future; the task completes it with either a certificate list or a
   * ProbeTlsOperationException.
   */
  public PbFutureResult<CryX509CertificateList, ProbeTlsOperationException> getResult()
  {
    synchronized(isMonitor)
    {
      checkReleased();
      return imp.getResult();
    }
  }

  @Override
  protected void onRelease()
  {
    // Halting before cleanup closes a socket that is still open, so a handshake in progress fails
    // instead of running on. Imp.halt asserts that it was not already halted, so this relies on
    // onRelease running only once.
    imp.halt();
    References.cleanup(imp);
  }

  private final Imp imp;

  static final class Imp
    extends BaseReferenceCountedObject
  {
    public static final ReferenceCountedObjectSort  SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,Imp.class);

    private Imp(PbOptional<TraceAnchorFactory> anchorFactory, InAddressOrDomainNameHost host, TcpPort port)
    {
      super(SORT);

      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      PbArguments.checkNotNull(host, "host");
      PbArguments.checkNotNull(port, "port");

      // An anchor passed at construction is completed at once; completeAnchor can attach one later
      // instead.
      if(anchorFactory.isPresent())
        anchorFactory.get().createAndComplete(isTrs);

      fixHost = host;
      fixPort = port;
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized(isMonitor)
      {
        checkReleased();

        anchorFactory.createAndComplete(isTrs);
      }
    }

    public PbFutureResult<CryX509CertificateList, ProbeTlsOperationException> getResult()
    {
      synchronized(isMonitor)
      {
        checkReleased();

        return extResult;
      }
    }

    /**
     * Only sets the flag and closes the socket; the result itself is always completed by the task.
     * That happens either at the next flag check or because the closed socket makes the handshake
     * throw, which yields "Handshake error.".
     */
    public void halt()
    {
      synchronized(isMonitor)
      {
        checkReleased();
        // A second call fails this assertion.
        PbAsserts.assertFalse(extHalt, "extHalt");

        extHalt = true;

        isTrs.append(getClass(), "halt", "Initiate Halt...");

        if(intSSLSocket != null)
        {
          try
          {
            intSSLSocket.close();
          }
          catch(IOException ex)
          {
            isTrs.appendBuffer(getClass(), "halt", "Error on closing SSL socket.", ex, false);
          }
        }
      }
    }

    @Override
    protected void onRelease()
    {
      synchronized(isMonitor)
      {
        isTrs.append(getClass(), "onRelease", "Release");

        References.cleanup(isTrs);
      }
    }

    private void start()
    {
      // The closure is set before scheduling so the task already has it when it first runs.
      isTask.setClosure(this);
      isTask.schedule();
    }

    private final TraceStream isTrs = Trace.newStream(ProbeTlsOperation.class);
    private final Task isTask = Task.newExclusiveInstance(new TaskFunc());
    private final InAddressOrDomainNameHost fixHost;
    private final TcpPort fixPort;
    /**
     * Non-null only from just after the connect until the final close, which lets halt interrupt a
     * handshake in progress.
     */
    private SSLSocket intSSLSocket = null;
    private boolean extHalt = false;
    private final SimpleFutureResult<CryX509CertificateList, ProbeTlsOperationException> extResult = SimpleFutureResult.newInstance();

    private final class TaskFunc
      implements Task.TaskFunction
    {
      @Override
      public void run(Task task)
      {
        synchronized(isMonitor)
        {
          // First halt checkpoint: a halt that arrived before the task ran ends it without opening
          // a connection.
          if(extHalt)
          {
            extResult.setException(ProbeTlsOperationException.newInstance("Aborted before initialization."));

            isTrs.append(getClass(), "run", "Task halt.");
            isTask.halt();

            return;
          }

          isTrs.appendFmt(getClass(), "run", "Initialize TLS connection to %s:%d", fixHost.toString(), fixPort.intValue());
        }

        SSLContext sslContext;
        SSLSocketFactory sslSocketFactory;
        SSLSocket socket;

        try
        {
          sslContext = SSLContext.getInstance("TLS");
        }
        catch(NoSuchAlgorithmException ex)
        {
          endWithError("Could not create TLS context.", ex);
          return;
        }

        try
        {
          // Null key managers send no client certificate, and a null random source selects the
          // default.
          sslContext.init(null, TRUST_ALL_MANAGERS, null);
        }
        catch(KeyManagementException ex)
        {
          endWithError("Could not initialize TLS context.", ex);
          return;
        }

        synchronized(isMonitor)
        {
          isTrs.append(getClass(), "run", "Create socket factory.");
        }

        // start connection initialization
        sslSocketFactory = sslContext.getSocketFactory();

        try
        {
          // The connect blocks, and halt cannot interrupt it because the socket is not yet
          // published; the check after it covers that window.
          socket = (SSLSocket)sslSocketFactory.createSocket(fixHost.toString(), fixPort.intValue());
        }
        catch(IOException ex)
        {
          endWithError("Initialization unsuccessful.", ex);
          return;
        }

        synchronized(isMonitor)
        {
          // Publishing the socket before testing the flag means a halt from now on closes it
          // directly, while an earlier halt is caught by the check below.
          intSSLSocket = socket;

          if(extHalt)
          {
            try
            {
              socket.close();
            }
            catch(IOException ex)
            {
              isTrs.appendBuffer(getClass(), "run", "Error on closing SSL socket.", ex, false);
            }

            intSSLSocket = null;
            extResult.setException(ProbeTlsOperationException.newInstance("Aborted before handshake."));

            isTrs.append(getClass(), "run", "Task halt.");
            isTask.halt();

            return;
          }

          isTrs.append(getClass(), "run", "Start handshake.");
        }

        {
          final TraceStream trs = isTrs;
          final SSLSocket sslSocket = socket;

          // If the handshake has not finished after 30 seconds, the timer closes the socket,
          // startHandshake throws, and the task ends with an error.
          Timer expireTimer = Timer.newInstance(new Timer.TriggerFunc()
          {
            @Override
            public void timerExpired(PbOptional<Object> closure)
            {
              trs.append(getClass(), "timerExpired", "Handshake timeout.");

              try
              {
                sslSocket.close();
              }
              catch(IOException ex)
              {
                trs.appendBuffer(getClass(), "timerExpired", "Error on closing SSL socket.", ex, false);
              }
            }
          }, PbOptional.<Object>of(this));

          expireTimer.schedule(30, TimeUnit.SECONDS);

          try
          {
            // use timer to close the socket on a handshake timeout
            socket.startHandshake();
          }
          catch(IOException ex)
          {
            endWithError("Handshake error.", ex);
            return;
          }
          finally
          {
            // Runs after a successful handshake too, so the timer can no longer fire once the
            // socket is in use.
            References.cleanup(expireTimer);
          }

          SSLSession peerSession = socket.getSession();
          Certificate[] peerCertificates;

          try
          {
            peerCertificates = peerSession.getPeerCertificates();
          }
          catch(SSLPeerUnverifiedException ex)
          {
            endWithError("Peer certificates unavailable", ex);
            return;
          }

          CryX509CertificateList.Builder resultBuilder = CryX509CertificateList.Builder.newInstance();

          // Certificates that are not X.509 are skipped silently, and those that fail conversion
          // are traced and skipped. The list can therefore be shorter than the chain: for a chain
          // of three with one conversion failure, the trace reads "Probed 2 peer certificates."
          // and the list holds two entries.
          for(Certificate peerCertificate : peerCertificates)
          {
            if(peerCertificate instanceof X509Certificate)
            {
              CryX509Certificate cryCertificate;

              try
              {
                cryCertificate = CryX509Certificate.newInstance((X509Certificate)peerCertificate);
              }
              catch(CertificateEncodingException ex)
              {
                synchronized(isMonitor)
                {
                  isTrs.appendFmt(getClass(), "run", "Invalid peer certificate. Type:%s", peerCertificate.getType());
                }

                continue;
              }

              resultBuilder.add(cryCertificate);
            }
          }

          synchronized(isMonitor)
          {
            isTrs.appendFmt(getClass(), "run", "Probed %d peer certificates.", resultBuilder.size());
            // A halt that came during a handshake that still succeeded wins; the collected
            // certificates are discarded and the future fails.
            if(extHalt)
              extResult.setException(ProbeTlsOperationException.newInstance("Aborted after handshake."));
            else
              extResult.set(resultBuilder.build());

            try
            {
              intSSLSocket.close();
            }
            catch(IOException ex)
            {
              isTrs.appendBuffer(getClass(), "run", "Error on closing SSL socket.", ex, false);
            }

            intSSLSocket = null;

            isTrs.append(getClass(), "run", "Task halt.");
            isTask.halt();
          }
        }
      }

      /**
       * The exception carries only the cause; errorText appears only in the trace.
       */
      private void endWithError(String errorText, Exception ex)
      {
        synchronized(isMonitor)
        {
          isTrs.appendBuffer(getClass(), "endWithError", errorText, ex, false);
          extResult.setException(ProbeTlsOperationException.newInstance(ex));

          isTrs.append(getClass(), "endWithError", "Task halt.");
          isTask.halt();
        }
      }
    }

    /**
     * Accepts every client and server chain without checking, so the handshake succeeds even for
     * self-signed or untrusted servers and whatever certificates the server presents can be
     * collected.
     */
    private static final TrustManager[] TRUST_ALL_MANAGERS = new TrustManager[]
    {
      new X509TrustManager()
      {
        @Override
        public X509Certificate[] getAcceptedIssuers() { return null; }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) { }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) { }
    }};
  }
}
