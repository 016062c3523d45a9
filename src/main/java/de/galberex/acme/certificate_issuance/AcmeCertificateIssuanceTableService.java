/*
 * Keeps a map of certificate issuances in step with the ACME table published by the table
 * service's options provider, and hands out snapshots of it. Every public method of the wrapper
 * takes its monitor, checks that it is not released, and delegates to the private Imp, which holds
 * all state under its own monitor. Each run of the task re-reads the table, drops issuances whose
 * service, account or order has gone, and adds one for each new order. After any change it
 * discards the cached snapshot and fires the current update signal. On release it unregisters from
 * the options provider and releases the service and both maps.
 */
package de.galberex.acme.certificate_issuance;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.AcmeTable;
import de.galberex.acme.AcmeTableEntry;
import de.galberex.acme.AcmeTableService;
import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.order.AcmeOrderServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceMap;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;

import java.util.Iterator;

public final class AcmeCertificateIssuanceTableService extends SyncHaltTaskTemplate implements CertificateIssuanceTableService {
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeCertificateIssuanceTableService.class);
  
  /**
   * The finally releases this method's own reference to the Imp, whether or not the wrapper is
   * built successfully.
   */
  public static AcmeCertificateIssuanceTableService newInstance(AcmeTableService acmeTableService, TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(acmeTableService, anchorFactory);
    try {
      return new AcmeCertificateIssuanceTableService(imp);
    } finally {
      References.cleanup(imp);
    }
  }
  
  private AcmeCertificateIssuanceTableService(Imp imp) {
    super(SORT, imp);
  }
  
  @Override
  public CertificateIssuanceMap getMap() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getMap();
    }
  }
  
  @Override
  public PbOptional<CertificateIssuance> getMapEntry(CertificateIssuanceKey key) {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getMapEntry(key);
    }
  }
  
  @Override
  public void addMapUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addMapUpdatedSignalable(signalable);
    }
  }
  
  @Override
  public void removeMapUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeMapUpdatedSignalable(signalable);
    }
  }
  
  private Imp imp() {
    // The cast goes through Object because the inherited field is typed as the template's Imp, not
    // this subclass.
    return (Imp) (Object) imp;
  }
  
  private static final class Imp extends SyncHaltTaskTemplate.Imp {
    // Sorts
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Imp.class);
    
    // Fixs
    private final AcmeTableService fixAcmeTableService;
    
    // Vars
    private final CertificateIssuanceMap.Builder intMap = CertificateIssuanceMap.Builder.newInstance();
    
    /**
     * Last table that was synced; it stays null until the first run, so the first run always
     * syncs.
     */
    private AcmeTable intAcmeTable;
    
    /**
     * Snapshot built on demand from intMap; null means no current snapshot exists and the next
     * getMap builds one.
     */
    private CertificateIssuanceMap extMap;
    /**
     * Replaced with a fresh signal after each firing, so signalables added later wait for the next
     * change rather than seeing an old assertion.
     */
    private Signal extMapUpdatedSignal = Signal.newInstance();
    
    private Imp(AcmeTableService acmeTableService, TraceAnchorFactory anchorFactory) {
      super(SORT, AcmeCertificateIssuanceTableService.class, anchorFactory);
      
      PbArguments.checkNotNull(acmeTableService, "acmeTableService");
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      this.fixAcmeTableService = References.retain(acmeTableService);
    }
    
    public CertificateIssuanceMap getMap() {
      synchronized (isMonitor) {
        checkReleased();
        
        // Builds only when the previous snapshot was cleared by a map change, so repeated calls
        // without changes share one snapshot.
        if (extMap == null) extMap = intMap.build();
        // The caller gets its own retained reference and is responsible for releasing it.
        return References.retain(extMap);
      }
    }
    
    public PbOptional<CertificateIssuance> getMapEntry(CertificateIssuanceKey key) {
      synchronized (isMonitor) {
        checkReleased();
        // Reads the builder directly, so a lookup never forces a snapshot to be built.
        return intMap.get(key);
      }
    }
    
    public void addMapUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extMapUpdatedSignal.addSignalable(signalable);
      }
    }
    
    public void removeMapUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extMapUpdatedSignal.removeSignalable(signalable);
      }
    }
    
    @Override
    protected void startImpl() {
      // Starting the task performs a full sync at once instead of waiting for a signal.
      runImpl();
    }
    
    @Override
    protected void runImpl() {
      boolean mapUpdated = false;
      
      // Registering the task as a signalable makes a new table value from the options provider
      // trigger another run.
      fixAcmeTableService.optionsProvider().addValueUpdatedSignalable(isTask.asSignalable());
      AcmeTable acmeTable = fixAcmeTableService.optionsProvider().getValue();
      
      // An equal table means nothing to sync, so both passes are skipped and no signal fires.
      if (intAcmeTable == null || !intAcmeTable.equals(acmeTable)) {
        intAcmeTable = acmeTable;
        
        // Remove not existing issuances
        for (Iterator<CertificateIssuance> it = intMap.values().iterator(); it.hasNext();) {
          // The cast holds because the only keys put into intMap are built by this method as
          // AcmeCertificateIssuanceKey.
          AcmeCertificateIssuanceKey key = (AcmeCertificateIssuanceKey) it.next().getKey();
          
          // An issuance is kept only if its service, its account within that service and its order
          // within that account all still exist; for example, removing one order from an account
          // drops just that order's issuance.
          boolean removed = true;
          
          PbOptional<AcmeTableEntry> entry = intAcmeTable.get(key.getAcmeServiceIdentifier());
          if (entry.isPresent()) {
            PbOptional<AcmeAccountServiceOptions> account = entry.get().getAccounts().get(key.getAccountIdentifier());
            if (account.isPresent()) {
              PbOptional<AcmeOrderServiceOptions> order = account.get().getOrders().get(key.getOrderIdentifier());
              if (order.isPresent()) removed = false;
            }
          }
          
          if (removed) {
            // Removing through the iterator avoids modifying the values view while iterating it.
            it.remove();
            
            mapUpdated = true;
          }
        }
        
        // Add new issuances
        for (AcmeTableEntry entry : intAcmeTable.values()) {
          PbIdentifier acmeServiceIdentifier = entry.getIdentifier();
          
          for (AcmeAccountServiceOptions accountServiceOptions : entry.getAccounts()) {
            PbIdentifier accountIdentifier = accountServiceOptions.getIdentifier();
            
            for (AcmeOrderServiceOptions orderServiceOptions : accountServiceOptions.getOrders()) {
              PbIdentifier orderIdentifier = orderServiceOptions.getIdentifier();
              
              // One issuance per service, account and order triple; the key combines all three
              // identifiers.
              AcmeCertificateIssuanceKey key = AcmeCertificateIssuanceKey.Builder.newInstance(acmeServiceIdentifier, accountIdentifier, orderIdentifier).build();
              
              // Existing issuances are kept as they are, so only orders not yet in the map get a
              // new issuance.
              if (!intMap.containsKey(key)) {
                AcmeCertificateIssuance certificateIssuance = AcmeCertificateIssuance.newInstance(fixAcmeTableService, key, isTrs.parentAnchorFactory());
                try {
                  intMap.put(key, certificateIssuance);
                } finally {
                  // Releases the reference held by this method once the issuance is put, also when
                  // put throws.
                  References.cleanup(certificateIssuance);
                }
                
                mapUpdated = true;
              }
            }
          }
        }
      }
      
      if (mapUpdated) {
        // Releases the stale snapshot and clears the field, so the next getMap builds one that
        // reflects the changes.
        extMap = References.unsetNullable(extMap);
        
        // Listeners registered before this change are notified; the fresh signal then collects
        // registrations for the next change.
        extMapUpdatedSignal.setAsserted();
        extMapUpdatedSignal = Signal.newInstance();
      }
    }
    
    @Override
    protected void onReleaseImpl() {
      // Unregisters from the options provider before the service reference is released, so a later
      // value change does not signal a released task.
      fixAcmeTableService.optionsProvider().removeValueUpdatedSignalable(isTask.asSignalable());
      
      References.cleanup(fixAcmeTableService);
      
      References.cleanup(intMap);
      References.cleanupNullable(extMap);
    }
  }
}
