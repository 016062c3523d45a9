/*
 * Handles an IPC request that replaces the note in one configuration object's front-end metadata
 * and submits the changed working copy. After a write-permission check and backend lookup, it
 * finds the object named by the "id" parameter, rebuilds its stored form with new metadata, and
 * restores it into a record. That record goes into a new object table and configuration, which the
 * backend's set-config handler applies. The web backend and backend entry are released in finally
 * blocks in reverse order of acquisition, and any PbException caught at the outer level becomes an
 * error response.
 */
package de.galberex.anfe_ipcxs.functions.detached_objects;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsSetObjectNoteFunc
implements IpcxInvokeFunc<PbRcObject> {
	
	/**
	 * Failure callback for the set-config handler: the exception is forwarded unchanged as the
	 * request's error response.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
		(request, exception) -> {
			request.setResponseError(exception);
		};
	
	@Override
	public void invoke(final IpcxRequest request, final PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");
		
		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			
			try {
				// Configuration write permission is required because the request ends in a
				// configuration change.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
				
				BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				
				try {
					// Only whether partitioning data is present is checked here; without it the
					// request fails as an internal server error.
					AnynodePartitioningSystemData partitioning = backendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
					
					if (partitioning == null) {
						throw IpcxInternalServerException.newInstance("The composite anynode configuration is unavailable.");
					}
					
					AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig()
						.getValue0()
						.orElse(null);
					
					if (config == null) {
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}
					
					// The id is checked twice so a missing parameter and an unparseable one
					// produce different bad-request messages.
					PbOptional<String> objectIdStr = request.getParams().getValue("id");
					
					if (!objectIdStr.isPresent()) {
						throw IpcxBadRequestException.newInstance("Missing parameter: \"id\"");
					}
					
					PbOptional<CsObjectRecordName> objectId = CsObjectRecordName.fromString(request.getParams().getValue("id"));
					
					if (!objectId.isPresent()) {
						throw IpcxBadRequestException.newInstance("Invalid parameter: \"id\"");
					}
					
					PbOptional<ConfigStatusObjectRecord<?, ?>> object =
						config.getData().getObjects().getObject(objectId.get());
					
					if (!object.isPresent()) {
						throw IpcxBadRequestException.newInstance("No object found for id: " + objectId.get().toString());
					}
					
					// An absent "value" in the payload sets the note to an empty string rather
					// than leaving it unchanged.
					String newNote = request.getPayload().getValue("value").orElse("");
					ConfigStatusAnynodefeMetaData.Builder metaDataBuilder = object.get().getAnynodefeMetaData().newBuilder();
					metaDataBuilder.setNote(newNote);
					
					// The object is serialized and only its metadata sub-store is overwritten, so
					// every other stored field keeps its current content.
					PbStore.Builder objectStoreBuilder = object.get().store(false, true).newBuilder();
					objectStoreBuilder.setStore(ConfigStatusObjectRecord.Stores.ANYNODEFE_META_DATA.getAddress(), metaDataBuilder.store(false, true));
					
					try {
						// A store that cannot be restored into a record surfaces as an internal
						// server error, not a bad request.
						ConfigStatusObjectRecord<?, ?> newObject = ConfigStatusObjectRecord.restore(object.get().getName(), objectStoreBuilder.build());
						
						ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();
						objectTableBuilder.replace(newObject);
						
						ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
							.setObjects(objectTableBuilder.build())
							.build();
						
						// The system identifier is carried over, so only the status configuration
						// differs from the working copy.
						AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(
							config.getSystemIdentifier(),
							newConfigStatusConfiguration
						);
						
						// The response is set only inside these callbacks: an empty response on
						// success, or an error through the failure callback.
						backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
							request,
							newConfig,
							SETTING_CONFIG_FAILED_FUNC,
							(_request, _config) -> {
								request.setResponse();
							}
						);
					}
					catch (PbRestorationException e) {
						throw IpcxInternalServerException.newInstance(e);
					}
				}
				finally {
					// Runs even when an exception is thrown, and before the web backend that
					// supplied the entry is released.
					References.cleanup(backendEntry);
				}
			}
			finally {
				References.cleanup(webBackend);
			}
		}
		catch (PbException e) {
			// Failures caught here become the request's error response instead of propagating out
			// of invoke.
			request.setResponseError(e);
		}
	}
}
