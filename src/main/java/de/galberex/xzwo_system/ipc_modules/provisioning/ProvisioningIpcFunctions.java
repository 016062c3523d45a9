/*
 * Gives callers provisioning calls over one IPC client session, held for the life of this
 * reference-counted object. The constructor retains the session and onRelease passes it to
 * References.cleanup, so calls belong between construction and release. multicastDevices runs the
 * released check and builds a ProvisioningMulticastDevicesRequest while holding the base-class
 * monitor. It then returns that request's future after leaving the lock.
 */
package de.galberex.xzwo_system.ipc_modules.provisioning;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.provisioning.multicast.ProvisioningMulticastDeviceList;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.provisioning.multicast.ProvisioningMulticastDevicesRequest;

/**
 * Provides the functions of the provisioning ipc module.
 */
public class ProvisioningIpcFunctions extends BaseReferenceCountedObject {
	/**
	 * Module sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, ProvisioningIpcFunctions.class);

	/**
	 * Delegates with an empty optional, so every overload ends in the same private constructor.
	 */
	public static ProvisioningIpcFunctions newInstance(IpcClientSession session) {
		return newInstance(session, PbOptional.<TraceAnchorFactory> empty());
	}

	public static ProvisioningIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
		return newInstance(session, PbOptional.<TraceAnchorFactory> of(anchorFactory));
	}

	public static ProvisioningIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new ProvisioningIpcFunctions(session, anchorFactory);
	}

	private ProvisioningIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		fixSession = References.retain(session);
	}

	/**
	 * Requests the list of multicast devices.
	 * 
	 * @return multicast device list result
	 */
	public PbFutureResult<ProvisioningMulticastDeviceList, PbException> multicastDevices() {
		PbFutureResult<ProvisioningMulticastDeviceList, PbException> result;
		// The request sends as soon as it is constructed, so the lock covers both the released
		// check and the send. The returned future completes later, without the lock.
		synchronized (isMonitor) {
			checkReleased();
			result = ProvisioningMulticastDevicesRequest.newInstance(fixSession).getResult();
		}
		return result;
	}

	@Override
	protected void onRelease() {
		// Pairs with the retain in the constructor. Nothing in this class reads fixSession after
		// this.
		References.cleanup(fixSession);
	}

	private IpcClientSession fixSession;

}
