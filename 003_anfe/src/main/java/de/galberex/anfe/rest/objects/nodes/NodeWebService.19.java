package de.galberex.anfe.rest.objects.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Buffer;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public final class NodeWebService extends AsyncHaltTaskTemplate {

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		private static final Permissions PUT_PERMISSIONS = Permissions.Builder
				.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();

		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		private final class SetCertificateChainRequestCoroutine
				extends RestRequestCoroutine {

			private Backend<?,?> intBackend;
			private RestRequestUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;
			private Buffer intReceivedBody = null;
			private ExclusiveAccessToken intToken;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
					intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired;

			SetCertificateChainRequestCoroutine(
					final WebServerConnection connection) {
				super(connection, Imp.this.isTrs, "/api/nodes/certificateChain/set",
						Imp.this.fixUserManagement, PUT_PERMISSIONS, 0,
						0);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			@SuppressWarnings({"unchecked"})
			protected void processRequestImpl()
					throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/certificateChain/set";

				//Get body
				if (intReceiveBodyCoroutine == null) {
					intReceiveBodyCoroutine =
							RestRequestUtils.ReceiveBodyCoroutine.newInstance(
									isTrs, trsOperation,
									isTask.asSignalable(),
									isTask.asAlertable(),
									fixConnection,
									Defaultable.getDefault(),
									intHalt);
				}
				if (!intReceiveBodyCoroutine.process()) {
					//Not done yet. Check back later.
					return;
				}
				// Taken once, so a later pass does not fetch the result from the finished
				// coroutine again.
				if (intReceivedBody == null) {
					//initialize
					intReceivedBody = intReceiveBodyCoroutine.getResult();
				}

				//Get backend
				if (intBackend == null) {
					BackendEntry<?> backendEntry =
							RestParameterUtils.getBackendEntry(
									fixConnection, fixBackendsService, isTrs,
									getClass(), trsMethod, trsOperation);
					// The backend is kept in a field across passes, while the entry is cleaned up
					// right away whether getBackend succeeds or throws. The backend itself is
					// cleaned up in releaseRequestImpl.
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						//Cleanup backend entry
						References.cleanup(backendEntry);
					}
				}

				//Try to acquire exclusive access
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs,
							fixConnection);
				}
				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine =
							RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
									.newInstance(
											isTrs, trsOperation,
											isTask.asSignalable(), fixConnection,
											intBackend, intToken, intHalt);
				}
				// Each step below is guarded by a null or flag check because this method is
				// re-entered after every "not done yet" return; fields hold what earlier passes
				// produced, so nothing is received, looked up or acquired twice.
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					//Not done yet. Check back later.
					return;
				}
				// The result is fetched only on the first pass that finds the coroutine finished;
				// the flag then stays true for later re-entries.
				if (!intExclusiveAccessAcquired) {
					//Not acquired yet. Fetch the result once.
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				intExclusiveAccessAcquired = true;

				//Prepare response code.
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService()
								.getConfig();
				final Optional<AnynodeConfigSystemData> configData =
						configDataAndRevision.getValue0();
				// Without config data there is nothing to modify, so a server error response is
				// sent and the request is marked completed.
				if (!configData.isPresent()) {
					final String reason =
							"Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(
							fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				//Process received raw data to certificate list
				//Eliminate all newlines/spaces because they're not contained in the certificate body.
				// Right ends/starts have to be added again.
				String utf8String = intReceivedBody.readUtf8String();
				// Stripping every CR, LF and space also removes the spaces inside the PEM armor
				// lines, so the two replacements put back "BEGIN CERTIFICATE-----" and "END
				// CERTIFICATE-----" and add a line break after each. Input already split by
				// newlines or spaces is reduced to one canonical form first.
				utf8String = utf8String
						.replaceAll("\r", "")
						.replaceAll("\n", "")
						.replaceAll(" ", "")
						.replaceAll("ENDCERTIFICATE-----", "END CERTIFICATE-----\r\n")
						.replaceAll("BEGINCERTIFICATE-----", "BEGIN CERTIFICATE-----\r\n");
				Collection<? extends Certificate> generatedCertificates = null;
				try {
					CertificateFactory certificateFactory =
							CertificateFactory.getInstance("X.509");
					generatedCertificates =
							certificateFactory.generateCertificates(
									new ByteArrayInputStream(utf8String.getBytes()));
				} catch (CertificateException e) {
					throw UnexpectedException.newInstance(
							"Reading certificates failed.");
				}
				Iterator<? extends Certificate> certificatesIterator =
						generatedCertificates.iterator();
				// An upload that contains no certificate is rejected before any config is built.
				if (!certificatesIterator.hasNext()) {
					throw UnexpectedException.newInstance(
							"Reading certificates failed: Certificate collection is empty.");
				}
				X509CertificateList.Builder x509Certificates =
						X509CertificateList.Builder.newInstance();
				while (certificatesIterator.hasNext()) {
					Certificate certificate = certificatesIterator.next();
					// Only X.509 certificates can go into the list; any other certificate type
					// ends the request.
					if (!(certificate instanceof X509Certificate)) {
						throw UnexpectedException.newInstance(
								"Reading certificates failed: Unexpected certificate class. Class: "
										+ certificate.getClass().getName());
					}
					X509Certificate x509Certificate = (X509Certificate) certificate;
					x509Certificates.add(x509Certificate);
				}
				// The builder orders the uploaded certificates as a chain, so the stored order
				// does not depend on the order in the request body.
				x509Certificates.sortAsChain(Optional.empty());
				isTrs.append(getClass(), trsMethod,
						"Reading certificates successful.");

				//Update cry identity and trust.
				CryX509CertificateList uploadedCertificates =
						x509Certificates.toCryX509CertificateList();
				final ConfigStatusObjectTable objects =
						configData.get().getData().getObjects();
				final TelephonyStack requestedNode =
						getNode(fixConnection, objects.telephonyStacks(),
								trsOperation);
				final Optional<NetworkSecurityProfile> networkSecurityProfile =
						NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
				// A node without a network security profile has nowhere to store the chain.
				if (!networkSecurityProfile.isPresent()) {
					throw UnexpectedException.newInstance(
							"Requested node has no referenced network security profiles. Could not request certificate chain.");
				}
				final NetworkSecurityProfileOptions networkSecurityProfileOptions =
						networkSecurityProfile.get().getConfig();

				final ConfigStatusObjectTable.Builder objectsBuilder =
						objects.newBuilder();
				// The identity lives in one of two places. In the first branch the profile holds
				// private options and is replaced itself. Otherwise the profile names a separate
				// digital identity and trust object, and that object is replaced instead.
				if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
					//They are set up within the network security profile.
					DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions =
							networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions();
					// With no identity yet, a default identity is used, so the uploaded list
					// becomes its extra certificates. Only the extra certificates are replaced,
					// and the rest of an existing identity is kept.
					CryX509Identity identity =
							digitalIdentityAndTrustOptions.getIdentity().orElse(
									CryX509Identity.getDefaultInstance());
					identity = identity.newBuilder()
							.setExtraCertificates(uploadedCertificates)
							.build();
					digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder()
							.setIdentity(identity)
							.build();
					objectsBuilder.networkSecurityProfiles().replace(
							networkSecurityProfile.get().newBuilder()
									.setConfig(
											networkSecurityProfile.get().getConfig().newBuilder()
													.setPrivateDigitalIdentityAndTrustOptions(digitalIdentityAndTrustOptions)
													.build())
									.build());
				} else {
					final Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
							objects.digitalIdentityAndTrusts().get(networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
					// A name that refers to no existing digital identity and trust object is
					// treated as an error rather than creating one.
					if (!digitalIdentityAndTrust.isPresent()) {
						throw UnexpectedException.newInstance(
								"Requested node has no referenced digital identity and trust. Could not request certificate chain.");
					}
					DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions =
							digitalIdentityAndTrust.get().getConfig();
					CryX509Identity identity =
							digitalIdentityAndTrustOptions.getIdentity().orElse(
									CryX509Identity.getDefaultInstance());
					identity = identity.newBuilder()
							.setExtraCertificates(uploadedCertificates)
							.build();
					digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions.newBuilder()
							.setIdentity(identity)
							.build();
					objectsBuilder.digitalIdentityAndTrusts().replace(
							digitalIdentityAndTrust.get().newBuilder()
									.setConfig(digitalIdentityAndTrustOptions)
									.build());
				}

				final ConfigStatusConfiguration newConfig =
						configData.get().getData().newBuilder()
								.setObjects(objectsBuilder.build())
								.build();

				//Set configuration
				final PbIdentifier systemIdentifier =
						configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// The revision read together with the config is passed back, so the write is tied
				// to the working copy as it was read.
				final AnynodeConfigSystemData setConfigData =
						intBackend.anynodeConfigWorkingCopyService()
								.setConfig(intToken,
										Optional.of(systemIdentifier), newConfig,
										Overwrite.nothing(),
										Optional.of(revision));

				//Prepare response body
				final Optional<NetworkSecurityProfile> resultProfile =
						setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());
				// The profile is looked up by its name in the config returned by setConfig.
				if (!resultProfile.isPresent()) {
					final String reason = "Could not find newly set certificate chain.";
					RestResponseUtils.completeWithServerError(
							fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// The chain is read back from the stored config through the profile's relevant
				// options, which covers both the private and the named identity case. What is
				// returned is what was actually saved.
				final Optional<DigitalIdentityAndTrustOptions> relevantOptions =
						resultProfile.get().getConfig().getRelevantDigitalIdentityAndTrustOptions(setConfigData.getData().getObjects());
				if (!relevantOptions.isPresent() || !relevantOptions.get().getIdentity().isPresent()) {
					final String reason = "Could not find newly set certificate chain.";
					RestResponseUtils.completeWithServerError(
							fixConnection, isTrs, getClass(), trsMethod,
							trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final CryX509CertificateList extraCertificates =
						relevantOptions.get().getIdentity().get().getExtraCertificates();
				final JsonArray response =
						CryX509CertificateListRest.toJsonList(extraCertificates);

				//Send response
				RestResponseUtils.completeWithSuccess(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				//Cleanup backend.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intReceiveBodyCoroutine != null) {
					intReceiveBodyCoroutine.process();
					//Although we don't handle the result, we have to process
					// it once more because it might have quit before but now,
					// it must be processed till it quits in any case.
					// And if it has quit already, it doesn't do anything.
				}
				// Like the body coroutine, the acquire coroutine is processed once more on halt so
				// it can run until it quits.
				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}

	}


}
