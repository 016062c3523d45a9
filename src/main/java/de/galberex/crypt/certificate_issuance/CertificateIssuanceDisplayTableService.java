/*
 * Keeps a display table of certificate issuances up to date with the map published by a
 * CertificateIssuanceTableService. It listens both for map updates and for display-name updates on
 * each issuance. The outer service guards each public call with the monitor and a release check,
 * then delegates to Imp. On start and on every run, Imp re-reads the map and removes entries whose
 * keys vanished or whose issuance has no display name. It adds or replaces entries whose names
 * changed. On any change it drops the cached snapshot and fires, then replaces, the update signal,
 * so getTable rebuilds lazily.
 */
package de.galberex.crypt.certificate_issuance;

import de.galberex.crypt.CryptModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;

public final class CertificateIssuanceDisplayTableService extends SyncHaltTaskTemplate {
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(CryptModule.INSTANCE, CertificateIssuanceDisplayTableService.class);
	
	/**
	 * The finally hands the locally created Imp to References.cleanup in every case, including
	 * when the constructor throws.
	 */
	public static CertificateIssuanceDisplayTableService newInstance(CertificateIssuanceTableService certificateIssuanceTableService, TraceAnchorFactory anchorFactory)
	{
		Imp imp = new Imp(certificateIssuanceTableService, anchorFactory);
		
		try
		{
			return new CertificateIssuanceDisplayTableService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}
	
	private CertificateIssuanceDisplayTableService(Imp imp)
	{
		super(SORT, imp);
	}
	
	public CertificateIssuanceDisplayTable getTable() {
		
		synchronized(isMonitor)
		{
			checkReleased();
			return imp().getTable();
		}
	}

	/**
	 * The signal is replaced after each table change, so a signalable added here is woken by the
	 * next change only and must be added again to hear later ones.
	 */
	public void addTableUpdatedSignalable(Signalable signalable) {
		
		synchronized(isMonitor)
		{
			checkReleased();
			imp().addTableUpdatedSignalable(signalable);
		}
	}

	public void removeTableUpdatedSignalable(Signalable signalable) {
		
		synchronized(isMonitor)
		{
			checkReleased();
			imp().removeTableUpdatedSignalable(signalable);
		}
	}

	/**
	 * Casts the inherited imp field through Object to reach this class's own Imp methods.
	 */
	private Imp imp() {
		
		return (Imp) (Object) imp;
	}
	
	private static final class Imp extends SyncHaltTaskTemplate.Imp {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(CryptModule.INSTANCE, Imp.class);

		private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
		/**
		 * Mutable working copy of the table, changed only by runImpl; readers get immutable
		 * snapshots built from it.
		 */
		private final CertificateIssuanceDisplayTable.Builder intTable = CertificateIssuanceDisplayTable.Builder.newInstance();
		/**
		 * Map handled by the previous run, null before the first run; it tells runImpl and
		 * onReleaseImpl which issuances still carry this task's listener.
		 */
		private CertificateIssuanceMap intCertificateIssuanceMap;
		
		/**
		 * Cached snapshot, null when stale. Two getTable calls with no change in between return
		 * the same instance.
		 */
		private CertificateIssuanceDisplayTable extTable;
		private Signal extTableUpdatedSignal = Signal.newInstance();
		
		private Imp(CertificateIssuanceTableService certificateIssuanceTableService, TraceAnchorFactory anchorFactory)
		{
			super(SORT, CertificateIssuanceDisplayTableService.class, anchorFactory);
			
			PbArguments.checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
		}

		public CertificateIssuanceDisplayTable getTable() {
			
			synchronized(isMonitor)
			{
				checkReleased();
				
				if(extTable == null)
				{
					extTable = intTable.build();
				}
				
				return extTable;
			}
		}

		public void addTableUpdatedSignalable(Signalable signalable) {
			
			synchronized(isMonitor)
			{
				checkReleased();
				extTableUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeTableUpdatedSignalable(Signalable signalable) {
			
			synchronized(isMonitor)
			{
				checkReleased();
				extTableUpdatedSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void startImpl()
		{
			runImpl();
		}
		
		@Override
		protected void runImpl()
		{
			// Set by any add, replace or removal so the signal fires once per run, not once per
			// entry.
			boolean mapUpdated = false;
			
			// Registering before reading the map means a map change that lands after getMap still
			// triggers another run.
			fixCertificateIssuanceTableService.addMapUpdatedSignalable(isTask.asSignalable());
			
			CertificateIssuanceMap newCertificateIssuanceMap = fixCertificateIssuanceTableService.getMap();

			try
			{
				for(Iterator<CertificateIssuanceDisplayTableEntry> it = intTable.values().iterator(); it.hasNext();)
				{
					CertificateIssuanceDisplayTableEntry entry = it.next();
					
					if(newCertificateIssuanceMap.containsKey(entry.getKey()) == false)
					{
						// On the first run no previous map exists, so there is no listener to
						// detach.
						if(intCertificateIssuanceMap != null)
						{
							PbOptional<CertificateIssuance> certificateIssuance = intCertificateIssuanceMap.get(entry.getKey());
							
							try
							{
								// An entry key is only added while its issuance is in the
								// processed map, so a key held by the table must be present in the
								// previous map.
								PbAsserts.assertPresent(certificateIssuance, "certificateIssuance");
								
								certificateIssuance.get().removeDisplayNameUpdatedSignalable(isTask.asSignalable());
							}
							finally
							{
								References.cleanup(certificateIssuance);
							}
						}
				
						it.remove();
						
						mapUpdated = true;
					}
				}
				
				for(CertificateIssuance certificateIssuance : newCertificateIssuanceMap.values())
				{
					// Subscribing before reading the name means a name change right after the read
					// still reruns the task.
					certificateIssuance.addDisplayNameUpdatedSignalable(isTask.asSignalable());
					
					PbOptional<CertificateIssuanceDisplayName> displayName = certificateIssuance.getDisplayName();
					
					if(displayName.isPresent())
					{
						PbOptional<CertificateIssuanceDisplayTableEntry> entry = intTable.get(certificateIssuance.getKey());
						
						// An entry is rewritten only when it is absent or its name differs. If the
						// name is unchanged, mapUpdated stays false and listeners are not woken.
						if(!entry.isPresent() || !entry.get().getDisplayName().equals(displayName.get()))
						{
							intTable.add(CertificateIssuanceDisplayTableEntry.newInstance(certificateIssuance.getKey(), displayName.get()));
							
							mapUpdated = true;
						}
					}
					else
					{
						// An issuance without a display name is taken out of the table; the flag
						// is set only if an entry was actually removed.
						if(intTable.remove(certificateIssuance.getKey()).isPresent())
						{
							mapUpdated = true;
						}
					}
				}

				// Stores this run's map as the baseline for the next run's detaching of vanished
				// keys.
				intCertificateIssuanceMap = References.copyNullable(intCertificateIssuanceMap, newCertificateIssuanceMap);
				
				// Clearing extTable forces a rebuild on the next getTable. The old signal is
				// asserted to wake listeners, then swapped for a new one so that later changes can
				// be signalled again.
				if(mapUpdated)
				{
					extTable = null;
					extTableUpdatedSignal.setAsserted();
					extTableUpdatedSignal = Signal.newInstance();
					
					isTrs.setProperty("table", intTable);
				}
			}
			finally
			{
				// Releases the map obtained from getMap on every path, including exceptions.
				References.cleanup(newCertificateIssuanceMap);
			}
		}

		@Override
		protected void onReleaseImpl() {
	
			fixCertificateIssuanceTableService.removeMapUpdatedSignalable(isTask.asSignalable());
			
			if(intCertificateIssuanceMap != null)
			{
				for(CertificateIssuance certificateIssuance : intCertificateIssuanceMap.values())
				{
					certificateIssuance.removeDisplayNameUpdatedSignalable(isTask.asSignalable());
				}
			}
			
			References.cleanup(fixCertificateIssuanceTableService);
			References.cleanupNullable(intCertificateIssuanceMap);
		}
	}
}
