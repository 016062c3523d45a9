/*
 * Runs one asynchronous LDAP search for a single user name and turns its outcome into a future
 * that completes with either an LdapUserLookupResult or a typed LdapUserLookupFailedException. The
 * public reference-counted LdapUserLookup only checks that it is not released and delegates to a
 * private Imp, which launches the search in its constructor and, once started, has a Task
 * signalled when the search future ends. The task function, run under Imp's monitor, maps a search
 * exception to a timeout or connection error, zero or several entries to not-found or
 * multiple-users errors, and exactly one entry to a result with the distinguished name plus an
 * optional display name and email address, each with a reason when empty. Releasing the outer
 * object halts Imp, which flags it and schedules the task so a run seeing the flag reports an
 * aborted error, then cleans Imp up.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.auth.X500Name;
import de.galberex.ldap.LdapAttribute;
import de.galberex.ldap.LdapConnection;
import de.galberex.ldap.LdapSearchResult;
import de.galberex.ldap.LdapSearchResultEntry;
import de.galberex.ldap.LdapSearchScope;
import de.galberex.ldap.LdapTimeoutException;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class LdapUserLookup
  extends
    BaseReferenceCountedObject {

  /**
   * Creates an LDAP user lookup task.
   *
   * @param fixLdapConnection
   * @param fixBaseDN
   * @param fixSearchScope
   * @param fixFilter
   * @param fixSearchTimeoutSeconds
   * @param fixUserNameAttribute
   * @param fixUserDisplayNameAttribute
   * @param fixUserEmailAddressAttribute
   * @param userName
   *
   * @return
   *   The LDAP user lookup task.
   */
  public static LdapUserLookup newInstance(
    final LdapConnection fixLdapConnection,
    final X500Name fixBaseDN,
    final LdapSearchScope fixSearchScope,
    final String fixFilter,
    final PbOptional<PbIntPositive> fixSearchTimeoutSeconds,
    final String fixUserNameAttribute,
    final PbOptional<String> fixUserDisplayNameAttribute,
    final PbOptional<String> fixUserEmailAddressAttribute,
    final LdapUserName userName
  ) {
    // Delegates with an empty anchor factory, so the trace stream gets no anchor when the lookup
    // is created; one can still be added later through completeAnchor.
    return newInstance(fixLdapConnection, fixBaseDN, fixSearchScope, fixFilter, fixSearchTimeoutSeconds, fixUserNameAttribute, fixUserDisplayNameAttribute, fixUserEmailAddressAttribute, userName, PbOptional.empty());
  }

  /**
   * Creates an LDAP user lookup task.
   *
   * @param fixLdapConnection
   * @param fixBaseDN
   * @param fixSearchScope
   * @param fixFilter
   * @param fixSearchTimeoutSeconds
   * @param fixUserNameAttribute
   * @param fixUserDisplayNameAttribute
   * @param fixUserEmailAddressAttribute
   * @param userName
   * @param anchorFactory
   *
   * @return
   *   The LDAP user lookup task.
   */
  public static LdapUserLookup newInstance(
    final LdapConnection fixLdapConnection,
    final X500Name fixBaseDN,
    final LdapSearchScope fixSearchScope,
    final String fixFilter,
    final PbOptional<PbIntPositive> fixSearchTimeoutSeconds,
    final String fixUserNameAttribute,
    final PbOptional<String> fixUserDisplayNameAttribute,
    final PbOptional<String> fixUserEmailAddressAttribute,
    final LdapUserName userName,
    final TraceAnchorFactory anchorFactory
  ) {
    // Wraps the given factory so Imp's constructor completes an anchor against the lookup's trace
    // stream before the search starts.
    return newInstance(fixLdapConnection, fixBaseDN, fixSearchScope, fixFilter, fixSearchTimeoutSeconds, fixUserNameAttribute, fixUserDisplayNameAttribute, fixUserEmailAddressAttribute, userName, PbOptional.of(anchorFactory));
  }

  /**
   * Creates an LDAP user lookup task.
   *
   * @param fixLdapConnection
   * @param fixBaseDN
   * @param fixSearchScope
   * @param fixFilter
   * @param fixSearchTimeoutSeconds
   * @param fixUserNameAttribute
   * @param fixUserDisplayNameAttribute
   * @param fixUserEmailAddressAttribute
   * @param userName
   * @param anchorFactory
   *
   * @return
   *   The LDAP user lookup task.
   */
  public static LdapUserLookup newInstance(
    final LdapConnection fixLdapConnection,
    final X500Name fixBaseDN,
    final LdapSearchScope fixSearchScope,
    final String fixFilter,
    final PbOptional<PbIntPositive> fixSearchTimeoutSeconds,
    final String fixUserNameAttribute,
    final PbOptional<String> fixUserDisplayNameAttribute,
    final PbOptional<String> fixUserEmailAddressAttribute,
    final LdapUserName userName,
    final PbOptional<TraceAnchorFactory> anchorFactory
  ) {
    // The only overload that builds the object; construction already launches the LDAP search, so
    // the returned lookup is running and holds a retained reference to the connection until it is
    // released.
    return new LdapUserLookup(fixLdapConnection, fixBaseDN, fixSearchScope, fixFilter, fixSearchTimeoutSeconds, fixUserNameAttribute, fixUserDisplayNameAttribute, fixUserEmailAddressAttribute, userName, anchorFactory);
  }

  /** Creates a complete trace anchor */
  public void completeAnchor(
    final TraceAnchorFactory anchorFactory
  ) {
    // checkReleased rejects calls after release, so the call only reaches imp while imp has not
    // yet been cleaned up by onRelease.
    synchronized (isMonitor) {
      this.checkReleased();

      imp.completeAnchor(anchorFactory);
    }
  }

  /**
   * Returns the result of this LDAP user lookup task.
   *
   * @return
   *   The result of this LDAP user lookup task.
   */
  public PbFutureResult<LdapUserLookupResult, LdapUserLookupFailedException> getResult() {
    // Every call returns the same future from Imp; only the task function completes it, once, with
    // a result or an exception.
    synchronized (isMonitor) {
      this.checkReleased();
      return imp.getResult();
    }
  }

  @Override
  protected void onRelease() {
    // Halt must come before cleanup, since Imp.halt itself calls checkReleased and asserts it has
    // not been halted before; this is the only halt call shown, so each Imp is halted at most
    // once.
    imp.halt();
    References.cleanup(imp);
  }

  //
  // Privacy
  //

  private final Imp imp;

  /** Private constructor; Users use the factory methods. */
  private LdapUserLookup(
    final LdapConnection fixLdapConnection,
    final X500Name fixBaseDN,
    final LdapSearchScope fixSearchScope,
    final String fixFilter,
    final PbOptional<PbIntPositive> fixSearchTimeoutSeconds,
    final String fixUserNameAttribute,
    final PbOptional<String> fixUserDisplayNameAttribute,
    final PbOptional<String> fixUserEmailAddressAttribute,
    final LdapUserName userName,
    final PbOptional<TraceAnchorFactory> anchorFactory
  ) {
    super(SORT);

    this.imp = new Imp(
      fixLdapConnection,
      fixBaseDN,
      fixSearchScope,
      fixFilter,
      fixSearchTimeoutSeconds,
      fixUserNameAttribute,
      fixUserDisplayNameAttribute,
      fixUserEmailAddressAttribute,
      userName,
      anchorFactory
    );

    // Attaches the task to the search future; without this call only a halt would ever run the
    // task, and a finished search would never complete the result future.
    this.imp.start();
  }

  //
  // Class
  //

  public static final ReferenceCountedObjectSort
    SORT = ReferenceCountedObjectSort.newInstance(
      AnynodefeModule.INSTANCE,
      LdapUserLookup.class
    );

  //
  // Inner
  //
  
  private static final class Imp
    extends
      BaseReferenceCountedObject {
    
    //
    // Class
    //

    public static final ReferenceCountedObjectSort
      SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE,
        Imp.class
      );
    
    //
    // Fix   
    //
    
    private final LdapConnection fixLdapConnection;
    /**
     * These values are kept only for the task function: the filter, user name and user name
     * attribute appear in error messages, and the two optional attribute names choose which
     * attributes of the found entry fill the result.
     */
    private final String fixFilter;
    private final LdapUserName fixUserName;
    private final String fixUserNameAttribute;
    private final PbOptional<String> fixUserDisplayNameAttribute;
    private final PbOptional<String> fixUserEmailAddressAttribute;

    //
    // Int/Var
    //

    private final TraceStream
      isTrs = Trace.newStream(LdapUserLookup.class);

    /**
     * Runs TaskFunc; it is scheduled by the search future's end signal (registered in start) or
     * explicitly by halt.
     */
    private final Task
      isTask = Task.newInstance(new TaskFunc());    

    /**
     * The pending search started by the constructor; its end is what triggers a normal run of the
     * task.
     */
    private final PbFutureResult<LdapSearchResult, de.galberex.ldap.LdapException>
      intResult;

    /**
     * Set by the task function only after the search ended without an exception; holds every entry
     * that matched.
     */
    private LdapSearchResult
      intUserLookupSearchResult = null;

    //
    // Brg
    //

    private final SimpleFutureResult<LdapUserLookupResult, LdapUserLookupFailedException>
      extResult = SimpleFutureResult.newInstance();

    //
    // Var
    //

    private boolean
      extHalt;

    //
    // Init
    //

    /** Private constructor; created by the enclosing lookup. */
    private Imp(
      final LdapConnection fixLdapConnection,
      final X500Name fixBaseDN,
      final LdapSearchScope fixSearchScope,
      final String fixFilter,
      final PbOptional<PbIntPositive> fixSearchTimeoutSeconds,
      final String fixUserNameAttribute,
      final PbOptional<String> fixUserDisplayNameAttribute,
      final PbOptional<String> fixUserEmailAddressAttribute,
      final LdapUserName userName,
      final PbOptional<TraceAnchorFactory> anchorFactory
    ) {
      super(SORT);

      PbArguments.checkNotNull(fixLdapConnection, "ldapConnection");
      PbArguments.checkNotNull(fixFilter, "filter");
      PbArguments.checkNotNull(fixUserNameAttribute, "userNameAttribute");
      PbArguments.checkNotNull(fixUserDisplayNameAttribute, "userDisplayNameAttribute");
      PbArguments.checkNotNull(fixUserEmailAddressAttribute, "userEmailAddressAttribute");
      PbArguments.checkNotNull(userName, "username");

      // When present, the anchor is completed against the trace stream before any other trace
      // entry is written by this object.
      if (anchorFactory.isPresent()) {
        anchorFactory.get().createAndComplete(this.isTrs);
      }

      //
      // Fix
      //

      this.fixLdapConnection = References.retain(fixLdapConnection);
      this.fixFilter = fixFilter;
      this.fixUserName = userName;
      this.fixUserNameAttribute = fixUserNameAttribute;
      this.fixUserDisplayNameAttribute = fixUserDisplayNameAttribute;
      this.fixUserEmailAddressAttribute = fixUserEmailAddressAttribute;

      //
      // Int
      //

      this.intResult = LdapUserLookupUtils.searchUser(
        fixLdapConnection,
        fixBaseDN,
        fixSearchScope,
        fixFilter,
        fixSearchTimeoutSeconds,
        fixUserNameAttribute,
        fixUserDisplayNameAttribute,
        fixUserEmailAddressAttribute,
        userName
      );
    }

    //
    // Operations
    //

    /** Adds an external complete trace anchor */
    public void completeAnchor(
      final TraceAnchorFactory anchorFactory
    ) {
      // The argument is checked before the monitor is taken, so a null factory fails even on a
      // released object.
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      
      synchronized (isMonitor) {
        this.checkReleased();

        anchorFactory.createAndComplete(this.isTrs);
      }
    }

    /**
     * Returns the result of this LDAP user lookup task.
     *
     * @return
     *   The result of this LDAP user lookup task.
     */
    public PbFutureResult<LdapUserLookupResult, LdapUserLookupFailedException> getResult() {
      // Returns the future that TaskFunc completes through set or setError; callers can hold it
      // beyond this call.
      synchronized (isMonitor) {
        this.checkReleased();
        return extResult;
      }
    }
    
    /** Halts */
    public void halt() {
      synchronized (isMonitor) {
        this.checkReleased();

        // The assertion makes a second halt fail instead of scheduling the task again.
        PbAsserts.assertFalse(extHalt, "extHalt");
        this.extHalt = true;

        this.isTrs.append(
          this.getClass(),
          "halt",
          "Initiate Halt..."
        );
        
        // Scheduling lets the next run see extHalt and complete the future with an aborted error
        // even while the search is still pending.
        this.isTask.schedule();
      }
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onRelease() {
      // Synch
      synchronized (isMonitor) {
        this.isTrs.append(this.getClass(), "onRelease", "Release");

        // Detaching the task first means a search that ends after release no longer signals it;
        // the connection cleanup then balances the retain done in the constructor, and the trace
        // stream is cleaned up last.
        this.intResult.removeEndSignalable(this.isTask.asSignalable());

        References.cleanup(this.fixLdapConnection);

        References.cleanup(this.isTrs);
      }
    }

    /** Starts */
    private void start() {
      // The closure is set to this Imp before the end signal is registered, so any run triggered
      // by the signal already has it.
      this.isTask.setClosure(this);
      this.intResult.addEndSignalable(this.isTask.asSignalable());
    }
    
    //
    // Inner
    //

    /** Task Function */
    private final class TaskFunc
      implements
        Task.TaskFunction {

      public void run(
        final Task task
      ) {
        // Every path that completes extResult also halts the task, and the assertion below
        // requires that no run happens after the future is complete.
        synchronized (isMonitor) {
          checkReleased();

          PbAsserts.assertFalse(extResult.isEnd(), "extResult.isEnd()");

          // The halt check comes before the search-end check, so an abort wins even over a search
          // that has already finished.
          if (extHalt) {
            this.setError(
              LdapUserLookupAbortedException.newInstance(
                "Test aborted."
              )
            );

            return;
          }

          // A run before the search has ended does nothing; the end signal registered in start
          // triggers the task again later.
          if (!intResult.isEnd()) {
            return;
          }

          // To get a valid Ldap search result
          try {
            // The future has ended here, so get either returns the search result or rethrows the
            // LDAP exception the search ended with.
            intUserLookupSearchResult = intResult.get();
          } catch (final de.galberex.ldap.LdapException ex) {
            isTrs.setNotable();

            isTrs.appendBuffer(
              this.getClass(),
              "run",
              "The search for the user failed.",
              ex,
              false
            );

            // Only an LdapTimeoutException becomes a timeout error; every other LDAP exception
            // becomes a connection error, and both carry the server's optional error message and
            // result code next to a message naming the user.
            if (ex instanceof LdapTimeoutException) {
              this.setError(
                LdapUserLookupTimeoutException.newInstance(
                  ex.getLdapErrorMessage(),
                  ex.getLdapResultCode(),
                  String.format(
                    "The search for the user \"%s\" failed.",
                    fixUserName
                  )
                )
              );
            } else {
              this.setError(
                LdapUserLookupConnectionErrorException.newInstance(
                  ex.getLdapErrorMessage(),
                  ex.getLdapResultCode(),
                  String.format(
                    "The search for the user \"%s\" failed.",
                    fixUserName
                  )
                )
              );
            }

            return;
          }

          // Check the size of the search result
          if (intUserLookupSearchResult.size() == 0) {
            // The filter only changes the message: with an empty filter, attribute uid and user
            // name jdoe the message reads No user found whose attribute "uid" contains the value
            // "jdoe".
            isTrs.setNotable();

            isTrs.append(
              this.getClass(),
              "run",
              "No user found."
            );

            // Set the error with a specific message
            if (fixFilter.isEmpty()) {
              this.setError(
                LdapUserLookupUserNotFoundException.newInstance(
                  String.format(
                    "No user found whose attribute \"%s\" contains the value \"%s\".",
                    fixUserNameAttribute,
                    fixUserName
                  )
                )
              );
            } else {
              this.setError(
                LdapUserLookupUserNotFoundException.newInstance(
                  String.format(
                    "No user found considering the set filter \"%s\", whose attribute \"%s\" contains the value \"%s\".",
                    fixFilter,
                    fixUserNameAttribute,
                    fixUserName
                  )
                )
              );
            }

            return;
          } else if (intUserLookupSearchResult.size() > 1) {
            // More than one entry means the name is not unique under the base DN, scope and
            // filter; the lookup reports an error rather than choosing one of them.
            isTrs.setNotable();

            isTrs.append(
              this.getClass(),
              "run",
              "Multiple users found."
            );

            // Set the error with a specific message
            if (fixFilter.isEmpty()) {
              this.setError(
                LdapUserLookupMultipleUsersFoundException.newInstance(
                  String.format(
                    "Found several users whose attribute \"%s\" contains value \"%s\"",
                    fixUserNameAttribute,
                    fixUserName
                  )
                )
              );
            } else {
              this.setError(
                LdapUserLookupMultipleUsersFoundException.newInstance(
                  String.format(
                    "Several users were found considering the filter \"%s\", whose attribute \"%s\" contains value \"%s\"",
                    fixFilter,
                    fixUserNameAttribute,
                    fixUserName
                  )
                )
              );
            }

            return;
          }

          // Found only one entry as searched
          final LdapSearchResultEntry
            userLookupSearchResultEntry = intUserLookupSearchResult.get(0);

          // Fetches DisplayName and EmailAddress if requested. Note that
          // they are not essential. If they are requested, an attribute
          // with this name will be searched and the first one found is
          // returned. If no parameter is given, this is not an error.
          final LdapUserLookupResult.Builder
            userLookupResultBuilder = LdapUserLookupResult.Builder.newInstance();

          // DisplayName
          if (fixUserDisplayNameAttribute.isPresent()) {
            // Each branch sets exactly one of display name or empty reason: attribute missing
            // gives NO_ATTRIBUTE_FOUND, attribute without values gives ATTRIBUTE_NO_VALUE,
            // otherwise the first value returned by getValues is used.
            final PbOptional<LdapAttribute>
              displayNameAttribute = userLookupSearchResultEntry.getAttributes().get(fixUserDisplayNameAttribute.get());

            if (displayNameAttribute.isPresent()) {
              if (displayNameAttribute.get().getValues().isEmpty()) {
                userLookupResultBuilder.setDisplayNameEmptyReason(DisplayNameEmptyReason.ATTRIBUTE_NO_VALUE);
              } else {
                // Get the first displayName value. Nothing more to be asked here.
                userLookupResultBuilder.setDisplayName(displayNameAttribute.get().getValues().first());
              }
            } else {
              userLookupResultBuilder.setDisplayNameEmptyReason(DisplayNameEmptyReason.NO_ATTRIBUTE_FOUND);
            }
          } else {
            // No "userDisplayNameAttribute" set, no query
            userLookupResultBuilder.setDisplayNameEmptyReason(DisplayNameEmptyReason.NO_ATTRIBUTE_SET);
          }

          // EmailAddress
          if (fixUserEmailAddressAttribute.isPresent()) {
            final PbOptional<LdapAttribute>
              emailAddressAttribute = userLookupSearchResultEntry.getAttributes().get(fixUserEmailAddressAttribute.get());

            if (emailAddressAttribute.isPresent()) {
              if (!emailAddressAttribute.get().getValues().isEmpty()) {

                PbOptional<PbEmailAddress>
                  emailAddress = PbOptional.empty();

                // The first value that PbEmailAddress.fromString accepts is used and the loop
                // stops; with values "not-an-address" followed by a parsable one, the second is
                // set and no empty reason is recorded.
                for (final String emailAddressValue : emailAddressAttribute.get().getValues()) {
                  emailAddress = PbEmailAddress.fromString(emailAddressValue);
                  if (emailAddress.isPresent()) {
                    userLookupResultBuilder.setEmailAddress(emailAddress);
                    break;
                  }
                }

                // Because the loop breaks on the first success, emailAddress is still empty here
                // only if no value parsed.
                if (!emailAddress.isPresent()) {
                  // One unparsable value gives ATTRIBUTE_SINGLE_VALUE_INVALID; two or more
                  // unparsable values give ATTRIBUTE_MULTIPLE_VALUES_INVALID.
                  if (emailAddressAttribute.get().getValues().size() == 1) {
                    userLookupResultBuilder.setEmailAddressEmptyReason(EmailAddressEmptyReason.ATTRIBUTE_SINGLE_VALUE_INVALID);
                  } else {
                    userLookupResultBuilder.setEmailAddressEmptyReason(EmailAddressEmptyReason.ATTRIBUTE_MULTIPLE_VALUES_INVALID);
                  }
                }
              } else {
                // "userEmailAddressAttribute" set, but the matching attribute contains no value.
                userLookupResultBuilder.setEmailAddressEmptyReason(EmailAddressEmptyReason.ATTRIBUTE_NO_VALUE);
              }
            } else {
              // "userEmailAddressAttribute" set, but no such attribute found
              userLookupResultBuilder.setEmailAddressEmptyReason(EmailAddressEmptyReason.NO_ATTRIBUTE_FOUND);
            }
          } else {
            // No "userEmailAddressAttribute" set, no query
            userLookupResultBuilder.setEmailAddressEmptyReason(EmailAddressEmptyReason.NO_ATTRIBUTE_SET);
          }

          // The distinguished name is taken from the entry's name in every successful case,
          // whatever happened to the optional attributes.
          userLookupResultBuilder.setDistinguishedName(userLookupSearchResultEntry.getName());

          // Build the LdapUserLookupResult
          final LdapUserLookupResult ldapUserLookupResult = userLookupResultBuilder.build();

          // The stored form of the built result is written to the trace before the future is
          // completed.
          isTrs.appendBuffer(
            this.getClass(),
            "run",
            "LDAP user lookup successful.",
            ldapUserLookupResult.store(),
            false
          );

          // Completing extResult here and halting right after mirrors setError, so every path that
          // completes the future also halts the task.
          extResult.set(ldapUserLookupResult);

          isTask.halt();
          isTrs.append(this.getClass(), "run", "Task halt.");
        }
      }

      /**
       * Common exit for every failure path: completes the future with the exception and halts the
       * task; each caller returns immediately afterwards.
       */
      private void setError(
        final LdapUserLookupFailedException exception
      ) {
        extResult.setException(exception);

        isTask.halt();
        isTrs.append(this.getClass(), "run", "Task halt.");
      }
    }
  }
}
