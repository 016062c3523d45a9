package de.galberex.web_server.ws;

import de.galberex.http.ws.HttpWsBinaryMessage;
import de.galberex.http.ws.HttpWsMessage;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerModule;

/**
 * Ein Objekt dieser Klasse empfängt die Binärnachrichten eines Web Socket und sammelt sie in einem Puffer,
 * bis der Web Socket geschlossen wird.
 */
public final class WebServerWsSocketBufferedReceiver extends AsyncHaltTaskTemplate
{
  // SORT

  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerWsSocketBufferedReceiver.class);

  // Konstruktion

  /**
   * Erzeugt eine neue Instanz.
   * @param webSocket Web Socket, wird zugewiesen.
   * @param maxBodySize Max. Anzahl von Bytes in der empfangenen Nachricht; nicht <code>null</code>.
   * @param anchorFactory Anker für die Ablaufverfolgung.
   */
  public static WebServerWsSocketBufferedReceiver newInstance(
    WebServerWsSocket webSocket,
    PbIntUnsigned maxBodySize,
    TraceAnchorFactory anchorFactory)
  {
    // The wrapper is built around a freshly created Imp; the finally block drops this method's own
    // reference so that only the wrapper keeps the Imp alive, also when the constructor throws.
    WebServerWsSocketBufferedReceiver.Imp imp =
      new WebServerWsSocketBufferedReceiver.Imp(webSocket, maxBodySize, anchorFactory);
    try
    {
      return new WebServerWsSocketBufferedReceiver(imp);
    }
    finally
    {
      References.cleanup(imp);
    }
  }

  // ===================
  // Öffentlicher Zugriff
  // ===================

  /**
   * Gibt (erfolgreich oder nicht) die komplette empfangene Nachricht zurück.
   * Es ist ein Illegal State, wenn dieses Ergebnis angefordert wird, wenn <code>!{@link #isEnd()}</code> ist.
   * @return Ergebnis der empfangenen Nachricht oder die erste Ausnahme; nicht <code>null</code>.
   */
  public PbExpected<PbBuffer> getResult()
  {
    // Each public method checks for release under the wrapper monitor and then delegates to the
    // Imp, which locks its own monitor again.
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().getResult();
    }
  }

  /**
   * Gibt an, ob sich die {@link #getResult() Binärnachricht} in einem <i>Endzustand</i> befindet.
   * @return <code>true</code>, wenn sich die empfangene Binärnachricht in einem Endzustand befindet;
   * <code>false</code> sonst.
   */
  public boolean isEnd()
  {
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().isEnd();
    }
  }

  /**
   * Fügt einen Signalempfänger hinzu. Wenn der Empfang der angeforderten Binärnachricht im <i>Endzustand</i>
   * abgeschlossen, (erfolgreich oder nicht) wird dieser Signalempfänger das Signal empfangen.
   * @param signalable Signalempfänger; nicht <code>null</code>.
   * @see PbSignal#addSignalable(de.galberex.pb.PbSignalable) 
   */
  public void addClosedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addClosedSignalable(signalable);
    }
  }

  /**
   * Entfernt Signalempfänger wieder.
   * @param signalable Signalempfänger; nicht <code>null</code>.
   * @see PbSignal#removeSignalable(de.galberex.pb.PbSignalable) 
   */
  public void removeClosedSignalable(Signalable signalable)
  {
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeClosedSignalable(signalable);
    }
  }

  // ===============
  // Innere Klassen
  // ===============

  private static final class Imp extends AsyncHaltTaskTemplate.Imp
  {
    // SORT

    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerWsSocketBufferedReceiver.Imp.class);

    // Konstruktion

    private Imp(WebServerWsSocket webSocket, PbIntUnsigned maxBodySize, TraceAnchorFactory anchorFactory)
    {
      // The socket is retained here and released only in onReleaseImpl, so the receiver owns one
      // reference for its whole life.
      super(SORT, WebServerWsSocketBufferedReceiver.class, anchorFactory);
      PbArguments.checkNotNull(webSocket, "webSocket");
      PbArguments.checkNotNull(maxBodySize, "maxBodySize");
      this.fixWebSocket = References.retain(webSocket);
      this.fixWebSocket.completeAnchor(this.isTrs.parentAnchorFactory());
      this.fixMaxBodySize = maxBodySize;
    }

    // ===================
    // Öffentlicher Zugriff
    // ===================

    public PbExpected<PbBuffer> getResult()
    {
      // Throws until the end state has been entered; afterwards always returns the same result.
      PbExpected<PbBuffer> rslt;
      synchronized (this.isMonitor)
      {
        checkReleased();
        if (this.extResult == null)
        {
          throw new IllegalStateException("The end state has not yet been entered.");
        }
        rslt = this.extResult;
      }
      return rslt;
    }

    public boolean isEnd()
    {
      boolean rslt;
      synchronized (this.isMonitor)
      {
        checkReleased();
        rslt = this.extEndSignal.isAsserted();
      }
      return rslt;
    }

    public void addClosedSignalable(Signalable signalable)
    {
      synchronized (this.isMonitor)
      {
        checkReleased();
        this.extEndSignal.addSignalable(signalable);
      }
    }

    public void removeClosedSignalable(Signalable signalable)
    {
      synchronized (this.isMonitor)
      {
        checkReleased();
        this.extEndSignal.removeSignalable(signalable);
      }
    }

    // ==============
    // Task-Template
    // ==============

    @Override
    protected void startImpl()
    {
      // Aktualisiert die Benachrichtigungen über den Web Socket.
      fixWebSocket.addClosedSignalable(this.isTask.asSignalable());
      // Startet die Ausführung der Binärnachricht-Empfangs.
      runImpl();
    }

    /**
     * Removes both registrations before releasing the socket reference taken in the constructor,
     * so no alert reaches a released task.
     */
    @Override
    protected void onReleaseImpl()
    {
      // Entfernt die Benachrichtigungen über den Web Socket.
      fixWebSocket.removeReceiveReadyAlertable(this.isTask.asAlertable());
      fixWebSocket.removeClosedSignalable(this.isTask.asSignalable());
      References.cleanup(fixWebSocket);
    }

    /**
     * Runs on start and again whenever the socket signals readiness or closing; each pass drains
     * all available messages, then either waits for the next alert or enters the end state exactly
     * once.
     */
    protected void runImpl()
    {
      final String trsMethod = "runImpl";

      try
      {
        // Prüft auf Fehler des Web Socket.
        PbOptional<PbException> error = fixWebSocket.getError();
        if (error.isPresent())
        {
          throw PbException.newInstance("Unexpected web socket error.", error.get());
        }
        // Liest solange Nachrichten, bis keine Nachricht mehr vorhanden ist.
        PbOptional<HttpWsMessage> message = fixWebSocket.receive();
        // The buffer grows across all messages, so the limit applies to the sum: with a limit of
        // 65536, two 40000-byte messages fail on the second one at 80000 bytes.
        while (message.isPresent())
        {
          // Holt sich den Nachrichteninhalt.
          HttpWsBinaryMessage binaryMessage = message.get().asBinaryOrThrow();
          // Hängt den Nachrichteninhalt an den internen Puffer an.
          intBuffer.append(binaryMessage.getMessage());
          // Trace-Ausgabe.
          isTrs.setProperty("received", intBuffer.size());
          // Prüft, ob das Maximum an Bytes überschritten wurde.
          if (intBuffer.size() > fixMaxBodySize.intValue())
          {
            throw PbException.newInstanceFmt(
              "Maximum size of streamed data exceeded. Maximum size: %d, Current size: %d",
              fixMaxBodySize.intValue(),
              intBuffer.size());
          }

          // Holt die nächste Nachricht.
          message = fixWebSocket.receive();
        }
        // Aktualisiert den Alertable des Web Socket.
        fixWebSocket.addReceiveReadyAlertable(this.isTask.asAlertable());
        // Prüft auf Verbindungsabbruch.
        if (fixWebSocket.isClosed())
        {
          // Trace-Ausgabe.
          isTrs.appendFmt(getClass(), trsMethod,
            "Binary stream closed. Total size of streamed data: %d", intBuffer.size());
          // Erfolgreiches Lesen.
          extResult = PbExpected.of(intBuffer.build());
        }
        else
        {
          // Endergebnis ist noch nicht erreicht.
          if (extHalt)
          {
            throw PbHaltException.newInstance();
          }
          // Not closed and not halting: keep waiting for the next alert without setting the end
          // signal.
          return;
        }
      }
      catch (PbException e)
      {
        // The stored result carries only a generic message without the cause; the cause is written
        // to the trace instead.
        String message = "Binary stream reception failed.";
        isTrs.appendExceptionNotable(getClass(), trsMethod, message, e);
        extResult = PbExpected.ofException(PbException.newInstance(message));
      }
      // Reached after success or failure; the result is set before the signal, so signalled
      // listeners always find getResult non-null.
      this.extEndSignal.setAsserted();
      haltTask();
    }

    // =====
    // Daten
    // =====

    /** Web Socket; nicht <code>null</code>. */
    private final WebServerWsSocket fixWebSocket;

    /** Max. Anzahl von Bytes in der empfangenen Nachricht; nicht <code>null</code>. */
    private final PbIntUnsigned fixMaxBodySize;

    /** Puffer der Binärdaten; nicht <code>null</code>. */
    private final PbBuffer.Builder intBuffer = PbBuffer.Builder.newInstance();

    /** Ergebnis der Binärnachricht oder die erste Ausnahme; (erst {@link #getResult()} beim Erreichen des
        Endzustandes) nicht <code>null</code>. */
    private PbExpected<PbBuffer> extResult;

    /** Signalerzeuger für die Benachrichtigung bei Abschluss des Empfangs. */
    private final Signal extEndSignal = Signal.newInstance();

  }

  // =============
  // Konstruktion
  // =============

  /**
   * Initialisiert das Objekt.
   * @param imp Imp; nicht <code>null</code>.
   */
  private WebServerWsSocketBufferedReceiver(WebServerWsSocketBufferedReceiver.Imp imp)
  {
    super(SORT, imp);
  }

  // ===================
  // Hilfsmethoden
  // ===================

  private WebServerWsSocketBufferedReceiver.Imp imp()
  {
    return (WebServerWsSocketBufferedReceiver.Imp)this.imp;
  }
}
// Ende class.
