/*
 * Handles an IPC request that reads certificate data, with an optional password, from the payload
 * and adds its first certificate to the trusted certificates used by a telephony node's network
 * security profile. When the profile carries its own digital identity options, those are extended
 * and the profile is replaced. Otherwise the separate digital identity and trust object the
 * profile names is extended and replaced. The new configuration goes to the backend's
 * request-handle service, whose success callback answers with details of the added certificate.
 * The acquire, permission-check and release order and the error handling are the same as for
 * adding a transport connection.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.objects.nodes.CertCertificateRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsCertificateUtils;
import de.galberex.anfe_ipcxs.AnfeIpcxsReadCertificateAndPrivateKeyResult;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.cert.CryptUtils;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsAddNodeTrustedCertificateFunc implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * Failure callback shared by every invocation; it only puts the service's exception on the
	 * same request as an error response.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request,
																					  exception) -> request.setResponseError(exception);

	@Override
	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			// Released in the outermost finally; a missing instance throws into the outer catch.
			final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {
				// Checked before the backend lookup, so nothing is read or built for a caller
				// rejected here.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

				final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					// An absent working copy becomes null and is reported by the next check.
					final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					if (config == null) {
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}

					// The certificate data must arrive as a store under "value" in the payload;
					// the store is then restored into a buffer.
					PbOptional<PbStore> requestBufferStore = request.getPayload().getStore("value");
					if (!requestBufferStore.isPresent()) {
						throw IpcxBadRequestException.newInstance("Missing payload");
					}
					// The password is optional and is passed on to the reader as it stands.
					PbOptional<String> password = request.getParams().getValue("password");
					final PbBuffer requestBuffer = PbBuffer.restore(requestBufferStore.get());

					// Reads certificates and a private key from the buffer; only the certificates
					// are used further down.
					final AnfeIpcxsReadCertificateAndPrivateKeyResult certificateAndPrivateKeyReadResult = AnfeIpcxsCertificateUtils.readCertificateAndPrivateKey(
							requestBuffer, password);

					// The read certificates, without a private key, are stored on the request's transaction
					// as the "readResult" property, before any node or profile check can fail.
					request.trs().setProperty("readResult", certificateAndPrivateKeyReadResult.getCertificates());

					ConfigStatusObjectTable objectTable = config.getData().getObjects();

					final TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();

					// Resolves the target telephony node from the request against the stack table.
					final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

					// Only the first certificate is added and any others from the payload are
					// ignored; an empty list is a bad request, although readResult has already
					// been set.
					final PbOptional<CryX509Certificate> newCertificate = certificateAndPrivateKeyReadResult.getCertificates().getFirst();
					if (!newCertificate.isPresent()) {
						throw IpcxBadRequestException.newInstance("No certificate found in payload.");
					}

					// Without a network security profile on the node there is no trust list to
					// extend.
					final PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);
					if (!networkSecurityProfile.isPresent()) {
						throw IpcxBadRequestException.newInstance("No network security profile is referenced by this node.");
					}

					ConfigStatusObjectTable.Builder objectTableBuilder = objectTable.newBuilder();

					NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();

					// if there is a digital identity set in the Network sec profile use that. Otherwise get that set by the referenced digital identity
					if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
						// Embedded case: the profile's private options get a longer trusted list,
						// and the rebuilt options are wrapped back into the profile.
						DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();
						CryX509CertificateList.Builder trustedCertificatesBuilder = privateDigitalIdentityAndTrustOptions.getTrustedCertificates().newBuilder();
						trustedCertificatesBuilder.add(newCertificate.get());
						privateDigitalIdentityAndTrustOptions = privateDigitalIdentityAndTrustOptions.newBuilder().setTrustedCertificates(trustedCertificatesBuilder.build()).build();
						networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions)
								.build();
						// The profile is rebuilt with only its config swapped and replaces the old
						// one in the profiles table.
						objectTableBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
					} else {
						// Named case: the digital identity and trust object is looked up by name
						// in the unchanged table; if it is missing, a plain PbException is thrown
						// instead of a bad request.
						final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objectTable.digitalIdentityAndTrusts().get(
								networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
						if (!digitalIdentityAndTrust.isPresent()) {
							throw PbException.newInstance("Requested node has no referenced digital identity and trust.");
						}

						DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
						CryX509CertificateList.Builder trustedCertificatesBuilder = digitalIdentityAndTrustOptions.getTrustedCertificates().newBuilder();
						trustedCertificatesBuilder.add(newCertificate.get());
						digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder().setTrustedCertificates(trustedCertificatesBuilder.build()).build();
						// In this case the profile itself is not changed; the new certificate
						// lands on the named object.
						objectTableBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
					}

					final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
							.setObjects(objectTableBuilder.build())
							.build();

					// Keeps the system identifier of the working copy the change was built from.
					final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

					// Success callback; it ignores the stored configuration and describes the
					// certificate captured from the payload.
					final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
						final PbOptional<CertCertificateExt> certificate = CryptUtils.analyseCertificate(newCertificate.get());
						if (certificate.isPresent()) {
							// A missing or unrecognised dateFormat parameter falls back to the
							// default format.
							final DateTimeIsoFormat iso = DateTimeIsoFormat.fromString(_request.getParams().getValue("dateFormat")).orElse(
									DateTimeIsoFormat.getDefault());
							_request.setResponse(CertCertificateRest.toIpcxStruct(certificate.get(), iso));
						} else {
							// If the certificate cannot be analysed, success is still reported,
							// with an empty store.
							_request.setResponse(PbStore.getEmptyInstance());
						}
					};

					// Set config and respond with success/fail
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
							request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
				} finally {
					// Released right after the hand-off; the callbacks do not capture the backend
					// entry.
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// Also turns the bad-request exceptions above into error responses.
			request.setResponseError(e);
		}
	}
}
