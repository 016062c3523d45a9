package de.galberex.anfe.rest.objects.nodes;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.certificate_server.CertificateInfo;
import de.galberex.anfe.certificate_server.CertificateServerDb;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.JsonElement;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import java.util.ArrayList;
import java.util.Iterator;

public final class NodeWebService extends AsyncHaltTaskTemplate {
	
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
				.build();
		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();
		
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		
		/**
		 * Handles a POST that builds the certificate chain for a node's identity from the
		 * certificate server database, stores it in the anynode config working copy under
		 * exclusive access, and responds with the chain.
		 */
		private final class RequestCertificateChainRequestCoroutine extends RestRequestCoroutine {
			
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired = false;
			private ArrayList<CertCertificateExt> intResultList = new ArrayList<>();
			
			
			RequestCertificateChainRequestCoroutine(WebServerConnection connection) {
				// Writing the config requires read/write configuration permission.
				super(connection, isTrs, "/api/nodes/certificateChain/request", NodeWebService.Imp.this.fixUserManagement, POST_PERMISSIONS, 0, 0);
			}
			
			
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}
			
			
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				String trsMethod = "processRequestImpl";
				String trsOperation = "/api/nodes/certificateChain/request";
				// acquire backend object
				if (intBackend == null) {
					// The backend is taken out of the entry and the entry reference is released at
					// once; the backend itself is released in releaseRequestImpl.
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				// acquire token
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}
				// acquire exclusive access for anynode config working copy
				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
				}
				// This coroutine may be resumed several times; returning here yields until
				// exclusive access to the working copy is granted, and every step above is guarded
				// by a null check so resumption does not acquire the backend or token twice.
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					return;
				} else {
					// getResult is evaluated only on the first pass after acquisition, so a
					// failure it reports surfaces once and later resumptions go straight on.
					if (!intExclusiveAccessAcquired) {
						// evaluate the acquisition result only once
						intAcquireExclusiveAccessCoroutine.getResult();
					}
					intExclusiveAccessAcquired = true;
				}
				// get anynode config
				Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				// check if anynode config exist, if not respond with error
				if (!configData.isPresent()) {
					String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// get node instance from anynode
				ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				// get digital identity and trust of node
				Optional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
				if (!networkSecurityProfile.isPresent()) {
					throw UnexpectedException.newInstance("Could not find network security profile for requested node.");
				}
				Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = Optional.empty();
				DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions;
				NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();
				// The profile either carries its own private digital identity and trust options
				// (value 0) or names a shared object (value 1); digitalIdentityAndTrust stays
				// empty in the private case and decides the write-back below.
				if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
					digitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();
				} else {
					digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get( networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
					if (!digitalIdentityAndTrust.isPresent()) {
						throw UnexpectedException.newInstance("Could not find digital identity and trust for requested node.");
					}
					digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
				}
				CryX509Identity identity = digitalIdentityAndTrustOptions.getIdentity().orElse(null);
				if (identity == null) {
					throw UnexpectedException.newInstance("Could not find any certificates to request a chain from.");
				}
				// get first certificate to request chain from
				Optional<CryX509Certificate> certificate = identity.getCertificate();
				if (!certificate.isPresent()) {
					throw UnexpectedException.newInstance("Could not find any certificates to request a chain from.");
				}
				CertificateInfo lastCertificateInfo = null;
				// generate builder for certificate list
				CryX509CertificateList.Builder certificateListBuilder = CryX509CertificateList.Builder.newInstance();
				// Walks upward from the identity's first certificate; the starting certificate
				// itself is never added, only the issuers found above it.
				Optional<CryX509Certificate> issuer = CertificateServerDb.getIssuer(certificate.get());
				while(issuer.isPresent()) {
					Optional<CertificateInfo> optCertificateInfo = CertificateServerDb.getInfo(issuer.get());
					// Stops when the issuer is not in the certificate server database or resolves
					// to the same info object as the previous step, so a self-signed root (whose
					// issuer is itself) ends the walk instead of looping forever.
					if(optCertificateInfo.isPresent() && optCertificateInfo.get() != lastCertificateInfo) {
						certificateListBuilder.add(issuer.get());
						lastCertificateInfo = optCertificateInfo.get();
						certificate = issuer;
						Optional<CertCertificateExt> certificateData = optCertificateInfo.get().getCertificateData();
						if(certificateData.isPresent()) {
							intResultList.add(certificateData.get());
						}
						issuer = CertificateServerDb.getIssuer(certificate.get());
					} else {
						break;
					}
				}
				// The collected issuers replace the identity's extra certificates as a whole, so
				// any previously stored chain is overwritten, and an empty walk stores an empty
				// list.
				identity = identity.newBuilder().setExtraCertificates(certificateListBuilder.build()).build();
				digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder().setIdentity(identity).build();
				
				// store updated digital identity and trust with chain to AnyNode
				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				// Writes the updated options back to where they came from: a named digital
				// identity and trust object is replaced in its own table, while private options
				// are stored inside the network security profile.
				if(digitalIdentityAndTrust.isPresent()) {
					objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
				} else {
					networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions).build();
					objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
				}
				ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				Revision revision = configDataAndRevision.getValue1();
				// Passes the revision read earlier, so the store is tied to the config version
				// this chain was built from.
				intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));
				
				// respond with chain
				Optional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
				// An absent or unrecognised dateFormat falls back to the default ISO format when
				// serialising.
				Optional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
				// An empty result list still leaves the stored config updated; only the response
				// body is omitted.
				if(intResultList.isEmpty()) {
					// no chain found: send empty success
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
					throw RestRequestCompletedException.newInstance();
				}
				
				JsonElement result;
				// A single certificate is answered as one JSON object, two or more as a list, so
				// clients have to handle both shapes.
				if(intResultList.size() > 1) {
					result = CertCertificateCollectionRest.toJsonList(intResultList, iso.orElse(DateTimeIsoFormat.getDefault()));
				} else {
					result = CertCertificateRest.toJson(intResultList.get(0), iso.orElse(DateTimeIsoFormat.getDefault()));
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
				setResult();
			}
			
			
			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend taken in processRequestImpl; it may still be null if the
				// request ended before acquiring it.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intAcquireExclusiveAccessCoroutine != null) {
					// Drives the acquisition coroutine once more on halt so it can wind down and
					// give up any access it holds before the parent is cleaned up.
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
			
		}
		
		/**
		 * Handles a read-only request that returns the extra certificates stored in the node's
		 * identity; it changes no config and so needs no exclusive access.
		 */
		private final class GetCertificateChainRequestCoroutine extends RestRequestCoroutine {
			
			private Backend<?, ?> intBackend;
			
			GetCertificateChainRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/nodes/certificateChain/get", NodeWebService.Imp.this.fixUserManagement, GET_PERMISSIONS, 0, 0);
			}
			
			
			@Override
			protected boolean checkHalted() {
				return extHalt;
			}
			
			
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				String trsMethod = "processRequestImpl";
				String trsOperation = "/api/nodes/certificateChain/get";
				// acquire backend object
				if (intBackend == null) {
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				// get anynode config
				Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				// check if anynode config exist, if not respond with error
				if (!configData.isPresent()) {
					String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// get node instance from anynode
				ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				// get digital identity and trust of node
				Optional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
				if(!networkSecurityProfile.isPresent()) {
					throw UnexpectedException.newInstance("Requested node has no referenced network security profiles. Could not request certificate chain.");
				}
				
				ArrayList<CertCertificateExt> certificateList = new ArrayList<>();
				// A missing identity falls back to default instances, so a node without configured
				// certificates yields an empty list rather than an error.
				DigitalIdentityAndTrustOptions relevantDigitalIdentityAndTrustOptions = networkSecurityProfile.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(objects).orElse(DigitalIdentityAndTrustOptions.getDefaultInstance());
				Optional<CryX509Identity> identity = relevantDigitalIdentityAndTrustOptions.getIdentity();
				Iterator<CryX509Certificate> iterator = identity.orElse(CryX509Identity.getDefaultInstance()).getExtraCertificates().iterator();
				
				while(iterator.hasNext()) {
					CryX509Certificate certificate = iterator.next();
					Optional<CertCertificateExt> analyzedCertificate = CertUtils.analyseCertificate(certificate);
					// Certificates that cannot be analysed are skipped, and duplicates are dropped
					// so each certificate is reported once.
					if(analyzedCertificate.isPresent() && !certificateList.contains(analyzedCertificate.get())) {
						certificateList.add(analyzedCertificate.get());
					}
				}
				
				Optional<String> dateFormat = RestParameterUtils.getOptionalString(fixConnection, "dateFormat");
				Optional<DateTimeIsoFormat> iso = DateTimeIsoFormat.fromString(dateFormat);
				
				// With nothing to report the request completes with an empty success instead of an
				// empty list.
				if(certificateList.isEmpty()) {
					// no certificates configured: send empty success
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
					throw RestRequestCompletedException.newInstance();
				}
				
				JsonElement result;
				if(certificateList.size() > 1) {
					result = CertCertificateCollectionRest.toJsonList(certificateList, iso.orElse(DateTimeIsoFormat.getDefault()));
				} else {
					result = CertCertificateRest.toJson(certificateList.get(0), iso.orElse(DateTimeIsoFormat.getDefault()));
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, result);
				setResult();
			}
			
			
			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
		}
		
	}
	
}
