package de.galberex.anfe.rest.objects.routing_domains;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbRevision;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate
{
	// PRIVATE CLASSES
	
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		// ATTRIBUTES

		private static final Permissions PUT_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();
		private static final Permissions POST_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();
		private static final Permissions DELETE_PERMISSIONS = Permissions.getApiAccessInstance().newBuilder()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();
		
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		
		
		private class SetRequestCoroutine extends RestRequestCoroutine
		{
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private PbJsonObject intJsonObject;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			
			public SetRequestCoroutine(WebServerConnection connection) { super(connection, isTrs, "/api/routingDomains/set", fixUserManagement, PUT_PERMISSIONS, 0, 1); }
			
			
			@Override
			protected boolean checkHalted() { return extHalt; }

			@Override
			protected void processRequestImpl() throws PbException
			{
				var trsMethod = "processRequestImpl";
				var trsOperation = "/api/routingDomains/set";
				
				// Each step caches its result in a field because processRequestImpl is re-entered
				// until the sub-coroutines finish; a false from process() returns here and the
				// method runs again from the top, skipping finished steps.
				if (intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt); }
				// Returning here leaves the request pending; the JSON body is not read again on
				// the next entry because the coroutine instance is kept.
				if (!intReceiveJsonObjectCoroutine.process()) {
					return; }
				if (intJsonObject == null) {
					intJsonObject = intReceiveJsonObjectCoroutine.getResult();	}
				if (intBackend == null) {
					var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					// The backend reference is taken out of the entry before the entry is
					// released; the entry is cleaned up even if getBackend throws, while the
					// backend itself is released in releaseRequestImpl.
					try { intBackend = backendEntry.getBackend(); }
					finally { PbRcReferences.cleanup(backendEntry); }	}
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection); }
				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt); }
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return; }
					intAcquireExclusiveAccessCoroutine.getResult();
					// Clearing the coroutine after its result is read keeps
					// cleanupSubCoroutinesOnHalt from processing a finished coroutine again.
					intAcquireExclusiveAccessCoroutine = null; }
				// From here on the working copy is held exclusively, so the read-modify-write
				// below runs without re-acquiring access on later entries.
				intExclusiveAccessAcquired = true;
				
				var configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				if (!configDataAndRevision.getValue0().isPresent())
				{
					var reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				var objects = configDataAndRevision.getValue0().get().getData().getObjects();
				
				// Resolves the domain named in the request; when it cannot be found the helper is
				// expected to complete the response itself, so the existing record is the base the
				// JSON is merged onto.
				var oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
				var requestedRoutingDomain = RoutingDomainRest.copyWithJson(oldRoutingDomain, intJsonObject);
				var objectsBuilder = objects.newBuilder();
				// replaceIn swaps the record with the same name, so renaming through the JSON is
				// not how this path looks up the record afterwards.
				requestedRoutingDomain.replaceIn(objectsBuilder);
				
				var newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				var systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				var revision = configDataAndRevision.getValue1();
				AnynodeConfigSystemData setConfigData;
				// The revision read above is passed back so the write is tied to the configuration
				// this request read; PbOverwrite.nothing() and the system identifier come from the
				// same read.
				try { setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision)); }
				catch (PbException e)
				{
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					var reason = "Error while setting the configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				// The returned configuration is checked rather than the requested one, so the
				// response reflects what the backend actually stored.
				var newRoutingDomain = setConfigData.getData().getObjects().routingDomains().get(requestedRoutingDomain.getName());
				if (!newRoutingDomain.isPresent())
				{
					var reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var response = RoutingDomainRest.toJson(newRoutingDomain.get());
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				// Releases the backend reference taken in processRequestImpl; cleanupNullable
				// covers requests that ended before the backend was obtained.
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				// On halt each still running sub-coroutine gets one more process() call so it can
				// observe the halt and release what it holds.
				if (intReceiveJsonObjectCoroutine != null) { intReceiveJsonObjectCoroutine.process(); }
				if (intAcquireExclusiveAccessCoroutine != null) { intAcquireExclusiveAccessCoroutine.process(); }
				super.cleanupSubCoroutinesOnHalt();
			}
			
		}

		/**
		 * Older variant of the set request: the domain comes from the "routingDomain" parameter
		 * and only the comment (display name) can be changed, with no JSON body and an empty
		 * success response.
		 */
		private class SetRequestCoroutineV0 extends RestRequestCoroutine
		{
			private Backend<?, ?> fixBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			
			public SetRequestCoroutineV0(WebServerConnection connection) { super(connection, isTrs, "/api/routingDomains/set", fixUserManagement, POST_PERMISSIONS, 0, 1); }
			
			
			@Override
			protected boolean checkHalted() { return extHalt; }

			@Override
			protected void processRequestImpl() throws PbException
			{
				var trsMethod = "processRequestImpl";
				var trsOperation = "/api/routingDomains/set?version=0";
				
				if (fixBackend == null) {
					var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try { fixBackend = backendEntry.getBackend(); }
					finally { PbRcReferences.cleanup(backendEntry); }	}
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection); }
				if (!intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null) {
						// Unlike the other requests this passes trsMethod, not the operation path,
						// as the trace operation of the sub-coroutine.
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, fixBackend, intToken, intHalt); }
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return; }
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null; }
				
				intExclusiveAccessAcquired = true;
				
				var configDataAndRevision = fixBackend.anynodeConfigWorkingCopyService().getConfig();
				var configData = configDataAndRevision.getValue0();
				
				if (!configData.isPresent())
				{
					var reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var objects = configData.get().getData().getObjects();
				
				// The parameter is read only after exclusive access is held, so a missing
				// parameter is reported while the lock is taken.
				var optDomainName = RestParameterUtils.getOptionalString(fixConnection, "routingDomain");
				if (!optDomainName.isPresent())
				{
					var reason = "Missing parameter: \"routingDomain\".";
					RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var displayName = RestParameterUtils.getOptionalString(fixConnection, "displayName");				
				var domainName = optDomainName.get();
				
				var domainStacks = objects.routingDomains();
				
				// The exact record name is tried first; the comment lookup below is only a
				// fallback.
				var domainRecord = domainStacks.get(CsObjectRecordName.fromString(domainName));
				
				// Fall back to looking the domain up by its comment (display name)
				if (!domainRecord.isPresent() &&  domainStacks.containsComment(domainName))
				{
					for (var domainStack : domainStacks)
					{
						if (domainStack.getComment().equals(domainName))
						{ 
							if (domainRecord.isPresent())
							{
								isTrs.append(getClass(), trsMethod, "Ambiguous call made. Routing Domain \"" + domainName + "\" exists more than once.");
								break; }
							domainRecord = PbOptional.of(domainStack); }}}
				
				if (!domainRecord.isPresent())
				{
					var reason = "No routing domain with name \"" + domainName + "\" found.";
					RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var newDomain = domainRecord.get();
				
				// Without a displayName the record is written back unchanged, which still counts
				// as a successful set.
				if (displayName.isPresent())
				{
					newDomain = domainRecord.get().newBuilder().setComment(displayName.get()).build(); }
					
				var objectTableBuilder = objects.newBuilder();
				
				objectTableBuilder.routingDomains().replace(newDomain);
				
				var newConfig = configData.get().getData().newBuilder().setObjects(objectTableBuilder.build()).build();
				
				// The result of setConfig is not inspected here; only an exception is treated as
				// failure.
				try { fixBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(configData.get().getSystemIdentifier()), newConfig, PbOverwrite.nothing(), PbOptional.of(configDataAndRevision.getValue1())); }
				catch (PbException e)
				{
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					var reason = "Error while setting the configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
				
				setResult();
				
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				PbRcReferences.cleanupNullable(fixBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				if (intAcquireExclusiveAccessCoroutine != null) { intAcquireExclusiveAccessCoroutine.process(); }
				super.cleanupSubCoroutinesOnHalt();
			}
			
		}
		
		
		private class RemoveRequestCoroutine extends RestRequestCoroutine
		{
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			/**
			 * The last two arguments differ from the set requests (0, 0 versus 0, 1).
			 */
			public RemoveRequestCoroutine(WebServerConnection connection) { super(connection, isTrs, "/api/routingDomains/remove", fixUserManagement, DELETE_PERMISSIONS, 0, 0); }

			
			@Override
			protected boolean checkHalted() { return extHalt; }


			@Override
			protected void processRequestImpl() throws PbException
			{
				var trsMethod = "processRequestImpl";
				var trsOperation = "/api/routingDomains/remove";
				
				if (intBackend == null) {
					var backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try { intBackend = backendEntry.getBackend(); }
					finally { PbRcReferences.cleanupNullable(backendEntry); }	}
				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection); }
				if (!intExclusiveAccessAcquired) { 
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsMethod, isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt); }
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return; }
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;	}
				intExclusiveAccessAcquired = true;
				
				var configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				var configData = configDataAndRevision.getValue0();
				
				if (!configData.isPresent())
				{
					var reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); }
				
				var objects = configData.get().getData().getObjects();
				
				RoutingDomain lookupRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.routingDomains());
					
				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				// Removal is by the resolved record name, not by the raw request value.
				objectsBuilder.routingDomains().remove(lookupRoutingDomain.getName());
				ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
				PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				PbRevision revision = configDataAndRevision.getValue1();
				AnynodeConfigSystemData setConfigData;
				try { setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, PbOptional.of(systemIdentifier), newConfig, PbOverwrite.nothing(), PbOptional.of(revision)); }
				catch (PbException e)
				{
					isTrs.appendExceptionNotable(getClass(), trsMethod, e);
					var reason = "Error while setting the configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// Success is decided from the stored configuration: if a domain with that name is
				// still present the request fails even though setConfig did not throw.
				PbOptional<RoutingDomain> removedRoutingDomain = setConfigData.getData().getObjects().routingDomains().get(lookupRoutingDomain.getName());
				if (removedRoutingDomain.isPresent())
				{
					var reason = "Routing domain was not removed.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason); 
				}
				
				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);

				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl()
			{
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				if (intAcquireExclusiveAccessCoroutine != null) { intAcquireExclusiveAccessCoroutine.process(); }
				super.cleanupSubCoroutinesOnHalt();
			}
		}
		
	}
	
}
