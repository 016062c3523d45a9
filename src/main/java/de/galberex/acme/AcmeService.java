/*
 * Runs an ACME client as an asynchronous task that keeps one session and a set of account services
 * in step with options from a provider. The public class is a thin wrapper: each method takes the
 * object monitor, rejects calls after release and delegates to the private implementation. Each
 * task run reads the current options, rebuilds the session when the resolved ACME URL changes,
 * publishes a changed session state, and then brings the accounts in line with the configured
 * identifiers. Observers learn of changes through signals that are replaced after each firing. An
 * inner log guard adds the service comment to every account log call.
 */
package de.galberex.acme;

import de.galberex.acme.account.AcmeAccountLogGuard;
import de.galberex.acme.account.AcmeAccountService;
import de.galberex.acme.account.AcmeAccountServiceMap;
import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.account.AcmeAccountServiceOptionsProvider;
import de.galberex.acme.challenge.AcmeChallengePreparationFactory;
import de.galberex.acme.session.AcmeSession;
import de.galberex.acme.session.AcmeSessionDirectoryRefreshState;
import de.galberex.acme.session.AcmeSessionDirectoryRefreshStatus;
import de.galberex.acme.session.AcmeSessionMetaDataOrError;
import de.galberex.acme.session.AcmeSessionOptions;
import de.galberex.acme.session.AcmeSessionRequestsState;
import de.galberex.acme.session.AcmeSessionState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.ValueUnknownException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomainOptionsProvider;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbIdentifier;

import java.util.Iterator;
import java.util.Map;

public final class AcmeService extends AsyncHaltTaskTemplate {
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeService.class);

  /**
   * Builds the implementation first and then wraps it. The finally block releases the reference
   * this method holds on the implementation, whether the wrapper is built or its constructor
   * throws.
   */
  public static AcmeService newInstance(
      AcmeChallengePreparationFactory preparationFactory,
      AcmeServiceOptionsProvider optionsProvider,
      HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
      AcmeServiceLogGuard logGuard,
      TraceAnchorFactory anchorFactory) {
    Imp imp =
        new Imp(
            preparationFactory,
            optionsProvider,
            httpClientDomainProxyOptionsProvider,
            logGuard,
            anchorFactory);
    try {
      return new AcmeService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private AcmeService(Imp imp) {
    super(SORT, imp);
  }

  /**
   * Returns the provider without retaining it, so the caller must not release it.
   * getOptionsProvider returns a retained reference that the caller owns.
   */
  public AcmeServiceOptionsProvider optionsProvider() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().optionsProvider();
    }
  }

  public AcmeServiceOptionsProvider getOptionsProvider() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getOptionsProvider();
    }
  }

  public AcmeSessionState getSessionState() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getSessionState();
    }
  }

  public void addSessionStateUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addSessionStateUpdatedSignalable(signalable);
    }
  }

  public void removeSessionStateUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeSessionStateUpdatedSignalable(signalable);
    }
  }

  public PbOptional<AcmeAccountService> getAccount(PbIdentifier identifier) {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getAccount(identifier);
    }
  }

  public AcmeAccountServiceMap getAccounts() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getAccounts();
    }
  }

  public void addAccountsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addAccountsUpdatedSignalable(signalable);
    }
  }

  public void removeAccountsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeAccountsUpdatedSignalable(signalable);
    }
  }

  private Imp imp() {
    return (Imp) imp;
  }

  /**
   * Holds three groups of fields: ones set once in the constructor, working state changed by the
   * task run, and the values and signals handed out to callers through the wrapper.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Imp.class);

    /**
     * Session state reported before any session state has been read: directory refresh idle, its
     * metadata an unknown-value error, and an empty requests state.
     */
    private static final AcmeSessionState SESSION_STATE_DEFAULT =
        AcmeSessionState.Builder.newInstance(
                AcmeSessionDirectoryRefreshState.Builder.newInstance(
                        AcmeSessionDirectoryRefreshStatus.IDLE,
                        AcmeSessionMetaDataOrError.ofError(ValueUnknownException.newInstance()))
                    .build(),
                AcmeSessionRequestsState.Builder.newInstance().build())
            .build();

    private final AcmeChallengePreparationFactory fixPreparationFactory;
    private final AcmeServiceOptionsProvider fixOptionsProvider;
    private final HttpClientDomainOptionsProvider fixHttpClientDomainOptionsProvider;
    private final AccountLogGuard fixAccountLogGuard;

    private AcmeServiceOptions intOptions;
    private boolean intSessionUpdated;
    private PbOptional<Iri> intAcmeUrl;
    private AcmeSession intSession;
    /**
     * Live map of account services by identifier. getAccount reads it directly, while getAccounts
     * hands out built snapshots cached in extAccounts.
     */
    private final AcmeAccountServiceMap.Builder intAccounts = AcmeAccountServiceMap.Builder.newInstance();

    private AcmeSessionState extSessionState = SESSION_STATE_DEFAULT;
    /**
     * Replaced by a fresh signal after each assertion, so a signalable added here hears about one
     * update only and must be added again to hear the next.
     */
    private Signal extSessionStateUpdatedSignal = Signal.newInstance();

    /**
     * Cached snapshot of intAccounts. It is null until first requested and reset to null whenever
     * the accounts change.
     */
    private AcmeAccountServiceMap extAccounts;
    private Signal extAccountsUpdatedSignal = Signal.newInstance();

    /**
     * Retains the options provider and completes its anchor before the HTTP client domain options
     * provider is built from it. The account log guard starts with the comment of the options
     * current at this moment, and its own check rejects a null comment.
     */
    protected Imp(
        AcmeChallengePreparationFactory preparationFactory,
        AcmeServiceOptionsProvider optionsProvider,
        HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
        AcmeServiceLogGuard logGuard,
        TraceAnchorFactory anchorFactory) {
      super(SORT, AcmeService.class, anchorFactory);
      PbArguments.checkNotNull(preparationFactory, "preparationFactory");
      PbArguments.checkNotNull(optionsProvider, "optionsProvider");
      PbArguments.checkNotNull(logGuard, "logGuard");
      fixPreparationFactory = preparationFactory;
      fixOptionsProvider = References.retain(optionsProvider);
      fixOptionsProvider.completeAnchor(isTrs.parentAnchorFactory());
      fixHttpClientDomainOptionsProvider = AcmeHttpClientDomainOptionsDefaultProvider.newInstance(
          fixOptionsProvider,
          httpClientDomainProxyOptionsProvider,
          isTrs.parentAnchorFactory());
      fixAccountLogGuard = new AccountLogGuard(logGuard, fixOptionsProvider.getValue().getComment());
    }

    public AcmeServiceOptionsProvider optionsProvider() {
      synchronized (isMonitor) {
        checkReleased();
        return fixOptionsProvider;
      }
    }

    /**
     * Retains the provider before returning it, so each call gives the caller one reference to
     * release.
     */
    public AcmeServiceOptionsProvider getOptionsProvider() {
      synchronized (isMonitor) {
        checkReleased();
        return References.retain(fixOptionsProvider);
      }
    }

    public AcmeSessionState getSessionState() {
      synchronized (isMonitor) {
        checkReleased();
        return extSessionState;
      }
    }

    public void addSessionStateUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extSessionStateUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeSessionStateUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extSessionStateUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * Reads the live map, so the result reflects the last completed account update rather than the
     * cached snapshot.
     */
    public PbOptional<AcmeAccountService> getAccount(PbIdentifier identifier) {
      synchronized (isMonitor) {
        checkReleased();
        return intAccounts.get(identifier);
      }
    }

    public AcmeAccountServiceMap getAccounts() {
      synchronized (isMonitor) {
        checkReleased();
        // Builds the snapshot only on the first request after a change. Later calls reuse it and
        // only add a reference for the caller.
        if (extAccounts == null) {
          extAccounts = intAccounts.build();
        }
        return References.retain(extAccounts);
      }
    }

    public void addAccountsUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extAccountsUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeAccountsUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extAccountsUpdatedSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void startImpl() {
      // Only schedules a run; all session and account work happens in runImpl.
      isTask.schedule();
    }

    @Override
    protected final void runImpl() {
      // Once halting is requested, the run halts the task and skips all the updating below.
      if (extHalt) {
        haltTask();
        return;
      }
      // Registration is repeated on each run so that any options change schedules another run.
      fixOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
      intOptions = fixOptionsProvider.getValue();
      fixAccountLogGuard.setComment(intOptions.getComment());
      // Cleared before processSessionUpdate, which sets it when it creates, replaces or drops the
      // session. processAccountsUpdate reads it in the same run, so the three calls must stay in
      // this order.
      intSessionUpdated = false;
      processSessionUpdate();
      processSessionStateUpdate();
      processAccountsUpdate();
    }

    /**
     * intSession and extAccounts may be null at release, so only they use the nullable cleanup.
     */
    @Override
    protected final void onReleaseImpl() {
      References.cleanup(fixOptionsProvider);
      References.cleanup(fixHttpClientDomainOptionsProvider);
      References.cleanup(fixAccountLogGuard);
      References.cleanupNullable(intSession);
      References.cleanup(intAccounts);
      References.cleanupNullable(extAccounts);
    }

    private void processSessionUpdate() {
      // An absent configured URL falls back to the default derived from the options' defaults,
      // which may itself be absent.
      PbOptional<Iri> acmeUrl =
          intOptions.getAcmeUrl().orDefault(AcmeServiceOptions.getAcmeUrlDefault(intOptions.getDefaults()));
      // intAcmeUrl is null before the first run, so the first run always enters this branch.
      // Afterwards only a change of the resolved URL recreates or drops the session; a change of
      // the session options alone keeps the existing session.
      if (intAcmeUrl == null || !intAcmeUrl.equals(acmeUrl)) {
        intAcmeUrl = acmeUrl;
        if (intAcmeUrl.isPresent()) {
          AcmeSessionOptions options =
              intOptions.getSession().orDefault(AcmeServiceOptions.getSessionDefault(intOptions.getDefaults()));
          if (intSession == null) {
            intSession =
                AcmeSession.newInstance(
                    intAcmeUrl.get(),
                    options,
                    fixHttpClientDomainOptionsProvider,
                    isTrs.parentAnchorFactory());
            intSessionUpdated = true;
          } else {
            // Unregisters from the old session before replacing it, so the old session's later
            // state changes no longer schedule this task.
            intSession.removeStateUpdatedSignalable(isTask.asSignalable());
            intSession =
                References.setNullable(
                    intSession,
                    AcmeSession.newInstance(
                        intAcmeUrl.get(),
                        options,
                        fixHttpClientDomainOptionsProvider,
                        isTrs.parentAnchorFactory()));
            intSessionUpdated = true;
          }
        } else if (intSession != null) {
          // With no URL the session is dropped, and the published session state keeps its last
          // value.
          intSession.removeStateUpdatedSignalable(isTask.asSignalable());
          intSession = References.unsetNullable(intSession);
          intSessionUpdated = true;
        }
      }
    }

    private void processSessionStateUpdate() {
      if (intSession != null) {
        // Added on every run so the session's state changes schedule another run.
        intSession.addStateUpdatedSignalable(isTask.asSignalable());
        AcmeSessionState newSessionState = intSession.getState();
        // Publishes only on inequality. With no session this block is skipped, so extSessionState
        // keeps its last value or the default.
        if (!newSessionState.equals(extSessionState)) {
          extSessionState = newSessionState;
          // Asserts the signal that current observers registered on, then swaps in a fresh one for
          // later registrations.
          extSessionStateUpdatedSignal.setAsserted();
          extSessionStateUpdatedSignal = Signal.newInstance();
          isTrs.setProperty("sessionState", extSessionState);
        }
      }
    }

    private void processAccountsUpdate() {
      String trsMethod = "processAccountsUpdate";
      // Has State changed?
      boolean accountsUpdated = false;
      // Remove deleted Accounts.
      if (intSessionUpdated) {
        // A new or dropped session invalidates every account, because each was created against the
        // previous session. All are removed and logged, even ones that are still configured.
        if (!intAccounts.isEmpty()) {
          for (PbIdentifier identifier: intAccounts.keySet()) {
            isTrs.appendFmt(getClass(), trsMethod, "Account removed: %s", identifier);
          }
          intAccounts.clear();
          accountsUpdated = true;
        }
      } else {
        // With the session unchanged, only accounts whose identifier is no longer in the options
        // are removed. An account whose options changed under the same identifier is kept as it
        // is.
        Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, AcmeAccountService>> it =
            intAccounts.entrySet().iterator();
        while (it.hasNext()) {
          PbRcBaseObjectMap.Entry<PbIdentifier, AcmeAccountService> entry = it.next();
          PbIdentifier identifier = entry.getKey();
          if (intOptions.getAccounts().containsKey(identifier)) {
            continue;
          }
          it.remove();
          accountsUpdated = true;
          isTrs.appendFmt(getClass(), trsMethod, "Account removed: %s", identifier);
        }
      }
      // Create new Accounts.
      if (intSession != null) {
        // Runs only while a session exists. With the map holding {a, c} and {a, b} configured, c
        // was removed above and only b is created here.
        for (Map.Entry<PbIdentifier, AcmeAccountServiceOptions> entry : intOptions.getAccounts().entrySet()) {
          PbIdentifier identifier = entry.getKey();
          if (intAccounts.containsKey(identifier)) {
            continue;
          }
          AcmeAccountServiceOptions accountOptions = entry.getValue();
          AcmeAccountServiceOptionsProvider accountServiceOptionsProvider =
              fixOptionsProvider.newAccountProvider(accountOptions);
          // The finally blocks release this method's own references to the provider and the
          // service once the map has taken the service, and also when creation or insertion
          // throws.
          try {
            AcmeAccountService accountService =
                AcmeAccountService.newInstance(
                    intSession,
                    fixPreparationFactory,
                    accountServiceOptionsProvider,
                    fixAccountLogGuard,
                    isTrs.parentAnchorFactory());
            try {
              intAccounts.put(identifier, accountService);
              accountsUpdated = true;
            } finally {
              References.cleanup(accountService);
            }
          } finally {
            References.cleanup(accountServiceOptionsProvider);
          }
          isTrs.appendFmt(getClass(), trsMethod, "Account added: %s", identifier);
        }
      }
      // Accounts updated?
      if (accountsUpdated) {
        // Drops the cached snapshot so the next getAccounts builds a fresh one with the new
        // contents.
        extAccounts = References.unsetNullable(extAccounts);
        // Fires the signal current observers hold, then replaces it so each registration hears one
        // update.
        extAccountsUpdatedSignal.setAsserted();
        extAccountsUpdatedSignal = Signal.newInstance();
      }
    }

    /**
     * Account-facing log guard that forwards to the service log guard. It passes the service
     * comment first and the account's own comment as the account comment.
     */
    private static final class AccountLogGuard extends BaseReferenceCountedObject implements
        AcmeAccountLogGuard {
      public static final ReferenceCountedObjectSort SORT =
          ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AccountLogGuard.class);

      private final AcmeServiceLogGuard fixDelegate;

      /**
       * Updated at the start of each task run from the current options, so log calls use the
       * latest service comment.
       */
      private String extComment;

      public AccountLogGuard(AcmeServiceLogGuard delegate, String comment) {
        super(SORT);
        PbArguments.checkNotNull(delegate, "delegate");
        PbArguments.checkNotNull(comment, "comment");
        // Retained here and released in onRelease.
        fixDelegate = References.retain(delegate);
        extComment = comment;
      }

      public String getComment() {
        synchronized (isMonitor) {
          checkReleased();
          return extComment;
        }
      }

      public void setComment(String comment) {
        synchronized (isMonitor) {
          checkReleased();
          extComment = comment;
        }
      }

      @Override
      public PbFutureResult<PbVoid, PbException> logOrderingStarted(
          String comment, String orderComment, PbIdentifier orderIdentifier) {
        synchronized (isMonitor) {
          checkReleased();
          return fixDelegate.logOrderingStarted(
              extComment,
              comment,
              orderComment,
              orderIdentifier);
        }
      }

      @Override
      public PbFutureResult<PbVoid, PbException> logOrderingSucceeded(
          String comment, String orderComment, PbIdentifier orderIdentifier) {
        synchronized (isMonitor) {
          checkReleased();
          return fixDelegate.logOrderingSucceeded(
              extComment,
              comment,
              orderComment,
              orderIdentifier);
        }
      }

      @Override
      public PbFutureResult<PbVoid, PbException> logOrderingFailed(
          String comment, String orderComment, PbIdentifier orderIdentifier, PbException error) {
        synchronized (isMonitor) {
          checkReleased();
          return fixDelegate.logOrderingFailed(
              extComment,
              comment,
              orderComment,
              orderIdentifier,
              error);
        }
      }

      @Override
      protected void onRelease() {
        References.cleanup(fixDelegate);
      }
    }
  }
}
