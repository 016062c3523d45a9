/*
 * Wraps a servlet HttpSession with a reference-counted session object that keeps its own attribute
 * map, an optional logged-in user, a timeout in minutes and an expiration timestamp, and notifies
 * registered signalables when the user, the expiration time or the validity changes. The outer
 * class only locks its own monitor, checks that it is not released and forwards each call to the
 * nested Imp, which holds all state under a second monitor. Imp owns a task with a timer that is
 * scheduled for the timeout on creation and rescheduled by refresh. When the task runs, it
 * invalidates the underlying HttpSession at most once, either because invalidate() requested it or
 * because the timer is no longer scheduled, which marks the session as expired.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbTimestamp;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;

import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

// -----------------------------------------------------------------------------------------

public final class WebServerSession
   extends BaseReferenceCountedObject
{
   /**
    * Sort under which instances of the outer class are counted by the reference-counting base; Imp
    * registers a separate sort.
    */
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
                                                                        WebServerSession.class);

   /**
    * Convenience overload without a trace anchor; it passes an empty optional, so the trace stream
    * stays unanchored until completeAnchor is called.
    */
   public static WebServerSession newInstance(HttpSession httpSession,
                                              PbIntPositive timeout,
                                              WebServerSessionPluginFactoryTable pluginFactories)
   {
      return newInstance(httpSession,
                         timeout,
                         pluginFactories,
                         PbOptional.empty());
   }

   public static WebServerSession newInstance(HttpSession httpSession,
                                              PbIntPositive timeout,
                                              WebServerSessionPluginFactoryTable pluginFactories,
                                              TraceAnchorFactory anchorFactory)
   {
      return newInstance(httpSession,
                         timeout,
                         pluginFactories,
                         PbOptional.of(anchorFactory));
   }

   /**
    * All overloads end here; creating the Imp also starts its timer, so the timeout starts
    * counting as soon as this returns.
    */
   public static WebServerSession newInstance(HttpSession httpSession,
                                              PbIntPositive timeout,
                                              WebServerSessionPluginFactoryTable pluginFactories,
                                              PbOptional<TraceAnchorFactory> anchorFactory)
   {
      return new WebServerSession(httpSession,
                                  timeout,
                                  pluginFactories,
                                  anchorFactory);
   }

   /**
    * Holds the entire session state; the outer object only adds a lock and a release check, and
    * releases this Imp from onRelease.
    */
   private final Imp imp;

   private WebServerSession(HttpSession httpSession,
                            PbIntPositive timeout,
                            WebServerSessionPluginFactoryTable pluginFactories,
                            PbOptional<TraceAnchorFactory> anchorFactory)
   {
      super(SORT);
      this.imp = Imp.newInstance(httpSession,
                                 timeout,
                                 pluginFactories,
                                 anchorFactory);
   }

   public void completeAnchor(TraceAnchorFactory anchorFactory)
   {
      // Locks are always taken outer monitor first, then the Imp monitor inside the delegate, the
      // same order in every wrapper below.
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.completeAnchor(anchorFactory);
      }
   }

   public String getId()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.getId();
      }
   }

   @Deprecated
   public HttpSession getHttpSession()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.getHttpSession();
      }
   }

   public boolean isNew()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.isNew();
      }
   }

   /**
    * The class argument is forwarded only for the null check in Imp; see Imp.getData for what it
    * does not check.
    */
   public <T> PbOptional<? extends T> getData(String name,
                                              Class<T> clazz)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.getData(name,
                                 clazz);
      }
   }

   public <T> PbOptional<? extends T> setData(String name,
                                              T value)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.setData(name,
                                 value);
      }
   }

   public <T> PbOptional<? extends T> getAndRemoveData(String name,
                                                       Class<T> clazz)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.getAndRemoveData(name,
                                          clazz);
      }
   }

   public void removeData(String name)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.removeData(name);
      }
   }

   /**
    * The returned optional is retained for the caller, who must release it once done with it.
    */
   public PbOptional<UsrUser> getUser()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.getUser();
      }
   }

   public PbRcOptional<UsrUser> getUser2()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.getUser2();
      }
   }

   public void setUser(PbOptional<UsrUser> user)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.setUser(user);
      }
   }

   public void setUser(PbRcOptional<UsrUser> user)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.setUser(user);
      }
   }

   /**
    * Returns false and changes nothing when a user is already set, so only the first caller wins.
    */
   public boolean trySetUser(UsrUser user)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.trySetUser(user);
      }
   }

   public void addUserUpdatedSignalable(Signalable signalable)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.addUserUpdatedSignalable(signalable);
      }
   }

   public void removeUserUpdatedSignalable(Signalable signalable)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.removeUserUpdatedSignalable(signalable);
      }
   }

   /**
    * Takes no lock itself; the PbOptional overload it calls does the locking and release check.
    */
   public void setUser(UsrUser user)
   {
      this.setUser(PbOptional.of(user));
   }

   public boolean isInvalid()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.isInvalid();
      }
   }

   /**
    * Only requests invalidation; isInvalid stays false until setInvalid asserts the signal.
    */
   public void invalidate()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.invalidate();
      }
   }

   public void addInvalidSignalable(Signalable signalable)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.addInvalidSignalable(signalable);
      }
   }

   public void removeInvalidSignalable(Signalable signalable)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.removeInvalidSignalable(signalable);
      }
   }

   public PbIntPositive getTimeout()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.getTimeout();
      }
   }

   /**
    * Changes only the value used by the next refresh; the timer already running keeps its current
    * expiry.
    */
   public void setTimeout(PbIntPositive timeoutMinutes)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.setTimeout(timeoutMinutes);
      }
   }

   public void refresh()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.refresh();
      }
   }

   public boolean isExpired()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.isExpired();
      }
   }

   public PbTimestamp getExpirationTimestamp()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         return this.imp.getExpirationTimestamp();
      }
   }

   public void addExpirationTimestampUpdatedSignalable(Signalable signalable)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.addExpirationTimestampUpdatedSignalable(signalable);
      }
   }

   public void removeExpirationTimestampUpdatedSignalable(Signalable signalable)
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.removeExpirationTimestampUpdatedSignalable(signalable);
      }
   }

   @Override
   protected void onRelease()
   {
      // Halt must come before cleanup because Imp.halt checks that the Imp is not yet released;
      // halting stops the task, so no timer run touches the Imp while it is being released.
      this.imp.halt();
      References.cleanup(this.imp);
   }

   /**
    * Package-private entry that asserts the invalid signal and stops the timer; there is no public
    * way to assert it.
    */
   void setInvalid()
   {
      synchronized (this.isMonitor) {
         this.checkReleased();
         this.imp.setInvalid();
      }
   }

   // -----------------------------------------------------------------------------------------

   static final class Imp
      extends BaseReferenceCountedObject
   {
      /**
       * Separate sort so Imp instances are counted apart from the wrapping session objects.
       */
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
                                                                           Imp.class);

      /**
       * The constructor only builds state; start() must run once afterwards to attach the closure
       * and arm the timer, and this factory is the only place that does it.
       */
      public static Imp newInstance(HttpSession httpSession,
                                    PbIntPositive timeout,
                                    WebServerSessionPluginFactoryTable pluginFactories,
                                    PbOptional<TraceAnchorFactory> anchorFactory)
      {
         final Imp instance = new Imp(httpSession,
                                      timeout,
                                      pluginFactories,
                                      anchorFactory);
         instance.start();

         return instance;
      }

      /**
       * Trace stream for this session; the constructor tags it with the HttpSession id and
       * onRelease releases it.
       */
      private final TraceStream isTrs = Trace.newStream(WebServerSession.class);

      private final Task isTask;

      private final HttpSession fixSession;

      /**
       * Attribute map kept apart from the HttpSession attributes; it is never cleared, not even on
       * release.
       */
      private final HashMap<String, Object> fixData = new HashMap<String, Object>();

      private final Timer intSessionTimer;

      /**
       * Set by the task the first time it hands out the HttpSession for invalidation, so a later
       * run never invalidates it a second time.
       */
      private boolean intInvalidateExecuted;

      /**
       * Never replaced, unlike the two update signals, so once asserted the session reads as
       * invalid for the rest of its life.
       */
      private final Signal extInvalidSignal;

      /**
       * Request flag set by invalidate(); the task reads it on its next run.
       */
      private boolean extInvalidate;

      /**
       * Set only on the timeout path of the task, never on an explicit invalidation request.
       */
      private boolean extExpired;

      private PbIntPositive extTimeoutMinutes;

      private PbTimestamp extExpirationTimestamp;

      /**
       * Replaced by a fresh signal after each assertion, so signalables registered afterwards wait
       * for the next change; the same pattern applies to the user signal.
       */
      private Signal extExpirationTimestampUpdatedSignal;

      private PbOptional<UsrUser> extUser;

      private Signal extUserUpdatedSignal;

      // -----------------------------------------------------------------------------------------

      private Imp(HttpSession httpSession,
                  PbIntPositive timeout,
                  WebServerSessionPluginFactoryTable pluginFactories,
                  PbOptional<TraceAnchorFactory> anchorFactory)
      {
         super(SORT);
         // Default timestamp until start() replaces it with the first timer expiry.
         this.extExpirationTimestamp      = PbTimestamp.getDefaultInstance();
         this.extExpirationTimestampUpdatedSignal    = Signal.newInstance();
         this.extInvalidSignal            = Signal.newInstance();
         this.extUser                     = PbOptional.empty();
         this.extUserUpdatedSignal        = Signal.newInstance();

         // The task and its timer are created before the argument checks, so they exist even if a
         // null check below throws.
         this.isTask = Task.newInstance(new TaskFunc());
         this.intSessionTimer    = this.isTask.newTimer();

         // --- Argumente pruefen
         PbArguments.checkNotNull(httpSession,
                                  "httpSession");
         PbArguments.checkNotNull(timeout,
                                  "timeout");
         PbArguments.checkNotNull(pluginFactories,
                                  "pluginFactories");
         PbArguments.checkNotNull(anchorFactory,
                                  "anchorFactory");

         // With an anchor the trace stream is completed right away; otherwise completeAnchor can
         // do it later.
         if (anchorFactory.isPresent()) {
            anchorFactory.get().createAndComplete(this.isTrs);
         }

         // --- Initialisieren
         this.fixSession    = httpSession;
         this.extTimeoutMinutes = timeout;
         // Tags every trace entry with the servlet session id, so trace lines of different
         // sessions can be told apart.
         this.isTrs.setProperty("id",
                                httpSession.getId());
      }

      /**
       * The anchor is null-checked before taking the monitor, so a null argument fails without
       * locking.
       */
      public void completeAnchor(TraceAnchorFactory anchorFactory)
      {
         PbArguments.checkNotNull(anchorFactory,
                                  "anchorFactory");

         synchronized (this.isMonitor) {
            this.checkReleased();
            anchorFactory.createAndComplete(this.isTrs);
         }
      }

      // -----------------------------------------------------------------------------------------

      public String getId()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            return this.fixSession.getId();
         }
      }

      public HttpSession getHttpSession()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            return this.fixSession;
         }
      }

      /**
       * An invalidated HttpSession throws IllegalStateException from isNew, which is mapped to
       * false here instead of being passed on.
       */
      public boolean isNew()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            try {
               return this.fixSession.isNew();
            }
            catch (final IllegalStateException e) {
               return false;
            }
         }
      }

      /**
       * clazz is only null-checked and the cast is unchecked, so a stored value of another type is
       * returned as is and a ClassCastException appears only where the caller uses it as T.
       */
      @SuppressWarnings("unchecked")
      public <T> PbOptional<? extends T> getData(String name,
                                                 Class<T> clazz)
      {
         PbArguments.checkNotNull(name,
                                  "name");
         PbArguments.checkNotNull(clazz,
                                  "clazz");

         synchronized (this.isMonitor) {
            this.checkReleased();

            final Object value = this.fixData.get(name);
            final T valueCasted = (T)value;
            // A missing name and a name stored with a null value both yield an empty optional.
            return PbOptional.ofNullable(valueCasted);
         }
      }

      /**
       * Unlike getData, name is not null-checked; the HashMap accepts a null key, and a null value
       * makes later reads return empty.
       */
      @SuppressWarnings("unchecked")
      public <T> PbOptional<? extends T> setData(String name,
                                                 T value)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            final Object oldValue = this.fixData.put(name,
                                                     value);
            final T oldValueCasted = (T)oldValue;
            // Returns the value that was replaced, or empty when the name was new.
            return PbOptional.ofNullable(oldValueCasted);
         }
      }

      /**
       * Same unchecked cast as getData; the entry is removed even if the caller then fails to use
       * it as T.
       */
      @SuppressWarnings("unchecked")
      public <T> PbOptional<? extends T> getAndRemoveData(String name,
                                                          Class<T> clazz)
      {
         PbArguments.checkNotNull(name,
                                  "name");
         PbArguments.checkNotNull(clazz,
                                  "clazz");

         synchronized (this.isMonitor) {
            this.checkReleased();

            final Object value = this.fixData.remove(name);
            final T valueCasted = (T)value;
            return PbOptional.ofNullable(valueCasted);
         }
      }

      public void removeData(String name)
      {
         PbArguments.checkNotNull(name,
                                  "name");

         synchronized (this.isMonitor) {
            this.checkReleased();

            this.fixData.remove(name);
         }
      }

      /**
       * Retains the stored optional so the caller owns its own reference, independent of later
       * setUser calls.
       */
      public PbOptional<UsrUser> getUser()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            return References.retain(this.extUser);
         }
      }

      /**
       * Wraps the current value; the retain and release behaviour is left to PbRcOptional.
       */
      public PbRcOptional<UsrUser> getUser2()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            return PbRcOptional.of(this.extUser);
         }
      }

      public void setUser(PbOptional<UsrUser> user)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            // An equal user is ignored, so setting the same user again neither changes the
            // reference nor fires the signal.
            if (!this.extUser.equals(user)) {
               this.extUser = References.copy(this.extUser,
                                                  user);
               // Assert the old signal first, then replace it; every signalable registered before
               // the change is notified once, and removeUserUpdatedSignalable afterwards only
               // reaches the new signal.
               this.extUserUpdatedSignal.setAsserted();
               this.extUserUpdatedSignal = Signal.newInstance();
            }
         }
      }

      public void setUser(PbRcOptional<UsrUser> user)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            // The optional produced by toOptional is a temporary of this method and is released in
            // the finally block, even if equals or copy throws.
            final PbOptional<UsrUser> userOpt = user.toOptional();
            try {
               if (!this.extUser.equals(userOpt)) {
                  this.extUser = References.copy(this.extUser,
                                                     userOpt);
                  this.extUserUpdatedSignal.setAsserted();
                  this.extUserUpdatedSignal = Signal.newInstance();
               }
            }
            finally {
               References.cleanup(userOpt);
            }
         }
      }

      public boolean trySetUser(UsrUser user)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            // Unlike setUser, no equality check is needed: the user is stored only when none is
            // present, and then the signal always fires.
            if (this.extUser.isPresent()) {
               return false;
            }

            this.extUser = References.copy(this.extUser,
                                               user);
            this.extUserUpdatedSignal.setAsserted();
            this.extUserUpdatedSignal = Signal.newInstance();

            return true;
         }
      }

      public void addUserUpdatedSignalable(Signalable signalable)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            this.extUserUpdatedSignal.addSignalable(signalable);
         }
      }

      public void removeUserUpdatedSignalable(Signalable signalable)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            this.extUserUpdatedSignal.removeSignalable(signalable);
         }
      }

      /**
       * Reads the invalid signal, not the request flag, so it becomes true only after setInvalid.
       */
      public boolean isInvalid()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            return this.extInvalidSignal.isAsserted();
         }
      }

      public void invalidate()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            // A repeated request returns early, so the task is scheduled at most once from here.
            if (this.extInvalidate) {
               return;
            }

            this.extInvalidate = true;
            this.isTask.schedule();
         }
      }

      public void addInvalidSignalable(Signalable signalable)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            this.extInvalidSignal.addSignalable(signalable);
         }
      }

      public void removeInvalidSignalable(Signalable signalable)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            this.extInvalidSignal.removeSignalable(signalable);
         }
      }

      public PbIntPositive getTimeout()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            return this.extTimeoutMinutes;
         }
      }

      public void setTimeout(PbIntPositive timeoutMinutes)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            this.extTimeoutMinutes = timeoutMinutes;
         }
      }

      /**
       * Rearms the timer for the current timeout and publishes the new expiry. For example, with a
       * 30-minute timeout, a refresh at minute 10 moves the expiry to about minute 40; after
       * setTimeout(5), the next refresh at minute 12 moves it to about minute 17.
       */
      public void refresh()
      {
         final String trsMethod = "refresh";

         synchronized (this.isMonitor) {
            this.checkReleased();

            // An unscheduled timer means the timeout has already fired or setInvalid has stopped
            // it; rearming it then would revive a session the task may be invalidating, so the
            // request is only traced.
            if (!this.intSessionTimer.isScheduled()) {
               this.isTrs.appendFmt(this.getClass(),
                                    trsMethod,
                                    "Refreshing session denied. Session already expired. ID: %s",
                                    this.fixSession.getId());
               return;
            }

            this.intSessionTimer.schedule(this.extTimeoutMinutes.intValue(),
                                          TimeUnit.MINUTES);
            // Falls back to the current time when the timer reports no scheduled timestamp, the
            // same fallback start() uses.
            final PbOptional<PbTimestamp> scheduledTimestamp = this.intSessionTimer.getScheduledTimestamp();
            final PbTimestamp newExpirationTimestamp;
            if (scheduledTimestamp.isPresent()) {
               newExpirationTimestamp = scheduledTimestamp.get();
            }
            else {
               newExpirationTimestamp = PbTimestamp.newInstanceNow();
            }

            // The update signal fires only when the expiry actually moved, so two refreshes that
            // land on the same timestamp notify once.
            if (!newExpirationTimestamp.equals(this.extExpirationTimestamp)) {
               this.extExpirationTimestamp = newExpirationTimestamp;
               this.extExpirationTimestampUpdatedSignal.setAsserted();
               this.extExpirationTimestampUpdatedSignal = Signal.newInstance();

               this.isTrs.appendFmt(this.getClass(),
                                    trsMethod,
                                    "Refreshing session. ID: %s, New Timeout: %s",
                                    this.fixSession.getId(),
                                    this.extExpirationTimestamp);
            }
         }
      }

      /**
       * True only after the task detected a timeout; an explicit invalidation leaves it false.
       */
      public boolean isExpired()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            return this.extExpired;
         }
      }

      public PbTimestamp getExpirationTimestamp()
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            return this.extExpirationTimestamp;
         }
      }

      public void addExpirationTimestampUpdatedSignalable(Signalable signalable)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            this.extExpirationTimestampUpdatedSignal.addSignalable(signalable);
         }
      }

      public void removeExpirationTimestampUpdatedSignalable(Signalable signalable)
      {
         synchronized (this.isMonitor) {
            this.checkReleased();

            this.extExpirationTimestampUpdatedSignal.removeSignalable(signalable);
         }
      }

      // -----------------------------------------------------------------------------------------

      public void halt()
      {
         final String trsMethod = "halt";

         synchronized (this.isMonitor) {
            this.checkReleased();

            this.isTask.halt();
            this.isTrs.append(this.getClass(),
                              trsMethod,
                              "Task halt.");
         }
      }

      @Override
      protected void onRelease()
      {
         final String trsMethod = "onRelease";

         synchronized (this.isMonitor) {
            this.isTrs.append(this.getClass(),
                              trsMethod,
                              "Release");

            // Releases the timer, the stored user and the trace stream; the release is logged
            // first because the stream is released last.
            References.cleanup(this.intSessionTimer);
            References.cleanup(this.extUser);
            References.cleanup(this.isTrs);
         }
      }

      // -----------------------------------------------------------------------------------------

      void setInvalid()
      {
         final String trsMethod = "setInvalid";

         synchronized (this.isMonitor) {
            this.checkReleased();

            this.extInvalidSignal.setAsserted();
            this.intSessionTimer.unschedule();

            this.isTrs.appendFmt(this.getClass(),
                                 trsMethod,
                                 "Session invalidated. ID: %s",
                                 this.fixSession.getId());
         }
      }

      // -----------------------------------------------------------------------------------------

      private void start()
      {
         final String trsMethod = "start";

         // The closure is set before the timer is armed, so it is already in place when the task
         // first runs.
         this.isTask.setClosure(this);
         // Arms the first expiry with the timeout given at creation. For example, 30 minutes gives
         // an expiration timestamp about 30 minutes after creation, or the current time if the
         // timer reports none.
         this.intSessionTimer.schedule(this.extTimeoutMinutes.intValue(),
                                       TimeUnit.MINUTES);
         final PbOptional<PbTimestamp> scheduledTimestamp = this.intSessionTimer.getScheduledTimestamp();
         if (scheduledTimestamp.isPresent()) {
            this.extExpirationTimestamp = scheduledTimestamp.get();
         }
         else {
            this.extExpirationTimestamp = PbTimestamp.newInstanceNow();
         }

         this.isTrs.appendFmt(this.getClass(),
                              trsMethod,
                              "Initialize session timeout. ID: %s, New Timeout: %s",
                              this.fixSession.getId(),
                              this.extExpirationTimestamp);
      }

      // -----------------------------------------------------------------------------------------

      private final class TaskFunc
         implements Task.TaskFunction
      {
         /**
          * Runs for an explicit request and for timer activity; only the first qualifying run
          * returns a session to invalidate, and the explicit request is checked before the
          * timeout.
          */
         @Override
         public void run(final Task task)
         {
            final String trsMethod = "run";

            // Stays null unless a decision below is made; only a non-null value is invalidated
            // after the lock is released.
            HttpSession sessionToInvalidate = null;
            synchronized (Imp.this.isMonitor) {
               Imp.this.checkReleased();

               // Nothing happens once the session is marked invalid or has already been handed out
               // for invalidation, which prevents a second HttpSession.invalidate.
               if (!Imp.this.extInvalidSignal.isAsserted() && !Imp.this.intInvalidateExecuted) {
                  // An explicit request wins over a timeout; on this path extExpired stays false.
                  if (Imp.this.extInvalidate) {
                     Imp.this.isTrs.appendFmt(this.getClass(),
                                              trsMethod,
                                              "Session invalidation explicitly requested. ID: %s",
                                              Imp.this.fixSession.getId());
                     sessionToInvalidate = Imp.this.fixSession;
                     Imp.this.intInvalidateExecuted = true;
                  }
                  else if (!Imp.this.intSessionTimer.isScheduled()) {
                     // With no request pending, an unscheduled timer is taken as the timeout
                     // having fired, and only here is the session marked expired.
                     Imp.this.isTrs.appendFmt(this.getClass(),
                                              trsMethod,
                                              "Session timeout detected. Session will be invalidated. ID: %s",
                                              Imp.this.fixSession.getId());
                     Imp.this.extExpired = true;
                     sessionToInvalidate = Imp.this.fixSession;
                     Imp.this.intInvalidateExecuted = true;
                  }
               }
            }

            // HttpSession.invalidate is called without holding isMonitor, so servlet session
            // listeners it may notify can call back into this session without running under this
            // task's lock.
            if (sessionToInvalidate != null) {
               // --- Session ausserhalb des Monitors invalidieren
               sessionToInvalidate.invalidate();
            }
         }
      }
   }

   // -----------------------------------------------------------------------------------------
}
