/*
 * Receives an exception reported by the web client, rebuilds it with the symbol maps under the
 * installation directory, and writes it to a dedicated trace stream. After the user-interface
 * permission check, the payload is restored into CommonTraceExceptionRequestData; a payload
 * without a context store yields a bad-request reply. The exception is built from that context,
 * the shared translator and the request's permutation strong name, traced as notable, attached as
 * a stream property, and the request completes with an empty store. The stream belongs to the
 * handler and is released in onRelease.
 */
package de.galberex.anfe.common.rpc;

import com.google.gwt.core.server.StackTraceDeobfuscator;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.GwtClientException;
import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import java.io.File;

public final class CommonTraceExceptionRequestHandler extends AnynodefeRpcUserManagementRequestHandler
{

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, CommonTraceExceptionRequestHandler.class);

	/**
	 * Resolved once per handler instance and logged with every request.
	 */
	private final File SYMBOL_MAPS_DIRECTORY = new File(ApplicationUtils.getInstallationDirectory(),
			"webapp/WEB-INF/deploy/app/symbolMaps");

	/**
	 * Built once at construction from the symbol-map directory and shared by all requests this
	 * handler serves.
	 */
	private final StackTraceDeobfuscator deobfuscator = StackTraceDeobfuscator.fromFileSystem(
			SYMBOL_MAPS_DIRECTORY.toString());

	/**
	 * A stream separate from each request's own trace stream, so client exceptions collect in one
	 * place.
	 */
	private final TraceStream clientExceptionsTrs = Trace.newStream("GWT_CLIENT_EXCEPTIONS");

	private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_COMMON_TRACE_EXCEPTION");

	public static CommonTraceExceptionRequestHandler newInstance(UserManagement userManagement)
	{

		return new CommonTraceExceptionRequestHandler(userManagement);
	}

	private CommonTraceExceptionRequestHandler(UserManagement userManagement)
	{

		super(SORT, userManagement);
	}

	@Override
	public RpcFunction getFunction()
	{

		return FUNCTION;
	}

	@Override
	public void handle(RpcRequest request)
	{

		PbArguments.checkNotNull(request, "request");
		// Logged before the permission check, so even rejected requests record the directory.
		request.traceStream().append(getClass(), "handle", "Symbol-Maps: " + SYMBOL_MAPS_DIRECTORY);

		// The finally releases the looked-up user on both the rejecting and the passing path.
		final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
		try
		{
			final Permissions permissions = User.getPermissions(user);
			// Any privilege other than ACCESS ends the request with a no-permission error before
			// the payload is read.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS)
			{
				request.traceStream().setNotable();
				request.traceStream().appendFmt(getClass(), "handle", "User has no permission to trace an exception. User: %s",
						User.getDisplayNameTrs(user));
				request.completeWithError(
						AnynodefeNoPermissionRpcException.newInstance("No permission to trace an exception."));
				return;
			}
		}
		finally
		{
			References.cleanup(user);
		}

		final CommonTraceExceptionRequestData requestData;
		try
		{
			// Throws PbRestorationException when the context store is missing, which is answered
			// with bad request.
			requestData = CommonTraceExceptionRequestData.restore(request.getPayload());
		}
		catch (PbRestorationException e)
		{
			request.traceStream().setNotable();
			request.traceStream().appendBuffer(getClass(), "handle", "Invalid request payload.", e, false);
			request.completeWithBadRequest();
			return;
		}

		// Combines the client-supplied context with the shared symbol-map translator and the
		// strong name sent with this request.
		final GwtClientException exception = GwtClientException.newInstance(requestData.getContext(), deobfuscator,
				request.getPermutationStrongName());

		// Goes to the client-exception stream rather than the request's stream, marked notable,
		// with the exception also stored as the uncaughtException property.
		clientExceptionsTrs.setNotable();
		clientExceptionsTrs.appendBuffer(getClass(), "handle", exception.getOriginalName(), exception, false);
		clientExceptionsTrs.setProperty("uncaughtException", exception);

		// The client gets no data back, only a successful completion.
		request.complete(PbStore.getEmptyInstance());
	}

	@Override
	protected void onRelease()
	{

		// Releases the handler's stream before the base class runs its own release.
		References.cleanup(clientExceptionsTrs);
		super.onRelease();
	}

}
