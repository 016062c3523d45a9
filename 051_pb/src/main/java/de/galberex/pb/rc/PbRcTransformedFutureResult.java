/*
 * Wraps a reference-counted future result and maps its outcome through a Transformation. The first
 * successful get converts the delegate's result and caches it, and a checked failure is converted
 * once and cached as the exception to rethrow. Waits, end queries and signalable registration go
 * straight to the delegate, so the wrapper ends when the delegate does. The wrapper holds its own
 * reference to the delegate from construction until release.
 */
package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModule;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbStore;

public final class PbRcTransformedFutureResult<
    RIN extends PbRcObject,
    ROUT extends PbRcObject,
    EIN extends Exception,
    EOUT extends Exception>
    extends PbRcBaseObject implements PbRcFutureResult<ROUT, EOUT> {

  public interface Transformation<
      RIN extends PbRcObject,
      ROUT extends PbRcObject,
      EIN extends Exception,
      EOUT extends Exception> {
    /**
     * Receives a reference that get releases after this returns; the returned value becomes the
     * cached result owned by this wrapper.
     */
    ROUT transform(RIN input) throws EOUT;

    /**
     * Returns, not throws, the converted exception; get stores and then throws it.
     */
    EOUT transform(EIN input);
  }

  public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
      PbModule.INSTANCE, PbRcTransformedFutureResult.class);

  public static <
      RIN extends PbRcObject,
      ROUT extends PbRcObject,
      EIN extends Exception,
      EOUT extends Exception>
      PbRcTransformedFutureResult<RIN, ROUT, EIN, EOUT> newInstance(
          PbRcFutureResult<RIN, EIN> delegate,
          PbRcTransformedFutureResult.Transformation<RIN, ROUT, EIN, EOUT> transformation) {
    return new PbRcTransformedFutureResult<>(delegate, transformation);
  }

  private final PbRcFutureResult<RIN, EIN> delegate;
  private final PbRcTransformedFutureResult.Transformation<RIN, ROUT, EIN, EOUT> transformation;
  private final Object monitor = new Object();

  /**
   * At most one of these is ever set, and once either is set, get stops consulting the delegate.
   */
  private EOUT exceptionOut;
  private ROUT resultOut;

  private PbRcTransformedFutureResult(
      PbRcFutureResult<RIN, EIN> delegate,
      Transformation<RIN, ROUT, EIN, EOUT> transformation) {
    super(SORT);

    PbArguments.checkNotNull(delegate, "delegate");
    PbArguments.checkNotNull(transformation, "transformation");

    this.delegate = PbRcReferences.retain(delegate);
    this.transformation = transformation;
  }

  @Override
  public ROUT get()
      throws EOUT {
    // The cached fields are only read or written while monitor is held.
    synchronized (isMonitor) {
      checkReleased();

      synchronized (monitor) {
        if (resultOut != null) {
          return PbRcReferences.retain(resultOut);
        }

        if (exceptionOut != null) {
          throw exceptionOut;
        }

        RIN resultIn;
        try {
          resultIn = delegate.get();
        } catch (Exception e) {
          // Unchecked exceptions pass through unconverted and uncached, so a later get calls the
          // delegate again.
          if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
          }
          @SuppressWarnings("unchecked")
          EIN exceptionIn = (EIN) e;
          exceptionOut = transformation.transform(exceptionIn);
          throw exceptionOut;
        }
        try {
          // If this throws, resultOut stays null and nothing is cached, so the next get retries
          // the delegate.
          resultOut = transformation.transform(resultIn);
        } finally {
          // Runs whether or not the transformation succeeds, releasing the reference delegate.get
          // handed over.
          PbRcReferences.cleanup(resultIn);
        }

        // Each caller gets its own retained reference; two gets leave the cached result with the
        // cache's reference plus one held by each caller.
        return PbRcReferences.retain(resultOut);
      }
    }
  }

  @Override
  public boolean isEnd() {
    synchronized (isMonitor) {
      checkReleased();

      return delegate.isEnd();
    }
  }

  @Override
  public void endWait()
      throws InterruptedException {
    synchronized (isMonitor) {
      checkReleased();

      delegate.endWait();
    }
  }

  @Override
  public void endWait(final PbSignal abortSignal)
      throws InterruptedException {
    synchronized (isMonitor) {
      checkReleased();

      delegate.endWait(abortSignal);
    }
  }

  @Override
  public void addEndSignalable(final PbSignalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      delegate.addEndSignalable(signalable);
    }
  }

  @Override
  public void removeEndSignalable(final PbSignalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      delegate.removeEndSignalable(signalable);
    }
  }

  @Override
  public PbStore store() {
    synchronized (isMonitor) {
      checkReleased();

      PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
      storeBuilder.setStore("delegate", delegate.store());
      // Records only the transformation's class name.
      storeBuilder.setValue("transformation", transformation.getClass().getName());
      return storeBuilder.build();
    }
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected void onRelease() {
    // Releases the delegate reference taken in the constructor and the cached result; a cached
    // exception needs no release.
    synchronized (monitor) {
      PbRcReferences.cleanup(delegate);
      if (resultOut != null) {
        PbRcReferences.cleanup(resultOut);
      }
    }
  }
}
