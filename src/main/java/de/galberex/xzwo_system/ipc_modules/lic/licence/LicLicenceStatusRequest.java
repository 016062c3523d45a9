/*
 * Asks for one object's status over IPC and turns the reply into a licence status value. The
 * constructor creates a CsipcObjectStatusRequest, which sends the request, and wraps that
 * request's future result in a transformation. On success the transformation restores a CsStatus
 * from the returned store and reads the string item named by Items.LIC_LICENCE_STATUS. Errors from
 * the wrapped request pass through unchanged. Timeout, store and the support check all come from
 * the wrapped request.
 */
package de.galberex.xzwo_system.ipc_modules.lic.licence;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItem;
import de.galberex.xzwo.cs.status.CsStatusItemMissingException;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;
import de.galberex.xzwo_system.ipc_modules.csipc.CsipcObjectStatusRequest;

public final class LicLicenceStatusRequest {
	
	public static LicLicenceStatusRequest newInstance(final IpcClientSession session, final CsObjectRecordName objectName, final PbOptional<PbDuration> timeout) {
		return new LicLicenceStatusRequest(session, objectName, timeout);
	}
	
	/**
	 * Uses an empty timeout, so the wrapped request gets PbOptional.empty() as its timeout.
	 */
	public static LicLicenceStatusRequest newInstance(final IpcClientSession session, final CsObjectRecordName objectName) {
		return newInstance(session, objectName, PbOptional.empty());
	}
	
	/**
	 * Licence status has no IPC function of its own, so support depends only on the generic object
	 * status function.
	 */
	public static boolean supported(final IpcFunctionTable table) {
		return CsipcObjectStatusRequest.supported(table);
	}
	
	private final CsipcObjectStatusRequest moduleStatusRequest;
	/**
	 * Holds the transformed view of the wrapped request's result, so callers see a
	 * LicLicenceStatus rather than a raw PbStore.
	 */
	private final PbFutureResult<LicLicenceStatus, PbException> result;
	
	private LicLicenceStatusRequest(final IpcClientSession session, final CsObjectRecordName objectName, final PbOptional<PbDuration> timeout) {
		this.moduleStatusRequest = CsipcObjectStatusRequest.newInstance(session, objectName, timeout);
		// The first transform runs on a successful reply. The second runs on a failed one.
		this.result = PbTransformedFutureResult.newInstance(moduleStatusRequest.getResult(), new PbTransformedFutureResult.Transformation<PbStore, LicLicenceStatus, PbException, PbException>() {
			@Override
			public LicLicenceStatus transform(final PbStore data) throws PbException {
				PbOptional<LicLicenceStatus> result = PbOptional.empty();
				
				final CsStatus status = CsStatus.restore(data);
				final PbOptional<CsStatusItem> licLicenceStatus = status.get(Items.LIC_LICENCE_STATUS.getName());
				// Only a string item is parsed. A missing item or an item of another kind leaves
				// result empty.
				if (licLicenceStatus.isPresent() && licLicenceStatus.get().isItemString()) {
					result = LicLicenceStatus.fromString(licLicenceStatus.get().asItemString().getValue());
				}
				// This also covers a string that LicLicenceStatus.fromString cannot map. An
				// unknown value is therefore reported as a missing item, not as a parse error.
				if (!result.isPresent()) {
					throw PbException.newInstance(CsStatusItemMissingException.newInstance(Items.LIC_LICENCE_STATUS.getName()));
				}
				return result.get();
			}
			@Override
			public PbException transform(final PbException exception) {
				return exception;
			}
		});
	}
	
	public PbOptional<PbDuration> getTimeout() {
		return moduleStatusRequest.getTimeout();
	}
	
	public PbFutureResult<LicLicenceStatus, PbException> getResult() {
		return result;
	}
	
	/**
	 * Adds no licence-specific fields, so the stored form is the same as that of the wrapped
	 * status request.
	 */
	public PbStore store() {
		return moduleStatusRequest.store();
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	public enum Items {
		LIC_LICENCE_STATUS("licLicenceStatus");
		
		private final CsStatusItemName name;
		
		/**
		 * The string is checked for null before being turned into a CsStatusItemName.
		 */
		private Items(final String name) {
			PbArguments.checkNotNull(name, "name");
			
			this.name = CsStatusItemName.newInstance(name);
		}
		
		public CsStatusItemName getName() {
			return name;
		}
	}
}
