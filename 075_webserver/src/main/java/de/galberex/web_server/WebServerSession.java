package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

/**
 * Reference counted wrapper around an HTTP session that adds a timeout timer, a session user and
 * signals. Every public method fails once the object has been released.
 */
public final class WebServerSession extends PbRcBaseObject {
  /**
   * Static Fields.
   */
  public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE, WebServerSession.class);

  /**
   * Creates a new {@link WebServerSession} for a given {@link HttpSession}.
   * 
   * @param httpSession {@link HttpSession}.
   * @param timeout {@link PbIntPositive}.
   * @return {@link WebServerSession}.
   */
  public static WebServerSession newInstance(HttpSession httpSession, PbIntPositive timeout) {
    // Without an anchor factory no trace anchor is completed when the session is created.
    return newInstance(httpSession, timeout, PbOptional.<TraceAnchorFactory>empty());
  }

  /**
   * Creates a new {@link WebServerSession} for a given {@link HttpSession}.
   * 
   * @param httpSession {@link HttpSession}.
   * @param timeout {@link PbIntPositive}.
   * @param anchorFactory {@link TraceAnchorFactory}
   * @return {@link WebServerSession}.
   */
  public static WebServerSession newInstance(HttpSession httpSession, PbIntPositive timeout, TraceAnchorFactory anchorFactory) {
    return newInstance(
        httpSession, timeout, PbOptional.of(anchorFactory));
  }

  /**
   * Creates a new {@link WebServerSession} for a given {@link HttpSession}.
   * 
   * @param httpSession {@link HttpSession}.
   * @param timeout {@link PbIntPositive}.
   * @return {@link WebServerSession}.
   */
  public static WebServerSession newInstance(HttpSession httpSession, PbIntPositive timeout, PbOptional<TraceAnchorFactory> anchorFactory) {
    return new WebServerSession(httpSession, timeout, anchorFactory);
  }

  // Internal data.
  private final Imp imp;

  /**
   * Private Constructor.
   * 
   * @param httpSession {@link HttpSession}.
   * @param timeout {@link PbIntPositive}.
   * @param anchorFactory optional {@link TraceAnchorFactory}.
   */
  private WebServerSession(HttpSession httpSession, PbIntPositive timeout, PbOptional<TraceAnchorFactory> anchorFactory) {
    // The session is armed on creation: the timeout timer is already running once the constructor
    // returns.
    super(SORT);
    this.imp = Imp.newInstance(httpSession, timeout, anchorFactory);
  }

  /**
   * Complete anchor event at session object.<br/>
   * <br/>
   * 
   * <b>Note:</b><br/>
   * When an anchor event timestamp needs to be overwritten after the anchor has
   * been completed {@link TraceAnchorFactory} can be used in order to overwrite
   * the call stack with a new anchor object. With this method session anchors
   * like the user login can be completed from web server context.
   * 
   * @param anchorFactory anchor event factory.
   */
  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.completeAnchor(anchorFactory);
    }
  }

  /**
   * Gets the session identifier.
   * 
   * @return session identifier.
   */
  public String getId() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getId();
    }
  }

  /**
   * Gets the Java {@link HttpSession} object for the web server session.
   * Includes Web Server specific session data such as session
   * attributes.
   * 
   * @return {@link HttpSession}.
   */
  public HttpSession getHttpSession() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getHttpSession();
    }
  }

  /**
   * Gets whether the client has not yet joined the session.
   * 
   * @return session is new.
   */
  public boolean isNew() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.isNew();
    }
  }

  /**
   * Gets the current session user.
   * 
   * @return the current session user.
   */
  public PbOptional<UsrUser> getUser() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getUser();
    }
  }

  /**
   * Sets the current session user.
   * 
   * @param user the new session user.
   */
  public void setUser(PbOptional<UsrUser> user) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.setUser(user);
    }
  }

  /**
   * Tries to set the current session user.
   * 
   * @param user the new session user.
   * @return user could be set.
   */
  public boolean trySetUser(UsrUser user) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.trySetUser(user);
    }
  }

  /**
   * Adds a session user updated signal.
   * 
   * @param signalable user updated signalable.
   */
  public void addUserUpdatedSignalable(PbSignalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.addUserUpdatedSignalable(signalable);
    }
  }

  /**
   * Removes a session user updated signal.
   * 
   * @param signalable user updated signalable.
   */
  public void removeUserUpdatedSignalable(PbSignalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.removeUserUpdatedSignalable(signalable);
    }
  }

  /**
   * Sets the current session user.
   * 
   * @param user the new session user.
   */
  public void setUser(UsrUser user) {
    // Always passes a present optional; the optional overload clears the user with an empty one.
    this.setUser(PbOptional.of(user));
  }

  /**
   * Gets the session invalidation status.
   * 
   * @return {@code true} if session has been explicitly invalidated or {@code
   *         false} otherwise.
   */
  public boolean isInvalid() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.isInvalid();
    }
  }

  /**
   * Invalidates the session.
   */
  public void invalidate() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.invalidate();
    }
  }

  /**
   * Adds an invalid signal.
   * 
   * @param signalable invalid
   */
  public void addInvalidSignalable(PbSignalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.addInvalidSignalable(signalable);
    }
  }

  /**
   * Removes an invalid signal.
   * 
   * @param signalable invalid
   */
  public void removeInvalidSignalable(PbSignalable signalable) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.removeInvalidSignalable(signalable);
    }
  }

  /**
   * Gets the session timeout.
   * 
   * @return session timeout.
   */
  public PbIntPositive getTimeout() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getTimeout();
    }
  }

  /**
   * Sets the new session time out. The new timeout takes place at the next
   * session refresh call.
   * 
   * @param timeout session timeout.
   */
  public void setTimeout(PbIntPositive timeout) {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.setTimeout(timeout);
    }
  }

  /**
   * Refreshes the session life time with the projected session time out.
   */
  public void refresh() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.refresh();
    }
  }

  /**
   * Gets the session expiration state. Which has been set when timeout has been
   * reached and invalidation has been necessary.
   * 
   * @return expiration state.
   */
  public boolean isExpired() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.isExpired();
    }
  }

  /**
   * Gets the expiration date and time.
   * 
   * @return expiration date and time.
   */
  public PbDateTime getExpirationDateTime() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      return this.imp.getExpirationDateTime();
    }
  }

  @Override
  protected void onRelease() {
    // The task is halted before the implementation is released, so no timer run reaches a released
    // object.
    this.imp.halt();
    PbRcReferences.cleanup(this.imp);
  }

  /**
   * Simulates time-out of the HTTP Session by setting the invalidation status.
   */
  void setInvalid() {
    synchronized (this.isMonitor) {
      this.checkReleased();
      this.imp.setInvalid();
    }
  }

  /**
   * Holds the session state behind the outer object's monitor. The task thread works only on this
   * object, and its lifetime is reference counted separately.
   */
  static final class Imp extends PbRcBaseObject {
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

    public static Imp newInstance(HttpSession httpSession, PbIntPositive timeout, PbOptional<TraceAnchorFactory> anchorFactory) {
      Imp instance = new Imp(httpSession, timeout, anchorFactory);
      // Called after construction so that the timer is armed and the task closure is set only once
      // the object is fully initialized.
      instance.start();
      return instance;
    }

    // Trace data.
    private final TraceStream isTrs = Trace.newStream(WebServerSession.class);
    // Immutable data.
    private final Task isTask = Task.newInstance(new TaskFunc());
    private final HttpSession fixSession;
    // Internal data.
    private final Timer intSessionTimer = this.isTask.newTimer();
    private boolean intInvalidateExecuted;
    // External session data.
    private final PbSignal extInvalidSignal = PbSignal.newInstance();
    private boolean extInvalidate;
    private boolean extExpired;
    private PbIntPositive extTimeoutMinutes;
    private PbDateTime extExpirationDateTime = PbDateTime.getDefaultInstance();
    private PbOptional<UsrUser> extUser = PbOptional.empty();
    private PbSignal extUserUpdatedSignal = PbSignal.newInstance();

    /**
     * Creates a new {@link Imp} for a given {@link HttpSession}.
     * 
     * @param httpSession {@link HttpSession}.
     * @param timeout {@link PbIntPositive}.
     */
    private Imp(HttpSession httpSession, PbIntPositive timeout, PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      PbArguments.checkNotNull(httpSession, "httpSession");
      PbArguments.checkNotNull(timeout, "timeout");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      // Complete anchor probe.
      if (anchorFactory.isPresent()) {
        // The anchor is completed before the session ID property is set on the trace stream.
        anchorFactory.get().createAndComplete(this.isTrs);
      }
      // Initialize data.
      this.fixSession = httpSession;
      this.extTimeoutMinutes = timeout;
      this.isTrs.setProperty("id", httpSession.getId());
    }

    /**
     * @see {@link WebServerSession#completeAnchor(TraceAnchorFactory)}
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      synchronized (this.isMonitor) {
        this.checkReleased();
        anchorFactory.createAndComplete(this.isTrs);
      }
    }

    /**
     * @see {@link WebServerSession#getId()}
     */
    public String getId() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixSession.getId();
      }
    }

    /**
     * @see {@link WebServerSession#getHttpSession()}
     */
    public HttpSession getHttpSession() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.fixSession;
      }
    }

    /**
     * @see {@link WebServerSession#isNew()}
     */
    public boolean isNew() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        try {
          // The servlet API throws IllegalStateException for isNew on an invalidated HTTP session,
          // which is mapped to false here.
          return this.fixSession.isNew();
        } catch (IllegalStateException e) {
          // Session already invalidated.
          return false;
        }
      }
    }

    /**
     * @see {@link WebServerSession#getUser()}
     */
    public PbOptional<UsrUser> getUser() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        // The caller gets its own retained reference and must release it when done.
        return PbRcReferences.retain(this.extUser);
      }
    }

    /**
     * @see {@link WebServerSession#setUser(PbOptional)}
     */
    public void setUser(PbOptional<UsrUser> user) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        // Setting an equal value does nothing and wakes no listeners.
        if (!this.extUser.equals(user)) {
          // The copy hands over the reference count from the old user to the new one, which the
          // same cleanup in onRelease relies on.
          this.extUser = PbRcReferences.copy(this.extUser, user);
          // Listeners on the old signal are woken and the signal is swapped for a fresh one, so
          // each registration sees one change only; signalables must be re-added after every
          // update.
          this.extUserUpdatedSignal.setAsserted();
          this.extUserUpdatedSignal = PbSignal.newInstance();
        }
      }
    }

    /**
     * @see {@link WebServerSession#trySetUser(UsrUser)}
     */
    public boolean trySetUser(UsrUser user) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        // Succeeds only while no user is set, so of two concurrent logins only the first one wins
        // and the other gets false.
        if (this.extUser.isPresent()) {
          return false;
        }
        this.extUser = PbRcReferences.copy(this.extUser, user);
        this.extUserUpdatedSignal.setAsserted();
        this.extUserUpdatedSignal = PbSignal.newInstance();
        return true;
      }
    }

    public void addUserUpdatedSignalable(PbSignalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extUserUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeUserUpdatedSignalable(PbSignalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extUserUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * @see {@link WebServerSession#isInvalid()}
     */
    public boolean isInvalid() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.extInvalidSignal.isAsserted();
      }
    }

    /**
     * @see {@link WebServerSession#invalidate()}
     */
    public void invalidate() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        // A request that is already pending is not scheduled again; further calls do nothing.
        if (this.extInvalidate) {
          return; // Invalidation already requested.
        }
        this.extInvalidate = true;
        // The task, not the caller, invalidates the HTTP session, so the container is never called
        // while the session monitor is held.
        this.isTask.schedule();
      }
    }

    /**
     * @see {@link WebServerSession#addInvalidSignalable(PbSignalable)}
     */
    public void addInvalidSignalable(PbSignalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extInvalidSignal.addSignalable(signalable);
      }
    }

    /**
     * @see {@link WebServerSession#removeInvalidSignalable(PbSignalable)}
     */
    public void removeInvalidSignalable(PbSignalable signalable) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extInvalidSignal.removeSignalable(signalable);
      }
    }

    /**
     * @see {@link WebServerSession#getTimeout()}
     */
    public PbIntPositive getTimeout() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.extTimeoutMinutes;
      }
    }

    /**
     * @see {@link WebServerSession#setTimeout(PbIntPositive)}
     */
    public void setTimeout(PbIntPositive timeout) {
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.extTimeoutMinutes = timeout;
      }
    }

    /**
     * @see {@link WebServerSession#refresh()}
     */
    public void refresh() {
      final String trsMethod = "refresh";
      synchronized (this.isMonitor) {
        this.checkReleased();
        // After the timer has fired or been unscheduled by setInvalid, the session is not revived;
        // only a trace entry is written.
        if (!this.intSessionTimer.isScheduled()) {
          this.isTrs.appendFmt(this.getClass(), trsMethod, "Refreshing session denied. Session already expired. ID: %s", this.fixSession.getId());
        } else {
          // Rescheduling restarts the countdown with the current timeout, which is how a
          // setTimeout change takes effect. For example, a timeout of 30 makes the session expire
          // 30 minutes after this call.
          this.intSessionTimer.schedule(this.extTimeoutMinutes.intValue(), TimeUnit.MINUTES);
          // Keep the expiration time in sync with the scheduled timer.
          final PbOptional<PbTimestamp> scheduledTimestamp = this.intSessionTimer.getScheduledTimestamp();
          if (scheduledTimestamp.isPresent()) {
            this.extExpirationDateTime = scheduledTimestamp.get().toDateTime();
          } else {
            this.extExpirationDateTime = PbDateTime.newInstanceNow();
          }
          this.isTrs.appendFmt(this.getClass(), trsMethod, "Refreshing session. ID: %s, New Timeout: %s", this.fixSession.getId(), this.extExpirationDateTime);
        }
      }
    }

    /**
     * @see {@link WebServerSession#isExpired()}
     */
    public boolean isExpired() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.extExpired;
      }
    }

    /**
     * @see {@link WebServerSession#getExpirationDateTime()}
     */
    public PbDateTime getExpirationDateTime() {
      synchronized (this.isMonitor) {
        this.checkReleased();
        return this.extExpirationDateTime;
      }
    }

    /**
     * Halts the session task.
     */
    public void halt() {
      final String trsMethod = "halt";
      synchronized (this.isMonitor) {
        this.checkReleased();
        this.isTask.halt();
        this.isTrs.append(this.getClass(), trsMethod, "Task halt.");
      }
    }

    @Override
    protected void onRelease() {
      final String trsMethod = "onRelease";
      synchronized (this.isMonitor) {
        this.isTrs.append(this.getClass(), trsMethod, "Release");
        PbRcReferences.cleanup(this.intSessionTimer);
        // The user reference counted by setUser and trySetUser is dropped together with the timer
        // and the trace stream.
        PbRcReferences.cleanup(this.extUser);
        PbRcReferences.cleanup(this.isTrs);
      }
    }

    /**
     * Simulates time-out of the HTTP Session by setting the invalidation status.
     */
    void setInvalid() {
      final String trsMethod = "setInvalid";
      synchronized (this.isMonitor) {
        this.checkReleased();
        // Asserting the signal wakes the invalid listeners and blocks any later invalidation by
        // the task; unscheduling the timer keeps a timeout from being reported afterwards.
        this.extInvalidSignal.setAsserted();
        this.intSessionTimer.unschedule();
        this.isTrs.appendFmt(this.getClass(), trsMethod, "Session invalidated. ID: %s", this.fixSession.getId());
      }
    }
    
    private void start() {
      final String trsMethod = "start";
      // The closure is set before the timer is scheduled, so the task holds this object before its
      // first run.
      this.isTask.setClosure(this);
      this.intSessionTimer.schedule(this.extTimeoutMinutes.intValue(), TimeUnit.MINUTES);
      // Keep the expiration time in sync with the scheduled timer.
      final PbOptional<PbTimestamp> scheduledTimestamp = this.intSessionTimer.getScheduledTimestamp();
      if (scheduledTimestamp.isPresent()) {
        this.extExpirationDateTime = scheduledTimestamp.get().toDateTime();
      } else {
        this.extExpirationDateTime = PbDateTime.newInstanceNow();
      }
      this.isTrs.appendFmt(this.getClass(), trsMethod, "Initialize session timeout. ID: %s, New Timeout: %s", this.fixSession.getId(), this.extExpirationDateTime);
    }

    /**
     * Task processing session life time.
     */
    private final class TaskFunc implements Task.TaskFunction {

      @Override
      public void run(Task task) {
        final String trsMethod = "run";
        // Check invalidation.
        HttpSession sessionToInvalidate = null;
        synchronized (Imp.this.isMonitor) {
          Imp.this.checkReleased();
          // Once setInvalid has asserted the invalid signal, the container has already dropped the
          // HTTP session, so neither an explicit request nor a timeout invalidates it again.
          if (!Imp.this.extInvalidSignal.isAsserted()) { // Only invalidate if not already invalidated manually via web server.
            // Guarded so that repeated task runs, from further timer fires or extra schedule
            // calls, hand the HTTP session to invalidate at most once.
            if (!Imp.this.intInvalidateExecuted) { // Only execute once.
              // An explicit request wins over a timeout when both are pending, so extExpired stays
              // false for a session that was invalidated on request.
              if (Imp.this.extInvalidate) {
                // Session invalidation explicitly requested from outside.
                Imp.this.isTrs.appendFmt(this.getClass(), trsMethod, "Session invalidation explicitly requested. ID: %s", Imp.this.fixSession.getId());
                sessionToInvalidate = Imp.this.fixSession;
                Imp.this.intInvalidateExecuted = true;
              } else if (!Imp.this.intSessionTimer.isScheduled()) {
                // Session life time is over.
                Imp.this.isTrs.appendFmt(this.getClass(), trsMethod, "Session timeout detected. Session will be invalidated. ID: %s", Imp.this.fixSession.getId());
                Imp.this.extExpired = true;
                sessionToInvalidate = Imp.this.fixSession;
                Imp.this.intInvalidateExecuted = true;
              }
            }
          }
        }
        if (null != sessionToInvalidate) {
          // Invalidate the HTTP session. Mind the lock order.
          sessionToInvalidate.invalidate();
        }
      }
    }
  }

}
