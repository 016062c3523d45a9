/*
 * Keeps a map from link identifier to the status IPC proxy of the standby master configured with
 * that identifier, and rebuilds it each time the task runs. The public wrapper checks it is
 * unreleased and forwards each call to Imp under its monitor. On each run, Imp reads the current
 * configuration and the per-object proxies from the two services, prunes stale map entries, adds
 * new ones, and asserts a signal that listeners registered through addProxiesUpdatedSignalable can
 * observe. On release, Imp unregisters the task from both services and drops the references it
 * holds.
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.cs.CsObjectTableStatusService;

import java.util.Iterator;

public final class AnStandbyMasterLinkIdentifierStatusService
	extends AsyncHaltTaskTemplate
{
	/**
	 * Builds Imp first, then wraps it; the finally releases the factory's own reference to imp
	 * whether construction returns or throws.
	 */
	public static AnStandbyMasterLinkIdentifierStatusService newInstance(XzwoProduct product,
		CsConfigurationService csConfigurationService, CsObjectTableStatusService csObjectTableStatusService,
		TraceAnchorFactory anchorFactory)
	{
		Imp imp = new Imp(product, csConfigurationService, csObjectTableStatusService, anchorFactory);
		try
		{
			return new AnStandbyMasterLinkIdentifierStatusService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
		AnStandbyMasterLinkIdentifierStatusService.class);

	private AnStandbyMasterLinkIdentifierStatusService(Imp imp)
	{
		super(SORT, imp);
	}

	public XzwoProduct getProduct()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp().getProduct();
		}
	}

	/**
	 * Reflects whether the latest task run found a configuration; it stays false until a run finds
	 * one.
	 */
	public boolean isObjectTablePresent() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isObjectTablePresent();
		}
	}

	/**
	 * Empty when no task run has added a master with this link identifier, or when a later run
	 * pruned it.
	 */
	public PbOptional<AnStandbyMasterStatusIpcProxy> getProxy(PbIdentifier linkIdentifier)
	{
		synchronized (isMonitor) {
			checkReleased();
			return imp().getProxy(linkIdentifier);
		}
	}

	/**
	 * The signalable joins whichever signal instance is current at call time.
	 */
	public void addProxiesUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addProxiesUpdatedSignalable(signalable);
		}
	}

	public void removeProxiesUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeProxiesUpdatedSignalable(signalable);
		}
	}

	private Imp imp()
	{
		return (Imp)imp;
	}

	private static final class Imp
		extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

		/**
		 * Fixed dependencies, set once in the constructor; the two services are retained here and
		 * released in onReleaseImpl.
		 */
		private final XzwoProduct fixProduct;
		private final CsConfigurationService fixCsConfigurationService;
		private final CsObjectTableStatusService fixCsObjectTableStatusService;

		/**
		 * Mutable state that runImpl writes and the public accessors read.
		 */
		private boolean extObjectTablePresent;
		private final ReferenceCountedObjectMap.Builder<PbIdentifier, AnStandbyMasterStatusIpcProxy> extProxies = ReferenceCountedObjectMap.Builder
			.newInstance();
		private Signal extProxiesUpdatedSignal = Signal.newInstance();

		private Imp(XzwoProduct product, CsConfigurationService csConfigurationService,
			CsObjectTableStatusService csObjectTableStatusService, TraceAnchorFactory anchorFactory)
		{
			// product is null-checked inline because its string form is passed to the superclass
			// constructor, which must run before any other statement.
			super(SORT, PbArguments.checkNotNull(product, "product").toString(),
				AnStandbyMasterLinkIdentifierStatusService.class, anchorFactory);

			PbArguments.checkNotNull(csConfigurationService, "csConfigurationService");
			PbArguments.checkNotNull(csObjectTableStatusService, "csObjectTableStatusService");

			fixProduct = product;
			// Each service is retained, then has its anchor completed with this task's parent
			// anchor factory.
			fixCsConfigurationService = References.retain(csConfigurationService);
			fixCsConfigurationService.completeAnchor(isTrs.parentAnchorFactory());
			fixCsObjectTableStatusService = References.retain(csObjectTableStatusService);
			fixCsObjectTableStatusService.completeAnchor(isTrs.parentAnchorFactory());
		}

		public XzwoProduct getProduct()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				return fixProduct;
			}
		}

		public boolean isObjectTablePresent() {
			synchronized (isMonitor) {
				checkReleased();
				return extObjectTablePresent;
			}
		}

		public PbOptional<AnStandbyMasterStatusIpcProxy> getProxy(PbIdentifier linkIdentifier)
		{
			PbArguments.checkNotNull(linkIdentifier, "linkIdentifier");

			synchronized (isMonitor)
			{
				checkReleased();
				return extProxies.get(linkIdentifier);
			}
		}

		public void addProxiesUpdatedSignalable(Signalable signalable) {
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized (isMonitor) {
				checkReleased();
				extProxiesUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeProxiesUpdatedSignalable(Signalable signalable) {
			PbArguments.checkNotNull(signalable, "signalable");
			synchronized (isMonitor) {
				checkReleased();
				extProxiesUpdatedSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void startImpl() {
			// Only schedules the task; all map maintenance happens in runImpl.
			isTask.schedule();
		}

		@Override
		protected void runImpl() {
			// A pending halt ends the task before any registration or map change.
			if (extHalt) {
				haltTask();
				return;
			}

			// Registers the task's signalable with both services on every run, so that changes to
			// the proxy set or to the configuration reach the task.
			fixCsObjectTableStatusService.addAnStandbyMasterProxiesUpdatedSignalable(isTask.asSignalable());
			fixCsConfigurationService.value().addUpdatedSignalable(isTask.asSignalable());

			PbOptional<CsConfigurationSystemData> config = fixCsConfigurationService.value().get();

			// Asserts the signal only when presence changes, for example from false to true when a
			// configuration first appears.
			if (extObjectTablePresent != config.isPresent()) {
				extObjectTablePresent = config.isPresent();
				extProxiesUpdatedSignal.setAsserted();
			}

			// Without a configuration the empty table is used, so the pruning pass removes every
			// entry and the adding pass adds none.
			CsObjectTable objects = config.isPresent()
					? config.get().getData().getObjects()
					: CsObjectTable.getEmptyInstance();

			// Pruning pass: an entry survives only if some slave object has the same link
			// identifier and the proxy that the status service reports for that object's name
			// equals the stored proxy.
			for (Iterator<ReferenceCountedObjectMap.Entry<PbIdentifier, AnStandbyMasterStatusIpcProxy>> it = extProxies.entrySet().iterator(); it.hasNext();) {
				ReferenceCountedObjectMap.Entry<PbIdentifier, AnStandbyMasterStatusIpcProxy> entry = it.next();
				boolean found = false;
				for (AnStandbySlave object : objects.anStandbySlaves()) {
					PbIdentifier linkIdentifier = object.getConfig().getLinkIdentifier().orElse(null);
					if (linkIdentifier == null || !linkIdentifier.equals(entry.getKey())) continue;

					// The lookup result is cleaned up in the finally whether or not it matched.
					PbOptional<AnStandbyMasterStatusIpcProxy> proxy = fixCsObjectTableStatusService.getAnStandbyMasterProxy(object.getName());
					try {
						if (proxy.isPresent() && proxy.get().equals(entry.value())) {
							found = true;
							break;
						}
					} finally {
						References.cleanup(proxy);
					}
				}

				if (!found) {
					// Removing through the iterator keeps the iteration valid while entries are
					// dropped.
					it.remove();
					extProxiesUpdatedSignal.setAsserted();
					isTrs.appendFmt(getClass(), "runImpl", "Object status removed. Link Identifier: %s", entry.getKey());
				}
			}

			// Adding pass: masters with no link identifier, or with an identifier already mapped,
			// are skipped; if two masters share identifier X, only the first one with a present
			// proxy is stored.
			for (AnStandbyMaster object : objects.anStandbyMasters()) {
				PbIdentifier linkIdentifier = object.getConfig().getLinkIdentifier().orElse(null);
				if (linkIdentifier == null) continue;
				if (extProxies.containsKey(linkIdentifier)) continue;

				PbOptional<AnStandbyMasterStatusIpcProxy> proxy = fixCsObjectTableStatusService.getAnStandbyMasterProxy(object.getName());
				try {
					if (proxy.isPresent()) {
						// proxy.get() is stored, traced and has its anchor completed before the
						// finally cleans up the lookup result.
						extProxies.put(linkIdentifier, proxy.get());
						extProxiesUpdatedSignal.setAsserted();
						isTrs.appendFmt(getClass(), "runImpl", "Object status added. Link Identifier: %s", linkIdentifier);
						proxy.get().completeAnchor(isTrs.parentAnchorFactory());
					}
				} finally {
					References.cleanup(proxy);
				}
			}

			// An asserted signal is replaced by a fresh, unasserted instance, so the next change
			// asserts it anew; later registrations go to the new instance.
			if (extProxiesUpdatedSignal.isAsserted()) {
				extProxiesUpdatedSignal = Signal.newInstance();
			}
		}

		@Override
		protected void onReleaseImpl()
		{
			// Unregisters from both services before releasing them, then releases the proxy map
			// and finally the superclass state.
			fixCsObjectTableStatusService.removeAnStandbyMasterProxiesUpdatedSignalable(isTask.asSignalable());
			fixCsConfigurationService.value().removeUpdatedSignalable(isTask.asSignalable());

			References.cleanup(fixCsConfigurationService);
			References.cleanup(fixCsObjectTableStatusService);
			References.cleanup(extProxies);

			super.onReleaseImpl();
		}
	}
}
