/*
 * Proxy for the status of one standby master object, identified by product and object record name
 * and reached over an IPC session. The generic work lives in CsObjectStatusIpcProxy. This class
 * supplies the type-specific pieces: which session establishment to create, and how to turn a
 * status value into a PbStore.
 */
package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterStatusReporterStatusSystemData;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.cs.CsObjectStatusIpcProxy;

public final class AnStandbyMasterStatusIpcProxy
	extends CsObjectStatusIpcProxy<AnStandbyMasterStatusSessionEstablishment, AnStandbyMasterStatusSession, AnStandbyMasterStatusReporterStatusSystemData>
{
	public static AnStandbyMasterStatusIpcProxy newInstance(XzwoProduct product,
		XzwoSystemSessionEstablisher sessionEstablisher, CsObjectRecordName objectName,
		TraceAnchorFactory anchorFactory)
	{
		// The factory's reference to imp is released in the finally, after the wrapper has been
		// built or construction has thrown.
		Imp imp = new Imp(product, sessionEstablisher, objectName, anchorFactory);
		try
		{
			return new AnStandbyMasterStatusIpcProxy(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
		AnStandbyMasterStatusIpcProxy.class);

	private AnStandbyMasterStatusIpcProxy(Imp imp)
	{
		super(SORT, imp);
	}

	private static final class Imp
		extends CsObjectStatusIpcProxy.Imp<AnStandbyMasterStatusSessionEstablishment, AnStandbyMasterStatusSession, AnStandbyMasterStatusReporterStatusSystemData>
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

		private Imp(XzwoProduct product, XzwoSystemSessionEstablisher sessionEstablisher, CsObjectRecordName objectName,
			TraceAnchorFactory anchorFactory)
		{
			// Passes this proxy's class and SORT, along with the connection parameters, to the
			// generic superclass.
			super(SORT, AnStandbyMasterStatusIpcProxy.class, product, sessionEstablisher, objectName, anchorFactory);
		}

		/**
		 * Called by the superclass with a live session; each call creates a new standby master
		 * session establishment for that session and object name.
		 */
		@Override
		protected AnStandbyMasterStatusSessionEstablishment newSessionEstablishment(XzwoProduct product,
			XzwoSystemSession session, CsObjectRecordName objectName, TraceAnchorFactory anchorFactory)
		{
			return AnStandbyMasterStatusSessionEstablishment.newInstance(product, session, objectName, anchorFactory);
		}

		/**
		 * Rejects a null status before delegating to the status's own store().
		 */
		@Override
		protected PbStore storeObjectStatus(AnStandbyMasterStatusReporterStatusSystemData objectStatus)
		{
			PbArguments.checkNotNull(objectStatus, "objectStatus");
			return objectStatus.store();
		}

	}
}
