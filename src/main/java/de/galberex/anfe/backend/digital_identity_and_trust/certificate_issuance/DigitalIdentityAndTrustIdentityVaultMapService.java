/*
 * Keeps one DigitalIdentityAndTrustIdentityVaultService for each config object that names both an
 * identity vault identifier and a certificate issuance key, in step with the anynode
 * configuration. The public class is a lock-guarded facade over Imp, which runs as an async task.
 * Each run re-arms a config-updated signal that wakes the task. It reloads the config when it
 * changed, ends services whose object vanished or lost its settings, and recreates services whose
 * identifier or key changed. Readers get a lazily built map snapshot and can subscribe to a signal
 * that is asserted once per batch of changes and then replaced.
 */
package de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.Iterator;

public final class DigitalIdentityAndTrustIdentityVaultMapService extends AsyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT
		= ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DigitalIdentityAndTrustIdentityVaultMapService.class);

				
	public static DigitalIdentityAndTrustIdentityVaultMapService newInstance(
		final XzwoSystemSessionEstablisher sessionEstablisher,
		final CertificateIssuanceTableService certificateIssuanceTableService,
		final AnynodeConfigService anynodeConfigService,
		final TraceAnchorFactory anchorFactory)
	{
		// The factory releases its own reference to imp once the service is constructed, and also
		// when construction throws.
		final Imp imp = new Imp(sessionEstablisher, certificateIssuanceTableService, anynodeConfigService, anchorFactory);
		
		try
		{
			return new DigitalIdentityAndTrustIdentityVaultMapService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}
	
	
	private DigitalIdentityAndTrustIdentityVaultMapService(final Imp imp)
	{
		super(SORT, imp);
	}

	
	public PbOptional<DigitalIdentityAndTrustIdentityVaultService> getService(final CsObjectRecordName objectName)
	{
		PbArguments.checkNotNull(objectName, "objectName");
		
		
		// Each facade method takes the lock and checks release state before delegating to imp.
		synchronized(isMonitor)
		{
			checkReleased();
			
			return imp().getService(objectName);
		}
	}


	public DigitalIdentityAndTrustIdentityVaultServiceMap getServices()
	{
		synchronized(isMonitor)
		{
			checkReleased();
			
			return imp().getServices();
		}
	}
	
	
	public void addServicesUpdatedSignalable(final Signalable signalable)
	{
		synchronized(isMonitor)
		{
			checkReleased();
			
			imp().addServicesUpdatedSignalable(signalable);
		}
	}


	public void removeServicesUpdatedSignalable(final Signalable signalable)
	{
		synchronized(isMonitor)
		{
			checkReleased();
			
			imp().removeServicesUpdatedSignalable(signalable);
		}
	}
	
	
	/**
	 * The cast holds because the only constructor is given an Imp.
	 */
	private Imp imp()
	{
		return (Imp) imp;
	}
	
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT
			= ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		
		/**
		 * A single identifier db shared by every service this task creates.
		 */
		private final DigitalIdentityAndTrustIdentityVaultIdentifierDb fixVaultIdentifierDb;
		private final XzwoSystemSessionEstablisher fixSessionEstablisher;
		private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
		private final AnynodeConfigService fixAnynodeConfigService;

		/**
		 * Working map, changed only by runImpl. extServices is a snapshot built from it on demand
		 * and dropped whenever the map changes.
		 */
		private final DigitalIdentityAndTrustIdentityVaultServiceMap.Builder intServices
			= DigitalIdentityAndTrustIdentityVaultServiceMap.Builder.newInstance();
		/**
		 * Null until the first run. Its assertion means the anynode config reported an update.
		 */
		private Signal intConfigUpdatedSignal;
		/**
		 * Null until the config is first read, which keeps "never loaded" apart from an empty
		 * config.
		 */
		private PbOptional<AnynodeConfigSystemData> intConfig;

		private DigitalIdentityAndTrustIdentityVaultServiceMap extServices;
		/**
		 * Replaced right after each assertion, so new subscribers wait for the next change rather
		 * than seeing the old one.
		 */
		private Signal extServicesUpdatedSignal = Signal.newInstance();
		
		
		private Imp(final XzwoSystemSessionEstablisher sessionEstablisher,
				final CertificateIssuanceTableService certificateIssuanceTableService,
				final AnynodeConfigService anynodeConfigService,
				final TraceAnchorFactory anchorFactory)
		{
			super(SORT, DigitalIdentityAndTrustIdentityVaultMapService.class, anchorFactory);
			
			
			PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
			PbArguments.checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
			PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");

			
			fixVaultIdentifierDb = DigitalIdentityAndTrustIdentityVaultIdentifierDb.newInstance();
			// Each dependency is retained and anchored under this task's trace. All of them are
			// released in onReleaseImpl.
			fixSessionEstablisher = References.retain(sessionEstablisher);
			fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
			fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
			fixCertificateIssuanceTableService.completeAnchor(isTrs.parentAnchorFactory());
			fixAnynodeConfigService = References.retain(anynodeConfigService);
			fixAnynodeConfigService.completeAnchor(isTrs.parentAnchorFactory());
		}
		
		
		public DigitalIdentityAndTrustIdentityVaultServiceMap getServices()
		{
			synchronized(isMonitor)
			{
				checkReleased();
				
				
				// The snapshot is built at most once per change. The caller receives a retained
				// reference.
				if(extServices == null)
				{
					extServices = intServices.build();
				}
				
				return References.retain(extServices);
			}
		}


		public PbOptional<DigitalIdentityAndTrustIdentityVaultService> getService(final CsObjectRecordName objectName)
		{
			PbArguments.checkNotNull(objectName, "objectName");


			synchronized(isMonitor)
			{
				checkReleased();


				// Reads the working map directly, so no snapshot is built.
				return intServices.get(objectName);
			}
		}


		public void addServicesUpdatedSignalable(final Signalable signalable)
		{
			synchronized(isMonitor)
			{
				checkReleased();
				
				extServicesUpdatedSignal.addSignalable(signalable);
			}
		}


		public void removeServicesUpdatedSignalable(final Signalable signalable)
		{
			synchronized(isMonitor)
			{
				checkReleased();
				
				extServicesUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		
		@Override
		protected void startImpl()
		{
			// Starting performs a full run right away, which registers the config signal and
			// builds the first set of services.
			runImpl();
		}
	
	
		@Override
		protected void runImpl()
		{
			final String trsMethod = "runImpl";

			// Once a halt is requested, the task halts without reading the config.
			if(extHalt)
			{
				haltTask();

				return;
			}


			boolean updateConfig = false;
			boolean updateServices = false;


			// On the first run, or after the previous signal fired, a new signal is registered
			// with the config, so the next config change wakes this task again.
			if(intConfigUpdatedSignal == null || intConfigUpdatedSignal.isAsserted())
			{
				intConfigUpdatedSignal = Signal.newInstance();
				intConfigUpdatedSignal.addSignalable(isTask.asSignalable());
				fixAnynodeConfigService.config().addUpdatedSignalable(intConfigUpdatedSignal.asSignalable());

				updateConfig = true;
			}

			if(intConfig == null || updateConfig)
			{
				final PbOptional<AnynodeConfigSystemData> config = fixAnynodeConfigService.config().get();

				// If the config value is unchanged, services are not rebuilt, even though the
				// signal fired.
				if(intConfig == null || !intConfig.equals(config))
				{
					intConfig = config;
					
					isTrs.append(getClass(), trsMethod, "anynode config was updated.");

					updateServices = true;
				}

			}


			if(updateServices)
			{
				// With no config, the object table is empty, so the first pass ends every existing
				// service.
				ConfigStatusObjectTable objects = ConfigStatusObjectTable.getEmptyInstance();
				if(intConfig.isPresent())
				{
					objects = intConfig.get().getData().getObjects();
				}


				boolean servicesUpdated = false;


				// First pass: end and drop services whose object no longer exists in the config.
				for(Iterator<DigitalIdentityAndTrustIdentityVaultService> it = intServices.values().iterator(); it.hasNext();)
				{
					final DigitalIdentityAndTrustIdentityVaultService service = it.next();

					if(!objects.contains(service.getObjectName()))
					{
						service.removeVaultItemAndEnd();
						it.remove();

						servicesUpdated = true;
					}
				}

				// Second pass: only DigitalIdentityAndTrust and NetworkSecurityProfile objects
				// supply values. Every other object keeps both values empty and goes through the
				// removal branch.
				for(final ConfigStatusObjectRecord<?, ?> object: objects)
				{

					PbOptional<CertificateIssuanceKey> certificateIssuanceKey = PbOptional.empty();
					PbOptional<PbIdentifier> vaultIdentifier = PbOptional.empty();

					if(object instanceof DigitalIdentityAndTrust)
					{
						final DigitalIdentityAndTrust digitalIdentityAndTrust = (DigitalIdentityAndTrust) object;

						vaultIdentifier = digitalIdentityAndTrust.getConfig().getIdentityVaultIdentifier();

						certificateIssuanceKey = digitalIdentityAndTrust.getConfig().getIdentityCertificateIssuanceKey();
					}
					else if(object instanceof NetworkSecurityProfile)
					{
						final NetworkSecurityProfile networkSecurityProfile = (NetworkSecurityProfile) object;

						vaultIdentifier = networkSecurityProfile.getConfig()
							.getPrivateDigitalIdentityAndTrustOptions()
							.getIdentityVaultIdentifier();

						certificateIssuanceKey = networkSecurityProfile.getConfig()
							.getPrivateDigitalIdentityAndTrustOptions()
							.getIdentityCertificateIssuanceKey();
					}

					// If either value is missing, the object should have no service, so any
					// existing one is ended and removed.
					if(!vaultIdentifier.isPresent() || !certificateIssuanceKey.isPresent())
					{
						final PbOptional<DigitalIdentityAndTrustIdentityVaultService> service = intServices.removeAndGet(object.getName());
						try
						{
							if(service.isPresent())
							{
								service.get().removeVaultItemAndEnd();
	
								servicesUpdated = true;
							}
						}
						finally
						{
							References.cleanup(service);
						}

						continue;
					}


					final PbOptional<DigitalIdentityAndTrustIdentityVaultService> service = intServices.get(object.getName());
					try
					{
						// For example, if the vault identifier is the same but the key changed,
						// the service is recreated without removeVaultItemAndEnd. If the
						// identifier changed, the old service is ended first.
						if(!service.isPresent()
								|| !service.get().getVaultIdentifier().equals(vaultIdentifier.get())
								|| !service.get().getCertificateIssuanceKey().equals(certificateIssuanceKey.get()))
						{
							if(service.isPresent() && !service.get().getVaultIdentifier().equals(vaultIdentifier.get()))
							{
								service.get().removeVaultItemAndEnd();
							}
	
							// The old entry is dropped from the map whether or not it was ended
							// above.
							intServices.remove(object.getName());
	
							final DigitalIdentityAndTrustIdentityVaultService newService
								= DigitalIdentityAndTrustIdentityVaultService.newInstance(
									fixVaultIdentifierDb,
									fixSessionEstablisher,
									fixCertificateIssuanceTableService,
									fixAnynodeConfigService,
									object.getName(),
									vaultIdentifier.get(),
									certificateIssuanceKey.get(),
									isTrs.parentAnchorFactory());
							try
							{
								intServices.put(object.getName(), newService);
							}
							finally
							{
								// The creation reference is released after put, and the map entry
								// keeps the service.
								References.cleanup(newService);
							}

							servicesUpdated = true;
						}
					}
					finally
					{
						References.cleanup(service);
					}
				}
				
				
				if(servicesUpdated)
				{
					// The snapshot is dropped so the next getServices rebuilds it. The signal is
					// asserted for this batch and then replaced.
					extServices = References.unsetNullable(extServices);
					extServicesUpdatedSignal.setAsserted();
					extServicesUpdatedSignal = Signal.newInstance();
				}
			}
		}


		@Override
		protected void onReleaseImpl()
		{
			// The signal is created in runImpl, so it is only unregistered if runImpl has run at
			// least once before release.
			if(intConfigUpdatedSignal != null)
			{
				fixAnynodeConfigService.config().removeUpdatedSignalable(intConfigUpdatedSignal.asSignalable());
			}

			// The dependencies are released only after the config signal is removed, because that
			// removal still goes through fixAnynodeConfigService.
			References.cleanup(fixSessionEstablisher);
			References.cleanup(fixCertificateIssuanceTableService);
			References.cleanup(fixAnynodeConfigService);
			
			References.cleanup(intServices);
			
			References.cleanupNullable(extServices);
			
			// Base release runs last, after this class's own state is released.
			super.onReleaseImpl();
		}
	}
}
