/*
 * Handles an IPC request that refreshes the MS Teams SBA user list and answers with the resulting
 * users. After a permission check, it looks up the request's backend entry and the users service.
 * It starts a refresh only if the service is enabled, then hands the pending result to the
 * backend's request handling service. The nested handler turns that result into the response. Each
 * acquired object is released in nested finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import static de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils.ADMINISTRATION_PERMISSIONS;
import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.AwaitAndRespondFutureResultFunc;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUserList;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersService;
import de.galberex.anfe.rest.ms_teams_sba.MsTeamsSbaUserListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsRefreshMsTeamsSbaUsersFunc implements IpcxInvokeFunc<PbRcObject> {

	@Override
	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		checkNotNull(request, "request");
		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {
				// Runs before the backend entry is looked up; if it throws a PbException, the
				// outer catch turns it into an error response.
				webBackend.userManagement().checkPermissions(request, ADMINISTRATION_PERMISSIONS);
				// get backend entry and MS Teams SBA users service
				BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					MsTeamsSbaUsersService sbaUsersService = webBackend.getMsTeamsSbaUsersService();
					try {
						// A disabled service gets a plain response with no payload, and no refresh
						// is started; the finally blocks still release everything.
						if (!sbaUsersService.isEnabled()) {
							request.setResponse();
							return;
						}
						AwaitResultFunc awaitFunc = new AwaitResultFunc(request, sbaUsersService.refreshUsers());
						try {
							backendEntry.backend().backendIpcxRequestHandleService().handleAwaitFutureResult(request,
									awaitFunc);
						} finally {
							// The nested finally blocks release objects in reverse order of
							// acquisition, on both normal and early return.
							References.cleanup(awaitFunc);
						}
					} finally {
						References.cleanup(sbaUsersService);
					}
				} finally {
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException exception) {
			// Also catches a failed getOrThrow, for example when no WebBackend instance exists.
			request.setResponseError(exception);
		}
	}

	private class AwaitResultFunc extends AwaitAndRespondFutureResultFunc<MsTeamsSbaUserList> {

		public AwaitResultFunc(IpcxRequest request, PbFutureResult<MsTeamsSbaUserList, PbException> futureResult) {
			super(request, futureResult);
		}

		@Override
		public void handleResult(IpcxRequest request, MsTeamsSbaUserList result) {
			checkNotNull(request, "request");
			checkNotNull(result, "result");
			// An empty list is answered with an empty array instead of a converted struct.
			if (!result.isEmpty()) {
				request.setResponse(MsTeamsSbaUserListRest.toIpcxStruct(result));
			} else {
				request.setResponse(PbStore.getEmptyArrayInstance());
			}
		}

		@Override
		public void handleError(IpcxRequest request, PbException exception) {
			// A failed refresh reaches the caller as an error response, like a synchronous failure
			// in invoke.
			request.setResponseError(exception);
		}

	}

}
