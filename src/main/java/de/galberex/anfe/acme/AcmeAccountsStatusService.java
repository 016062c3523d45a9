/*
 * Builds a snapshot table of every ACME account's status, including its orders and their
 * authorization and challenge errors, and tells listeners when that table changes. The public
 * class takes the shared monitor, checks release and then hands each call to the private Imp. Imp
 * runs as an asynchronous task: startImpl schedules the first run, and each run registers the
 * task's signalable with the ACME service and with every account and order it reads, so their
 * updates can schedule it again. A run rebuilds each account's entry into an internal builder and
 * compares it with the previous entry. Only when something differs does it publish a new immutable
 * table, assert the current signal and replace that signal with a fresh one.
 */
package de.galberex.anfe.acme;

import de.galberex.acme.AcmeService;
import de.galberex.acme.account.AcmeAccountService;
import de.galberex.acme.account.AcmeAccountServiceAccountCreationStatusOrError;
import de.galberex.acme.account.AcmeAccountServiceAccountRefreshState;
import de.galberex.acme.account.AcmeAccountServiceMap;
import de.galberex.acme.account.AcmeAccountServiceRemoteState;
import de.galberex.acme.account.AcmeAccountServiceState;
import de.galberex.acme.authorization.AcmeAuthorizationService;
import de.galberex.acme.authorization.AcmeAuthorizationServiceMap;
import de.galberex.acme.authorization.AcmeAuthorizationServiceState;
import de.galberex.acme.challenge.AcmeChallengeService;
import de.galberex.acme.challenge.AcmeChallengeServiceMap;
import de.galberex.acme.challenge.AcmeChallengeServiceRemoteState;
import de.galberex.acme.challenge.AcmeChallengeServiceState;
import de.galberex.acme.order.AcmeOrderRemoteStateInvalidException;
import de.galberex.acme.order.AcmeOrderService;
import de.galberex.acme.order.AcmeOrderServiceLifecycleState;
import de.galberex.acme.order.AcmeOrderServiceMap;
import de.galberex.acme.order.AcmeOrderServiceOrderCreationState;
import de.galberex.acme.order.AcmeOrderServiceOrderRefreshState;
import de.galberex.acme.order.AcmeOrderServiceState;
import de.galberex.acme.protocol.AcmeMainProblemDetails;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.acme.status.account.AcmeAccountServiceRpcState;
import de.galberex.anfe.acme.status.account.AcmeAccountServiceRpcStatus;
import de.galberex.anfe.acme.status.account.AcmeAccountServiceRpcStatusTable;
import de.galberex.anfe.acme.status.order.AcmeOrderServiceRpcState;
import de.galberex.anfe.acme.status.order.AcmeOrderServiceRpcStatus;
import de.galberex.anfe.acme.status.order.AcmeOrderServiceRpcStatusTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbException;
import de.galberex.base.ValueUnknownException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbIdentifier;

public class AcmeAccountsStatusService extends AsyncHaltTaskTemplate
{
  // **** Sort ****
  
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
      AcmeAccountsStatusService.class);
  
  // **** Constructor ****
  
  public static AcmeAccountsStatusService newInstance(AcmeService acmeService, TraceAnchorFactory anchorFactory)
  {
    // The local reference to imp is released in the finally on success and on failure alike, so
    // the new wrapper has to hold its own reference to stay usable.
    Imp imp = new Imp(acmeService, anchorFactory);
    try
    {
      return new AcmeAccountsStatusService(imp);
    }
    finally
    {
      References.cleanup(imp);
    }
  }
  
  // **** Functions ****
  
  public AcmeAccountServiceRpcStatusTable getAccountsStatus()
  {
    // Every public entry point follows the same pattern: lock the shared monitor, check release,
    // then delegate to Imp.
    synchronized (isMonitor)
    {
      checkReleased();
      return imp().getAccountsStatus();
    }
  }

  // **** Listeners ****
  
  public void addAccountsStatusUpdatedSignalable(Signalable signalable)
  {
    // The null check runs before the monitor is taken, so a bad argument is rejected without
    // locking.
    PbArguments.checkNotNull(signalable, "signalable");
    
    synchronized (isMonitor)
    {
      checkReleased();
      imp().addAccountsStatusUpdatedSignalable(signalable);
    }
  }

  public void removeAccountsStatusUpdatedSignalable(Signalable signalable)
  {
    PbArguments.checkNotNull(signalable, "signalable");
    
    synchronized (isMonitor)
    {
      checkReleased();
      imp().removeAccountsStatusUpdatedSignalable(signalable);
    }
  }
  
  // **** Protected ****

  protected AcmeAccountsStatusService(Imp imp)
  {
    super(SORT, imp);
  }

  // **** Private ****
  
  private Imp imp()
  {
    // The base class keeps imp in its own untyped field; the only constructor takes an Imp, so
    // this cast matches what was stored.
    return (Imp) imp;
  }

  // **** Imp ****

  private static class Imp extends AsyncHaltTaskTemplate.Imp
  {
    // **** Sort ****
    
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE, Imp.class);

    // **** Fix ****

    private final AcmeService fixAcmeService;

    // **** Int ****

    private AcmeAccountServiceRpcStatusTable.Builder intAccountsStatus = AcmeAccountServiceRpcStatusTable.Builder.newInstance();

    // **** Ext ****

    private AcmeAccountServiceRpcStatusTable extAccountsStatus = AcmeAccountServiceRpcStatusTable.getEmptyInstance();
    /**
     * Replaced by a new Signal after every assertion, so a signalable added here hears of at most
     * one update and must be added again to hear of later ones.
     */
    private Signal                                    extAccountsStatusUpdatedSignal  = Signal.newInstance();

    // **** Constructor ****

    protected Imp(AcmeService acmeService, TraceAnchorFactory anchorFactory)
    {
      super(SORT, AcmeAccountsStatusService.class, anchorFactory);

      PbArguments.checkNotNull(acmeService, "acmeService");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      // The retained reference is the one released in onReleaseImpl.
      fixAcmeService = References.retain(acmeService);

      // The trace anchor is completed first so that its parent anchor factory exists when it is
      // passed on to the ACME service.
      anchorFactory.createAndComplete(isTrs);
      fixAcmeService.completeAnchor(isTrs.parentAnchorFactory());
    }

    // **** Functions ****

    public AcmeAccountServiceRpcStatusTable getAccountsStatus()
    {
      // Returns the last published immutable table, which is the empty instance until the first
      // run finds a change.
      synchronized (isMonitor)
      {
        checkReleased();
        return extAccountsStatus;
      }
    }

    // **** Listeners ****
    
    public void addAccountsStatusUpdatedSignalable(Signalable signalable)
    {
      PbArguments.checkNotNull(signalable, "signalable");
      
      synchronized (isMonitor)
      {
        checkReleased();
        extAccountsStatusUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeAccountsStatusUpdatedSignalable(Signalable signalable)
    {
      PbArguments.checkNotNull(signalable, "signalable");
      
      synchronized (isMonitor)
      {
        checkReleased();
        extAccountsStatusUpdatedSignal.removeSignalable(signalable);
      }
    }

    // **** Internal ****

    // Starting
    @Override
    protected void startImpl()
    {
      // Scheduling on start makes the first run build the table without waiting for any update
      // signal.
      isTask.schedule();
    }
    
    // Task
    @Override
    protected final void runImpl()
    {
      // A halt request is checked before any work, so a halting task stops without building
      // another snapshot.
      if (extHalt)
      {
        haltTask();
        return;
      }
      
      updateAccountsStatus();
    }
    
    // Releasing
    @Override
    protected final void onReleaseImpl()
    {
      // Only the registration with the ACME service is removed here, and that happens before the
      // service reference is dropped.
      fixAcmeService.removeAccountsUpdatedSignalable(isTask.asSignalable());
      
      References.cleanup(fixAcmeService);
    }

    // Actions
    private void updateAccountsStatus()
    {
      final String trsMethod = "updateAccountsStatus";
      
      synchronized (isMonitor)
      {
        checkReleased();
        
        // Registration repeats on every run, so the task keeps listening for the account set to
        // change.
        fixAcmeService.addAccountsUpdatedSignalable(isTask.asSignalable());
        
        boolean updated = false;
        
        // The account map is released in the outermost finally, after every account, order,
        // authorization and challenge read from it has been released.
        AcmeAccountServiceMap accountServices = fixAcmeService.getAccounts();
        try
        {
          // Remove obsolete
          for (PbIdentifier intAccountIdentifier : intAccountsStatus.keys())
          {
            if (!accountServices.containsKey(intAccountIdentifier))
            {
              intAccountsStatus.remove(intAccountIdentifier);
              updated = true;
            }
          }
          
          for (PbIdentifier accountIdentifier : accountServices.keySet())
          {
            // Each lookup result is released in its own finally, whether or not the account is
            // present.
            PbOptional<AcmeAccountService> accountService = accountServices.get(accountIdentifier);
            try
            {
              if (accountService.isPresent())
              {
                // Listening on the account means a change to its state or to its orders schedules
                // another run.
                accountService.get().addStateUpdatedSignalable(isTask.asSignalable());
                
                AcmeAccountServiceRpcStatus.Builder accountStatusBuilder
                  = AcmeAccountServiceRpcStatus.Builder.newInstance(accountIdentifier);
                
                AcmeAccountServiceState accountState = accountService.get().getState();

                // If account creation has no status, the message from its error is recorded as the
                // creation error.
                AcmeAccountServiceAccountCreationStatusOrError creationState = accountState.getAccountCreation().getStatus();
                if (!creationState.isPresent())
                {
                  accountStatusBuilder.setCreationError(creationState.getError().getMessage());
                }
                AcmeAccountServiceAccountRefreshState refreshState = accountState.getAccountRefresh();
                if (!refreshState.getRemoteState().isPresent())
                {
                  accountStatusBuilder.setRefreshError(refreshState.getRemoteState().getError().getMessage());
                }
                else
                {
                  // Only VALID, DEACTIVATED and REVOKED map to an RPC state; any other status
                  // leaves the state unset.
                  switch (refreshState.getRemoteState().get().getStatus())
                  {
                    case VALID:
                    {
                      accountStatusBuilder.setState(AcmeAccountServiceRpcState.VALID);
                      break;
                    }
                    case DEACTIVATED:
                    {
                      accountStatusBuilder.setState(AcmeAccountServiceRpcState.DEACTIVATED);
                      break;
                    }
                    case REVOKED:
                    {
                      accountStatusBuilder.setState(AcmeAccountServiceRpcState.REVOKED);
                      break;
                    }
                  }
                }
                
                AcmeOrderServiceRpcStatusTable.Builder orderStatusTableBuilder
                  = AcmeOrderServiceRpcStatusTable.Builder.newInstance();

                AcmeOrderServiceMap orderServices = accountService.get().getOrders();
                try
                {
                  // An order whose lookup comes back absent gets no row, because the row is only
                  // added inside the isPresent branch.
                  for (PbIdentifier orderIdentifier : orderServices.keySet())
                  {
                    AcmeOrderServiceRpcStatus.Builder orderStatusBuilder
                      = AcmeOrderServiceRpcStatus.Builder.newInstance(orderIdentifier);

                    PbOptional<AcmeOrderService> orderService = orderServices.get(orderIdentifier);
                    try
                    {
                      if (orderService.isPresent())
                      {
                        orderService.get().addStateUpdatedSignalable(isTask.asSignalable());

                        AcmeOrderServiceState orderState = orderService.get().getState();

                        AcmeOrderServiceOrderCreationState orderCreationState = orderState.getOrderCreation();
                        // A ValueUnknownException means the creation status is not yet known, so
                        // no error is recorded; the renewal date is only set once creation has a
                        // status.
                        if (!orderCreationState.getStatus().isPresent())
                        {
                          PbException exception = orderCreationState.getStatus().getError();
                          if (!(exception instanceof ValueUnknownException))
                          {
                            orderStatusBuilder.setCreationError(exception.getMessage());
                          }
                        }
                        else
                        {
                          orderStatusBuilder.setRenewalDateTime(orderCreationState.getRenewalDateTime());
                        }

                        AcmeOrderServiceOrderRefreshState orderRefreshState = orderState.getOrderRefresh();
                        if (!orderRefreshState.getRemoteState().isPresent())
                        {
                          PbException exception = orderRefreshState.getRemoteState().getError();
                          if (!(exception instanceof ValueUnknownException))
                          {
                            orderStatusBuilder.setRefreshError(exception.getMessage());
                          }
                        }

                        AcmeOrderServiceLifecycleState orderLifecycleState = orderState.getLifecycle();

                        // If the lifecycle fails with AcmeOrderRemoteStateInvalidException, the
                        // state is INVALID; other errors, except unknown values, go into the
                        // lifecycle error.
                        if (!orderLifecycleState.getStatus().isPresent())
                        {
                          PbException exception = orderLifecycleState.getStatus().getError();
                          if (exception instanceof AcmeOrderRemoteStateInvalidException)
                          {
                            orderStatusBuilder.setState(AcmeOrderServiceRpcState.INVALID);
                          }
                          else if (!(exception instanceof ValueUnknownException))
                          {
                            orderStatusBuilder.setLifecycleError(exception.getMessage());
                          }
                        }
                        // A certificate chain sets state OK after the invalid check, so OK
                        // replaces INVALID when a chain is present; for example, an invalid-state
                        // error with a chain still reports OK.
                        if (orderLifecycleState.getCertificateChain().isPresent())
                        {
                          orderStatusBuilder.setCertificate(orderLifecycleState.getCertificateChain().get().getCertificate());
                          orderStatusBuilder.setState(AcmeOrderServiceRpcState.OK);
                        }

                        AcmeAuthorizationServiceMap authorizations = orderService.get().getAuthorizations();
                        try
                        {
                          // These two lists gather the errors from every authorization of the
                          // order into one flat list each, without saying which authorization or
                          // challenge each error came from.
                          PbStringList.Builder authorizationErrorsBuilder = PbStringList.Builder.newInstance();
                          PbStringList.Builder challengeErrorsBuilder = PbStringList.Builder.newInstance();

                          for (Iri authIri : authorizations.keySet())
                          {
                            PbOptional<AcmeAuthorizationService> auth = authorizations.get(authIri);                
                            try
                            {
                              if (auth.isPresent())
                              {
                                AcmeAuthorizationServiceState authState = auth.get().getState();

                                // Failed authorization refreshes add their message unless the
                                // value is merely unknown.
                                if (!authState.getAuthorizationRefresh().getRemoteState().isPresent())
                                {
                                  PbException exception = authState.getAuthorizationRefresh().getRemoteState().getError();
                                  if (!(exception instanceof ValueUnknownException))
                                  {
                                    authorizationErrorsBuilder.add(exception.getMessage());
                                  }
                                }

                                AcmeChallengeServiceMap challenges = auth.get().getChallenges();
                                try
                                {
                                  for (Iri challengeIri : challenges.keySet())
                                  {
                                    PbOptional<AcmeChallengeService> challenge = challenges.get(challengeIri);
                                    try
                                    {
                                      if (challenge.isPresent())
                                      {
                                        AcmeChallengeServiceState challengeState = challenge.get().getState();
                                        if (!challengeState.getChallengeRefresh().getRemoteState().isPresent())
                                        {
                                          PbException exception = challengeState.getChallengeRefresh().getRemoteState().getError();
                                          if (!(exception instanceof ValueUnknownException))
                                          {
                                            challengeErrorsBuilder.add(exception.getMessage());
                                          }
                                        }
                                        else
                                        {
                                          // A successful refresh can still carry a problem
                                          // reported by the server; only its detail text is
                                          // recorded, and a problem without detail adds nothing.
                                          if (challengeState.getChallengeRefresh().getRemoteState().get().getError().isPresent())
                                          {
                                            PbOptional<String> detailMessage = challengeState.getChallengeRefresh().getRemoteState()
                                                                                           .get()
                                                                                           .getError()
                                                                                           .get()
                                                                                           .getDetail();
                                            if (detailMessage.isPresent())
                                            {
                                              challengeErrorsBuilder.add(detailMessage.get());
                                            }
                                          }
                                        }
                                      }
                                    }
                                    finally
                                    {
                                      References.cleanup(challenge);
                                    }
                                  }
                                }
                                finally
                                {
                                  References.cleanup(challenges);
                                }
                              }
                            }
                            finally
                            {
                              References.cleanup(auth);
                            }
                          }
                          
                          // The lists are built even when empty, so every order row carries both
                          // error lists.
                          orderStatusBuilder.setAuthorizationErrors(authorizationErrorsBuilder.build());
                          orderStatusBuilder.setChallengeErrors(challengeErrorsBuilder.build());
                        }
                        finally
                        {
                          References.cleanup(authorizations);
                        }

                        // The row is added only after the authorization map has been released.
                        orderStatusTableBuilder.add(orderStatusBuilder.build());
                      }
                    }
                    finally
                    {
                      References.cleanup(orderService);
                    }
                  }
                }
                finally
                {
                  References.cleanup(orderServices);
                }
                
                // The account's order table holds only the orders whose lookup was present in this
                // run.
                accountStatusBuilder.setOrderStatusTable(orderStatusTableBuilder.build());
                
                // Once any change is known, further comparisons are skipped; otherwise the fresh
                // build is compared with the stored entry, so on the first run, when the builder
                // is empty, the first present account counts as a change.
                if (!updated)
                {
                  PbOptional<AcmeAccountServiceRpcStatus> oldStatus = intAccountsStatus.get(accountIdentifier);
                  if (!oldStatus.isPresent() || !oldStatus.get().equals(accountStatusBuilder.build()))
                  {
                    updated = true;
                  }
                }
                
                // The fresh entry is stored whether or not it changed, so the builder always
                // matches the latest run.
                intAccountsStatus.add(accountStatusBuilder.build());
              }
            }
            finally
            {
              References.cleanup(accountService);
            }
          }
          
          if (updated)
          {
            // The builder is frozen into a new immutable table, so readers holding the old table
            // never see it change.
            extAccountsStatus = intAccountsStatus.build();
            
            isTrs.appendBuffer(getClass(), trsMethod, "Accounts status updated", extAccountsStatus.store(), false);
            
            // Assert, then replace: current listeners fire once, and later additions go to the
            // new, unasserted signal.
            extAccountsStatusUpdatedSignal.setAsserted();
            extAccountsStatusUpdatedSignal = Signal.newInstance();
          }
        }
        finally
        {
          References.cleanup(accountServices);
        }
      }
    }
  }
}
