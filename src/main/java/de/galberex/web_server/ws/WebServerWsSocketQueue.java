package de.galberex.web_server.ws;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

/**
 * Threadsichere Warteschlange für Web Socket.
 * @see PbRcObjectConcurrentQueue
 */
public final class WebServerWsSocketQueue extends ReferenceCountedObjectConcurrentQueue<WebServerWsSocket>
{
  // ===
  // SORT
  // ===

  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerWsSocketQueue.class);

  // ============
  // Konstruktion
  // ============

  /**
   * Erzeugt eine Warteschlange mit der größtmöglichen Maximal-Größe.
   */
  public static WebServerWsSocketQueue newInstance()
  {
    // The maximum value is used as the size limit when none is given.
    return new WebServerWsSocketQueue(PbIntPositive.MAX_VALUE);
  }

  /**
   * Erzeugt eine Warteschlange.
   * @param maxSize Maximal-Größe der Warteschlange; muss angegeben werden.
   */
  public static WebServerWsSocketQueue newInstance(PbIntPositive maxSize)
  {
    return new WebServerWsSocketQueue(maxSize);
  }

  /**
   * Initialisiert die Warteschlange.
   * @param maxSize Maximal-Größe der Warteschlange; muss angegeben werden.
   */
  private WebServerWsSocketQueue(PbIntPositive maxSize)
  {
    super(SORT, maxSize);
  }
}
