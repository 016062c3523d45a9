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
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate
{
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		/**
		 * Reading transport connections needs read access to configuration mode; clearing
		 * certificates needs read-write access.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
		private static final Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		private final class ClearTrustedCertificatesRequestCoroutine extends RestRequestCoroutine
		{
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired;

			ClearTrustedCertificatesRequestCoroutine(final WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/trustedCertificates/clear", fixUserManagement, DELETE_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws UnexpectedException
			{
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/trustedCertificates/clear";

				// The backend is looked up once and held across re-entries; the entry reference is
				// dropped right away, and the backend itself is released in releaseRequestImpl.
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					}
					finally {
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}
				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
				}
				// The coroutine is re-entered until this returns true; returning here yields and
				// the next call resumes from the fields kept above, which is why backend, token
				// and sub-coroutine are created only when still null.
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					return;
				}
				// getResult is taken only once; after the first pass the flag stays set so later
				// re-entries skip it and go straight to the config work.
				if (!intExclusiveAccessAcquired) {
					// getResult is called for its effect; a failure to gain exclusive access
					// surfaces here before any config is read or written.
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				intExclusiveAccessAcquired = true;

				// The revision read together with the config is passed back to setConfig, so the
				// write is tied to the working copy state this request read.
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				final Optional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(requestedNode, objects);
				if (!networkSecurityProfile.isPresent()) {
					// A node without a network security profile is treated as an internal error
					// rather than a client error response.
					throw UnexpectedException.newInstance("Requested node has no referenced network security profile.");
				}
				NetworkSecurityProfileOptions networkSecurityProfileOptions = networkSecurityProfile.get().getConfig();
				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				// A profile either holds its own private trust options (V0) or names a shared
				// digital identity and trust object (V1); the certificates are cleared in
				// whichever place the profile actually uses.
				if (networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
					final DigitalIdentityAndTrustOptions privateDigitalIdentityAndTrustOptions = networkSecurityProfileOptions.getPrivateDigitalIdentityAndTrustOptions().newBuilder().setTrustedCertificates(CryX509CertificateList.getEmptyInstance()).build();
					networkSecurityProfileOptions = networkSecurityProfileOptions.newBuilder().setPrivateDigitalIdentityAndTrustOptions(privateDigitalIdentityAndTrustOptions).build();
					// Only the profile is replaced; a shared digital identity and trust object is
					// left untouched on this branch.
					objectsBuilder.networkSecurityProfiles().replace(networkSecurityProfile.get().newBuilder().setConfig(networkSecurityProfileOptions).build());
				}
				else {
					// The V1 value is cast to a record name; clearing here empties the trust list
					// of the shared object, which affects every profile that names it.
					final Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = objects.digitalIdentityAndTrusts().get((CsObjectRecordName) networkSecurityProfileOptions.getDigitalIdentityAndTrustSetUpOrName().getValue1());
					if (!digitalIdentityAndTrust.isPresent()) {
						throw UnexpectedException.newInstance("Requested node has no referenced digital identity and trust.");
					}
					final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig().newBuilder().setTrustedCertificates(CryX509CertificateList.getEmptyInstance()).build();
					objectsBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust.get().newBuilder().setConfig(digitalIdentityAndTrustOptions).build());
				}

				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
				final Revision revision = configDataAndRevision.getValue1();
				// Nothing is overwritten beyond the new config, and system identifier plus read
				// revision go along so the backend can match the write to what was read.
				final AnynodeConfigSystemData setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

				// The result is checked against the config returned by setConfig, not the one
				// built here, so the response reflects what the backend stored.
				final Optional<NetworkSecurityProfile> modifiedNetworkSecurityProfile = setConfigData.getData().getObjects().networkSecurityProfiles().get(networkSecurityProfile.get().getName());
				if (!modifiedNetworkSecurityProfile.isPresent()) {
					final String reason = "Could not find network security profile after clearing its trusted certificates.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final boolean clearedCertificates;
				// The profile is inspected again after the write, since the stored profile decides
				// which trust list to check.
				if (modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().isValueV0()) {
					clearedCertificates = modifiedNetworkSecurityProfile.get().getConfig().getPrivateDigitalIdentityAndTrustOptions().getTrustedCertificates().isEmpty();
				}
				else {
					final Optional<DigitalIdentityAndTrust> digitalIdentityAndTrust = setConfigData.getData().getObjects().digitalIdentityAndTrusts().get((CsObjectRecordName) modifiedNetworkSecurityProfile.get().getConfig().getDigitalIdentityAndTrustSetUpOrName().getValue1());
					if (!digitalIdentityAndTrust.isPresent()) {
						final String reason = "Could not find digital identity and trust after clearing its trusted certificates.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					clearedCertificates = digitalIdentityAndTrust.get().getConfig().getTrustedCertificates().isEmpty();
				}
				// Both branches report success; the message is added only when the stored trust
				// list really is empty.
				if (clearedCertificates) {
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, "Successfully cleared all trusted certificates.");
				}
				else {
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
				}
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				// Null when the request ended before the backend lookup finished.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				if (intAcquireExclusiveAccessCoroutine != null) {
					// One more step lets the exclusive-access sub-coroutine wind down when the
					// request is halted, before the base cleanup runs.
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		private final class GetTransportsConnectionRequestCoroutine extends RestRequestCoroutine
		{
			private Backend<?, ?> intBackend;

			GetTransportsConnectionRequestCoroutine(final WebServerConnection connection)
			{
				super(connection, isTrs, "/api/nodes/transportConnections/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws UnexpectedException
			{
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/transportConnections/get";

				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					}
					finally {
						References.cleanup(backendEntry);
					}
				}
				// This read-only request takes no token and no exclusive access, unlike the clear
				// request, and reads the working copy as it stands.
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();
				final TelephonyStack requestedNode = getNode(fixConnection, objects.telephonyStacks(), trsOperation);
				final Optional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(requestedNode, objects);
				if (!sipNode.isPresent()) {
					throw UnexpectedException.newInstance("Requested node has no referenced SIP node.");
				}

				final JsonArray.Builder responseBuilder = JsonArray.Builder.newInstance();
				final TelephonyViaSipRouteList baseRoutes = sipNode.get().getConfig().getBaseRoutes();
				// One JSON object per base route, in route list order; an empty route list gives
				// an empty array.
				for (final TelephonyViaSipRoute baseRoute : baseRoutes) {
					// The plain route may be absent; the optional is passed on as is and the JSON
					// conversion handles the missing case.
					final Optional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute = objects.sipRoutesPlainRoutes().get(baseRoute.getSipRoutesRouteName());
					final JsonObject object = TelephonyViaSipRouteRest.toJson(baseRoute, sipRoutesRoute);
					responseBuilder.add(object);
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, responseBuilder.build());
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
		}
	}
}
