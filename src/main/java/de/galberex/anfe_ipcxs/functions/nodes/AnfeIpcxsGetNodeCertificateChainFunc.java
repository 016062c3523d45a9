/*
 * Returns the extra certificates of the identity that applies to a node, in a date format chosen
 * by the caller. After a read-permission check, it looks up the node in the working-copy
 * configuration. It follows the node's network security profile to the relevant digital identity
 * and trust options. Each extra certificate is analysed and added once to a list, which is
 * converted into the IPC certificate collection response. As in the sibling handlers, references
 * are released in finally blocks and a PbException becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.objects.nodes.CertCertificateCollectionRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificateCollection;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

import java.util.ArrayList;

public class AnfeIpcxsGetNodeCertificateChainFunc implements IpcxInvokeFunc<PbRcObject> {
	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {

				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

				BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					if (config == null)
						throw PbException.newInstance("The anynode configuration is unavailable.");

					ConfigStatusObjectTable objectTable = config.getData().getObjects();

					TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();

					// An absent or unparsable dateFormat parameter yields an empty optional, so
					// the default format is applied below.
					final PbOptional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(request.getParams().getValue("dateFormat"));

					TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

					// The node must reference a network security profile; without one the request
					// is refused as a bad request, since no identity can be resolved.
					PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);
					if (!networkSecurityProfile.isPresent())
						throw IpcxBadRequestException.newInstance("No network security profile is referenced by this node.");
					ArrayList<CertCertificateExt> certificateList = new ArrayList<>();
					// When the profile yields no relevant options, the default instance stands in
					// so later lookups need no null checks.
					DigitalIdentityAndTrustOptions relevantDigitalIdentityAndTrustOptions =
							networkSecurityProfile.get()
									.getConfig()
									.getRelevantDigitalIdentityAndTrustOptions(objectTable)
									.orElse(DigitalIdentityAndTrustOptions.getDefaultInstance());

					PbOptional<CryX509Identity> identity = relevantDigitalIdentityAndTrustOptions.getIdentity();
					// A missing identity is replaced by the default identity, and its extra
					// certificates come back as the list to scan.
					CryX509CertificateList extraCertificates = identity.orElse(CryX509Identity.getDefaultInstance()).getExtraCertificates();
					for (CryX509Certificate certificate : extraCertificates) {
						// Certificates that the analysis cannot handle produce an empty optional
						// and are left out of the result.
						PbOptional<CertCertificateExt> analyzedCertificate = CryptUtils.analyseCertificate(certificate);
						// Duplicates are skipped by equality through contains, e.g. extra
						// certificates A, B, A give the list A, B in first-seen order.
						if (analyzedCertificate.isPresent() && !certificateList.contains(analyzedCertificate.get())) {
							certificateList.add(analyzedCertificate.get());
						}
					}

					// The collected certificates are converted with the requested format, or the
					// default one when the parameter was missing or invalid.
					AnfeIpcxCertCertificateCollection result = CertCertificateCollectionRest.toIpcxStruct(certificateList, iso.orElse(DateTimeIsoFormat.getDefault()));
					request.setResponse(result);

				}
				finally {
					References.cleanup(backendEntry);
				}

			}
			finally {
				References.cleanup(webBackend);
			}

		}
		catch (PbException e) {
			request.setResponseError(e);
		}
	}
}
