/*
 * Keeps one LDAP authority service per entry of an options table and exposes the collection to
 * callers. The public outer class only checks that it is not released, takes its monitor and
 * forwards each call to its Imp, which owns the map and does all the work. Changes made through
 * add, replace, remove or setOptions that alter something assert the update signal at once and
 * swap in a fresh one. Options listeners are told later: the change sets an internal alert, the
 * task registered on that alert in startImpl runs, and runImpl asserts the options signal. Role
 * queries and role-listener registrations are routed to the service named by the user's authority
 * ID.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.UserRoleDeterminationResult;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;

/**
 * Service managing the LDAP authority services.
 *
 */
public final class LdapAuthoritysService extends SyncHaltTaskTemplate {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapAuthoritysService.class);
  
  /**
   * The finally block drops the factory's own reference to the Imp on every exit, including a
   * failing constructor; on success the wrapper reaches the Imp through the base-class field set
   * by super.
   */
  public static LdapAuthoritysService newInstance(LdapAuthorityOptionsTable options, TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(options, anchorFactory);
    try {
      return new LdapAuthoritysService(imp);
    }
    finally {
      References.cleanup(imp);
    }
  }

  private LdapAuthoritysService(Imp imp) {
    super(SORT, imp);
  }
  
  /**
   * Returns the LDAP authority service options.
   *
   * @return The LDAP authority service options.
   */
  public LdapAuthorityOptionsTable getOptions() {
    // Every public method follows this pattern: take the outer monitor, reject use after release,
    // then forward to the Imp, which takes its own monitor and checks release again.
    synchronized (isMonitor) {
      checkReleased();
      // The table is rebuilt from each service's current options, so it reflects later replace,
      // add and remove calls rather than the table last passed to setOptions.
      return imp().getOptions();
    }
  }
  
  /**
   * Sets the LDAP authority service options.
   *
   * @param ldapAuthorityOptionsTable The LDAP authority service options.
   */
  public void setOptions(LdapAuthorityOptionsTable ldapAuthorityOptionsTable) {
    synchronized (isMonitor) {
      checkReleased();
      // Entries missing from the table are dropped, new ones are created and existing ones get
      // their options updated; listeners are notified only if at least one of these changed
      // something.
      imp().setOptions(ldapAuthorityOptionsTable);
    }
  }
  
  /**
   * Add a <code>Signalable</code> which is invoked if the <code>LdapAuthorityOptionsTable</code> have been
   * modified.
   *
   * @param optionsUpdatedSignalable <code>Signalable</code> to invoke.
   */
  public void addOptionsUpdatedSignalable(Signalable optionsUpdatedSignalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addOptionsUpdatedSignalable(optionsUpdatedSignalable);
    }
  }
  
  /**
   * Removes a <code>Signalable</code>.
   * Only active <code>Signalable</code> instances can be removed from a <code>Signal</code>.
   *
   * @param optionsUpdatedSignalable <code>Signalable</code> to remove.
   */
  public void removeOptionsUpdatedSignalable(Signalable optionsUpdatedSignalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeOptionsUpdatedSignalable(optionsUpdatedSignalable);
    }
  }
  
  /**
   * Returns a map of all LDAP authority services.
   *
   * @return Map of all LDAP authority services.
   */
  public ReferenceCountedObjectMap<LdapAuthorityId, LdapAuthorityService> toMap () {
    synchronized (isMonitor) {
      checkReleased();
      return imp().toMap();
    }
  }
  
  /**
   * Returns <code>true</code> if an LDAP authority service with the given ID exists.
   *
   * @param ldapAuthorityServiceId LDAP authority service ID.
   * @return <code>true</code> if an LDAP authority service with the given ID exists.
   */
  public boolean contains(LdapAuthorityId ldapAuthorityServiceId) {
    synchronized (isMonitor) {
      checkReleased();
      return imp().contains(ldapAuthorityServiceId);
    }
  }
  
  /**
   * Returns the LDAP authority service with the specified ID.
   *
   * @param ldapAuthorityServiceId lDAP authority service ID
   * @return The LDAP authority service.
   */
  public PbOptional<LdapAuthorityService> get(LdapAuthorityId ldapAuthorityServiceId) {
    synchronized (isMonitor) {
      checkReleased();
      return imp().get(ldapAuthorityServiceId);
    }
  }
  
  /**
   * Adds a LDAP authority service.
   *
   * @param ldapAuthorityServiceOptions The LDAP authority service options.
   * @throws LdapAuthorityIdConflictException If a LDAP authority service with the specified ID already exists.
   */
  public void add(LdapAuthorityOptions ldapAuthorityServiceOptions) throws LdapAuthorityIdConflictException {
    synchronized (isMonitor) {
      checkReleased();
      imp().add(ldapAuthorityServiceOptions);
    }
  }
  
  /**
   * Replaces a LDAP authority service.
   *
   * @param ldapAuthorityServiceOptions The LDAP authority service options.
   * @throws LdapAuthorityIdNotFoundException If no LDAP authority service with the specified ID exists.
   */
  public void replace(LdapAuthorityOptions ldapAuthorityServiceOptions) throws LdapAuthorityIdNotFoundException {
    synchronized (isMonitor) {
      checkReleased();
      // The Imp reports whether the options actually changed, but that boolean is not passed on to
      // callers here.
      imp().replace(ldapAuthorityServiceOptions);
    }
  }
  
  /**
   * Removes a LDAP authority service.
   *
   * @param ldapAuthorityServiceId The LDAP authority service ID.
   * @throws LdapAuthorityIdNotFoundException If no LDAP authority service with the specified ID exists.
   */
  public void remove(LdapAuthorityId ldapAuthorityServiceId) throws LdapAuthorityIdNotFoundException {
    synchronized (isMonitor) {
      checkReleased();
      imp().remove(ldapAuthorityServiceId);
    }
  }
  
  /**
   * Returns the assigned roles of an LDAP user.
   *
   * @param ldapUser The LDAP user.
   * @return The roles of the user. Returns an empty <code>Optional</code> if the roles cannot be determined.
   */
  public PbOptional<UserRoleDeterminationResult> getRoles(LdapUser ldapUser) {
    synchronized (isMonitor) {
      checkReleased();
      // The result is empty when the user carries no authority ID or names one that is not in the
      // map; otherwise the chosen service decides.
      return imp().getRoles(ldapUser);
    }
  }
  
  /**
   * Adds a <code>Signalable</code> which is invoked if the assigned roles of the user have been modified. If the user
   * is updated the <code>Signal</code> is replaced and the old <code>Signal</code> is set to asserted.
   *
   * @param ldapUser The LDAP user.
   * @param rolesUpdatedSignalable <code>Signalable</code> to invoke.
   */
  public void addRolesUpdatedSignalable(LdapUser ldapUser, Signalable rolesUpdatedSignalable) {
    synchronized (isMonitor) {
      checkReleased();
      // A user without a known authority ID is ignored, so no listener is registered and nothing
      // is thrown; callers cannot tell this case from success.
      imp().addRolesUpdatedSignalable(ldapUser, rolesUpdatedSignalable);
    }
  }
  
  /**
   * Removes a <code>Signalable</code>.
   * Only active <code>Signalable</code> instances can be removed from a <code>Signal</code>.
   *
   * @param ldapUser The LDAP user.
   * @param rolesUpdatedSignalable <code>Signalable</code> to remove.
   */
  public void removeRolesUpdatedSignalable(LdapUser ldapUser, Signalable rolesUpdatedSignalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeRolesUpdatedSignalable(ldapUser, rolesUpdatedSignalable);
    }
  }
  
  /**
   * Add a <code>Signalable</code> which is invoked if the LDAP authority services have been modified. On each
   * modification the <code>Signal</code> is replaced and the old <code>Signal</code> is set to asserted.
   *
   * @param updatedSignalable <code>Signalable</code> to invoke.
   */
  public void addUpdatedSignalable(Signalable updatedSignalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addUpdatedSignalable(updatedSignalable);
    }
  }
  
  /**
   * Removes a <code>Signalable</code>.
   * Only active <code>Signalable</code> instances can be removed from a <code>Signal</code>.
   *
   * @param updatedSignalable <code>Signalable</code> to remove.
   */
  public void removeUpdatedSignalable(Signalable updatedSignalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeUpdatedSignalable(updatedSignalable);
    }
  }
  
  private Imp imp() {
    // The cast holds because the only constructor passes an Imp to the base class.
    return (Imp)imp;
  }
  
  /**
   * Holds the state and does the work behind the outer class; it also runs as the task body that
   * turns the internal options alert into notifications to options listeners.
   */
  static final class Imp extends SyncHaltTaskTemplate.Imp {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
  
    /**
     * Services keyed by the ID taken from their own options, so the key and the service's options
     * ID agree for every entry put here.
     */
    private final ReferenceCountedObjectMap.Builder<LdapAuthorityId, LdapAuthorityService>  intLdapAuthoritys           = ReferenceCountedObjectMap.Builder.newInstance();
    /**
     * Set on each change that alters the options; it wakes the task, and runImpl clears it and
     * notifies options listeners outside the caller's call.
     */
    private final Alert                                           intOptionsUpdatedAlert      = Alert.newInstance();

    /**
     * Replaced after each assertion, so a listener added before a change fires once for it and
     * must register again to hear of later changes.
     */
    private Signal                                                extOptionsUpdatedSignal     = Signal.newInstance();
    private Signal                                                extUpdatedSignal            = Signal.newInstance();
  
    private Imp(LdapAuthorityOptionsTable ldapAuthorityOptionsTable, TraceAnchorFactory anchorFactory) {
      super(SORT, LdapAuthoritysService.class, anchorFactory);
      PbArguments.checkNotNull(ldapAuthorityOptionsTable, "options");
      // The result of the first fill is ignored and the alert is not set, so building the instance
      // notifies no one.
      this.ldapAuthoritysFromLdapAuthorityOptionsTable(ldapAuthorityOptionsTable);
    }
  
    public LdapAuthorityOptionsTable getOptions() {
      synchronized (isMonitor) {
        checkReleased();
        LdapAuthorityOptionsTable.Builder ldapAuthorityOptionsTableBuilder = LdapAuthorityOptionsTable.Builder.newInstance();
        for (ReferenceCountedObjectMap.Entry<LdapAuthorityId, LdapAuthorityService> ldapAuthorityEntry : intLdapAuthoritys.entrySet()) {
          ldapAuthorityOptionsTableBuilder.add(ldapAuthorityEntry.value().getOptions());
        }
        return ldapAuthorityOptionsTableBuilder.build();
      }
    }
  
    public void setOptions(LdapAuthorityOptionsTable ldapAuthorityOptionsTable) {
      synchronized (isMonitor) {
        checkReleased();
        // The old signal is asserted before it is replaced, so current listeners fire and any
        // listener added afterwards waits on the fresh signal for the next change.
        if (ldapAuthoritysFromLdapAuthorityOptionsTable(ldapAuthorityOptionsTable)) {
          extUpdatedSignal.setAsserted();
          extUpdatedSignal = Signal.newInstance();
          // Options listeners are not called here; the alert defers them to runImpl.
          intOptionsUpdatedAlert.set();
        }
      }
    }
  
    public void addOptionsUpdatedSignalable(Signalable optionsUpdatedSignalable) {
      synchronized (isMonitor) {
        checkReleased();
        extOptionsUpdatedSignal.addSignalable(optionsUpdatedSignalable);
      }
    }
  
    public void removeOptionsUpdatedSignalable(Signalable optionsUpdatedSignalable) {
      synchronized (isMonitor) {
        checkReleased();
        extOptionsUpdatedSignal.removeSignalable(optionsUpdatedSignalable);
      }
    }
  
    public ReferenceCountedObjectMap<LdapAuthorityId, LdapAuthorityService> toMap() {
      synchronized (isMonitor) {
        checkReleased();
        return intLdapAuthoritys.build();
      }
    }
  
    public boolean contains(LdapAuthorityId ldapAuthorityServiceId) {
      synchronized(isMonitor) {
        checkReleased();
        return intLdapAuthoritys.containsKey(ldapAuthorityServiceId);
      }
    }
  
    public PbOptional<LdapAuthorityService> get(LdapAuthorityId ldapAuthorityServiceId) {
      synchronized(isMonitor) {
        checkReleased();
        return intLdapAuthoritys.get(ldapAuthorityServiceId);
      }
    }
  
    public void add(LdapAuthorityOptions ldapAuthorityServiceOptions) throws LdapAuthorityIdConflictException {
      PbArguments.checkNotNull(ldapAuthorityServiceOptions, "options");
      synchronized(isMonitor) {
        checkReleased();
        // The lookup and the later creation share this one local variable, so the single finally
        // releases whichever reference the method holds on each exit path, including the throw.
        LdapAuthorityService ldapAuthorityService = intLdapAuthoritys.get(ldapAuthorityServiceOptions.getId()).orElse(null);
        try {
          if (ldapAuthorityService != null) {
            isTrs.appendFmtNotable(
                getClass(),
                "add",
                "An LDAP authority service with the ID %s already exists and therefore cannot be added.",
                ldapAuthorityServiceOptions.getId());
            // Nothing has been changed at this point, so a conflict leaves the map and both
            // signals untouched.
            throw LdapAuthorityIdConflictException.newInstance(String.format("LDAP authority service already exists. ID: %s", ldapAuthorityServiceOptions.getId()));
          }
          ldapAuthorityService = LdapAuthorityService.newInstance(ldapAuthorityServiceOptions, isTrs.parentAnchorFactory());
          // The lookup above found no entry under the same monitor, so put is expected to report a
          // new key; a false result fails the assertion.
          PbAsserts.assertTrue(intLdapAuthoritys.put(ldapAuthorityServiceOptions.getId(), ldapAuthorityService),
              "intLdapAuthoritys.put(options.getId(), ldapAuthorityService)");
          extUpdatedSignal.setAsserted();
          extUpdatedSignal = Signal.newInstance();
          isTrs.appendFmt(
              getClass(),
              "add",
              "LDAP authority service added. ID: %s",
              ldapAuthorityServiceOptions.getId());
          intOptionsUpdatedAlert.set();
        }
        finally {
          References.cleanupNullable(ldapAuthorityService);
        }
      }
    }
  
    /**
     * Returns whether the service's options changed; for example, passing the same options twice
     * makes the second call log "not modified", return false and fire no signals.
     */
    public boolean replace(LdapAuthorityOptions ldapAuthorityServiceOptions) throws LdapAuthorityIdNotFoundException {
      PbArguments.checkNotNull(ldapAuthorityServiceOptions, "options");
      synchronized(isMonitor) {
        checkReleased();
        LdapAuthorityService ldapAuthorityService = intLdapAuthoritys.get(ldapAuthorityServiceOptions.getId()).orElse(null);
        try {
          if (ldapAuthorityService == null) {
            isTrs.appendFmtNotable(
                getClass(),
                "replace",
                "No LDAP authority service with the ID %s exists and therefore the LDAP authority service cannot be changed.",
                ldapAuthorityServiceOptions.getId());
            throw LdapAuthorityIdNotFoundException.newInstance(String.format("LDAP authority service not found. ID: %s", ldapAuthorityServiceOptions.getId()));
          }
          // The service itself decides whether the new options differ; only a reported change
          // asserts the update signal and sets the options alert.
          if (ldapAuthorityService.setOptions(ldapAuthorityServiceOptions)) {
            extUpdatedSignal.setAsserted();
            extUpdatedSignal = Signal.newInstance();
            isTrs.appendFmt(
                getClass(),
                "replace",
                "LDAP authority service modified. ID: %s",
                ldapAuthorityServiceOptions.getId());
            intOptionsUpdatedAlert.set();
            return true;
          }
          else {
            isTrs.appendFmt(
                getClass(),
                "replace",
                "LDAP authority service was not modified. ID: %s",
                ldapAuthorityServiceOptions.getId());
            return false;
          }
        }
        finally {
          References.cleanupNullable(ldapAuthorityService);
        }
      }
    }
  
    public void remove(LdapAuthorityId ldapAuthorityServiceId) throws LdapAuthorityIdNotFoundException {
      PbArguments.checkNotNull(ldapAuthorityServiceId, "id");
      synchronized(isMonitor) {
        checkReleased();
        // The map's remove reports false when the ID is absent, which is turned into a not-found
        // exception before any signal is touched.
        boolean removedLdapAuthorityService = intLdapAuthoritys.remove(ldapAuthorityServiceId);
        if (!removedLdapAuthorityService) {
          isTrs.appendFmtNotable(
              getClass(),
              "remove",
              "No LDAP authority service with the ID %s exists and therefore the LDAP authority service cannot be deleted.",
              ldapAuthorityServiceId);
          throw LdapAuthorityIdNotFoundException.newInstance(String.format("LDAP authority service not found. ID: %s", ldapAuthorityServiceId));
        }
        // A successful removal always counts as a change, so both the update signal and the
        // options alert fire.
        extUpdatedSignal.setAsserted();
        extUpdatedSignal = Signal.newInstance();
        isTrs.appendFmt(
            getClass(),
            "remove",
            "LDAP authority service deleted. ID: %s",
            ldapAuthorityServiceId);
        intOptionsUpdatedAlert.set();
      }
    }
  
    public PbOptional<UserRoleDeterminationResult> getRoles(LdapUser ldapUser) {
      PbArguments.checkNotNull(ldapUser, "ldapUser");
      synchronized(isMonitor) {
        checkReleased();
        // A user without an authority ID yields an empty result rather than an exception; the same
        // holds below for an ID with no service.
        if (!ldapUser.getLdapAuthorityId().isPresent()) {
          isTrs.appendFmt(
              getClass(),
              "getRoles",
              "No LDAP authority ID present.");
          return PbOptional.empty();
        }
        LdapAuthorityService ldapAuthorityService = intLdapAuthoritys.get(ldapUser.getLdapAuthorityId().get()).orElse(null);
        try {
          if (ldapAuthorityService == null) {
            isTrs.appendFmt(
                getClass(),
                "getRoles",
                "LDAP authority ID \"%s\" unknown.",
                ldapUser.getLdapAuthorityId().get());
            return PbOptional.empty();
          }
          // Only the user name is passed on, since the authority ID was already used to choose the
          // service.
          return ldapAuthorityService.getRoles(ldapUser.getName());
        }
        finally {
          References.cleanupNullable(ldapAuthorityService);
        }
      }
    }
  
    /**
     * The signalable itself is not null-checked here; a missing or unknown authority ID only
     * writes a trace line and returns.
     */
    public void addRolesUpdatedSignalable(LdapUser ldapUser, Signalable rolesUpdatedSignalable) {
      PbArguments.checkNotNull(ldapUser, "ldapUser");
      synchronized(isMonitor) {
        checkReleased();
        if (!ldapUser.getLdapAuthorityId().isPresent()) {
          isTrs.appendFmt(
              getClass(),
              "addRolesUpdatedSignalable",
              "No LDAP authority ID present.");
          return;
        }
        LdapAuthorityService ldapAuthorityService = intLdapAuthoritys.get(ldapUser.getLdapAuthorityId().get()).orElse(null);
        try {
          if (ldapAuthorityService == null) {
            isTrs.appendFmt(
                getClass(),
                "addRolesUpdatedSignalable",
                "LDAP authority ID \"%s\" unknown.",
                ldapUser.getLdapAuthorityId().get());
            return;
          }
          ldapAuthorityService.addRolesUpdatedSignalable(ldapUser.getName(), rolesUpdatedSignalable);
        }
        finally {
          References.cleanupNullable(ldapAuthorityService);
        }
      }
    }
  
    /**
     * Mirrors addRolesUpdatedSignalable: the same ID checks are applied and a user that resolves
     * to no service is ignored silently.
     */
    public void removeRolesUpdatedSignalable(LdapUser ldapUser, Signalable rolesUpdatedSignalable) {
      PbArguments.checkNotNull(ldapUser, "ldapUser");
      synchronized(isMonitor) {
        checkReleased();
        if (!ldapUser.getLdapAuthorityId().isPresent()) {
          isTrs.appendFmt(
              getClass(),
              "removeRolesUpdatedSignalable",
              "No LDAP authority ID present.");
          return;
        }
        LdapAuthorityService ldapAuthorityService = intLdapAuthoritys.get(ldapUser.getLdapAuthorityId().get()).orElse(null);
        try {
          if (ldapAuthorityService == null) {
            isTrs.appendFmt(
                getClass(),
                "removeRolesUpdatedSignalable",
                "LDAP authority ID \"%s\" unknown.",
                ldapUser.getLdapAuthorityId().get());
            return;
          }
          ldapAuthorityService.removeRolesUpdatedSignalable(ldapUser.getName(), rolesUpdatedSignalable);
        }
        finally {
          References.cleanupNullable(ldapAuthorityService);
        }
      }
    }
  
    public void addUpdatedSignalable(Signalable updatedSignalable) {
      synchronized(isMonitor) {
        checkReleased();
        extUpdatedSignal.addSignalable(updatedSignalable);
      }
    }
  
    public void removeUpdatedSignalable(Signalable updatedSignalable) {
      synchronized(isMonitor) {
        checkReleased();
        extUpdatedSignal.removeSignalable(updatedSignalable);
      }
    }
  
    @Override
    protected void onReleaseImpl() {
      // The task is detached from the alert first, so a late set() cannot wake it while the
      // services are being released.
      intOptionsUpdatedAlert.removeAlertable(isTask.asAlertable());
      References.cleanup(intLdapAuthoritys);
    }

    @Override
    protected void startImpl() {
      // Registering the task as alertable is what lets intOptionsUpdatedAlert.set() in the
      // mutating methods wake runImpl.
      intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
    }
  
    protected void runImpl() {
      // The alert is a single flag, so several changes between runs collapse into one
      // notification; for example, an add followed by a remove before the task runs asserts the
      // options signal once.
      if (intOptionsUpdatedAlert.isSet()) {
        intOptionsUpdatedAlert.unset();
        // The task is registered on the alert again after unset so that a later set() can wake it
        // once more.
        intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
        extOptionsUpdatedSignal.setAsserted();
        // As with the update signal, the asserted signal is swapped for a fresh one, so options
        // listeners must register again for the next change.
        extOptionsUpdatedSignal = Signal.newInstance();
        isTrs.append(
            getClass(),
            "run",
            "Options updated.");
      }
    }
  
    /**
     * Makes the map match the table and returns true if any service was dropped, created or
     * changed. For example, with services A and B and a table holding B' and C: A is dropped, B
     * takes the options of B', C is created, and the result is true.
     */
    private boolean ldapAuthoritysFromLdapAuthorityOptionsTable(LdapAuthorityOptionsTable ldapAuthorityOptionsTable) {
      PbArguments.checkNotNull(ldapAuthorityOptionsTable, "ldapAuthorityOptionsTable");
      boolean updated = false;
  
      // Delete LDAP authority services missing from the options table
      {
        // Removal goes through the iterator so entries can be dropped while walking the map;
        // removing through the map here would disturb the iteration.
        Iterator<ReferenceCountedObjectMap.Entry<LdapAuthorityId, LdapAuthorityService>> ldapAuthoritysIt = intLdapAuthoritys.entrySet().iterator();
        while(ldapAuthoritysIt.hasNext()) {
          ReferenceCountedObjectMap.Entry<LdapAuthorityId, LdapAuthorityService> entry = ldapAuthoritysIt.next();
          // Only IDs are compared in this pass; an entry whose ID is still in the table is kept
          // even if its options differ, and the second pass updates it.
          if (!ldapAuthorityOptionsTable.containsKey(entry.getKey())) {
            updated = true;
            ldapAuthoritysIt.remove();
          }
        }
      }
  
      // Add new and modify existing LDAP authority services
      for (LdapAuthorityOptions ldapAuthorityOptions : ldapAuthorityOptionsTable) {
        // An ID not in the map gets a new service; an existing one is updated in place, so it
        // keeps its identity and its registered role listeners.
        LdapAuthorityService ldapAuthorityService = intLdapAuthoritys.get(ldapAuthorityOptions.getId()).orElse(null);
        try {
          if (ldapAuthorityService == null) {
            ldapAuthorityService = LdapAuthorityService.newInstance(ldapAuthorityOptions, isTrs.parentAnchorFactory());
            intLdapAuthoritys.put(ldapAuthorityOptions.getId(), ldapAuthorityService);
            updated = true;
          }
          else if (ldapAuthorityService.setOptions(ldapAuthorityOptions)) {
            updated = true;
          }
        }
        finally {
          // The local reference from the lookup or from newInstance is released on every pass,
          // including when creation or setOptions throws.
          References.cleanupNullable(ldapAuthorityService);
        }
      }
  
      return updated;
    }
  }
}
