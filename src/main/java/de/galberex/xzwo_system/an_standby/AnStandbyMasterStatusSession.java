/*
 * Session that carries one standby master's status through the generic object status session. The
 * superclass drives the flow and calls the conversions supplied here: restoring a status from a
 * CsStatus, storing it back to one, wrapping a status with a system identifier into system data,
 * and unwrapping it again. Notifications for the object are delivered through the given IPC notify
 * queue.
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.ipc.IpcClientNotify;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbIdentifier;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterStatusReporterStatus;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterStatusReporterStatusSystemData;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItemMissingException;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.cs.CsObjectStatusSession;

public final class AnStandbyMasterStatusSession
	extends
		CsObjectStatusSession<AnStandbyMasterStatusReporterStatus, AnStandbyMasterStatusReporterStatusSystemData>
{
	public static AnStandbyMasterStatusSession newInstance(XzwoProduct product, XzwoSystemSession session,
		PbIdentifier identifier, CsObjectRecordName objectName,
		PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue, TraceAnchorFactory anchorFactory)
	{
		// The factory's reference to imp is released in the finally whether construction succeeds
		// or throws.
		Imp imp = new Imp(product, session, identifier, objectName, objectStatusNotifyQueue, anchorFactory);
		try
		{
			return new AnStandbyMasterStatusSession(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
		AnStandbyMasterStatusSession.class);

	private AnStandbyMasterStatusSession(Imp imp)
	{
		super(SORT, imp);
	}

	private static final class Imp
		extends
			CsObjectStatusSession.Imp<AnStandbyMasterStatusReporterStatus, AnStandbyMasterStatusReporterStatusSystemData>
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

		private Imp(XzwoProduct product, XzwoSystemSession session, PbIdentifier identifier,
			CsObjectRecordName objectName, PbConcurrentQueue<IpcClientNotify> objectStatusNotifyQueue,
			TraceAnchorFactory anchorFactory)
		{
			// Passes AnStandbyMaster.SORT alongside the object name, tying the session to standby
			// master objects.
			super(SORT, AnStandbyMasterStatusSession.class, product, session, identifier, objectName,
				AnStandbyMaster.SORT, objectStatusNotifyQueue, anchorFactory);
		}

		/**
		 * Any CsStatusItemMissingException from restoreFromCsStatus passes through to the
		 * superclass.
		 */
		@Override
		protected AnStandbyMasterStatusReporterStatus restoreObjectStatus(CsStatus status)
			throws CsStatusItemMissingException
		{
			return AnStandbyMasterStatusReporterStatus.restoreFromCsStatus(status);
		}

		/**
		 * Inverse of restoreObjectStatus, converting the status back through storeToCsStatus.
		 */
		@Override
		protected CsStatus storeObjectStatus(AnStandbyMasterStatusReporterStatus objectStatus)
		{
			return objectStatus.storeToCsStatus();
		}

		/**
		 * Pairs the status with the system identifier; unwrap below returns only the status and
		 * drops that identifier.
		 */
		@Override
		protected AnStandbyMasterStatusReporterStatusSystemData wrap(PbIdentifier systemIdentifier,
			AnStandbyMasterStatusReporterStatus objectStatus)
		{
			return AnStandbyMasterStatusReporterStatusSystemData.newInstance(systemIdentifier, objectStatus);
		}

		@Override
		protected AnStandbyMasterStatusReporterStatus unwrap(
			AnStandbyMasterStatusReporterStatusSystemData objectStatusSystemData)
		{
			return objectStatusSystemData.getData();
		}
	}
}
