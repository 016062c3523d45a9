/*
 * Declares a PbRcObject module type that hands out ProvisioningIpcFunctions through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.provisioning;

import de.galberex.pb.rc.PbRcObject;

public interface ProvisioningIpcModule extends PbRcObject {
	public ProvisioningIpcFunctions getProvisioning();

	public ProvisioningIpcFunctions provisioning();
}
