/*
 * Binds the generic network-interface RPC task to one fixed function name, one event name and one
 * minimum permission set. newInstance builds the Imp, whose base constructor registers
 * GET_FUNCTION on the registrar and retains the collaborators. It then wraps that Imp in the
 * public service object. RPC_FUNCTIONS is built once in the static block and exposes the same
 * function with a default timeout.
 */
package de.galberex.anfe.rpc_server_client.backend.nw_interfaces.anynode;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_server_client.backend.nw_interfaces.NwInterfacesRpcServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

/**
 * Node-specific service: serves ANYNODEFE_ANYNODE_NW_INTERFACES_GET and emits
 * ANYNODEFE_ANYNODE_NW_INTERFACES_UPDATED.
 */
public final class AnynodeNwInterfacesRpcService extends NwInterfacesRpcServiceTemplate
{

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
		.newInstance(AnynodefeModule.INSTANCE, AnynodeNwInterfacesRpcService.class);

	/**
	 * The functions this service handles, each with a default timeout. Only GET_FUNCTION is
	 * listed, which matches the single function that the base class registers.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	private static final RpcFunction GET_FUNCTION = RpcFunction
		.newInstance("ANYNODEFE_ANYNODE_NW_INTERFACES_GET");

	/**
	 * Callers need at least ACCESS on the user interface. Without it they receive no interface
	 * data.
	 */
	private static final Permissions GET_MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
		.setUserInterface(AccessPrivilege.ACCESS)
		.build();

	private static final RpcEventName UPDATED_EVENT = RpcEventName
		.newInstance("ANYNODEFE_ANYNODE_NW_INTERFACES_UPDATED");

	/**
	 * This block comes after GET_FUNCTION in the source, so static initialization has already set
	 * that field and the map key is non-null.
	 */
	static
	{
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		// getDefault leaves the timeout at its default instead of a fixed duration.
		rpcFunctionsBuilder.put(GET_FUNCTION, PbDefaultable.<PbDuration>getDefault());
		// ImmutableMap.copyOf gives an unmodifiable snapshot, so later changes to the local
		// HashMap cannot reach RPC_FUNCTIONS.
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	public static AnynodeNwInterfacesRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
			final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
			final UserManagement userManagement, final BackendSelectionService backendSelectionService,
			final TraceAnchorFactory anchorFactory)
	{
		// The base constructor rejects a null registrar, user management or backend selection
		// service through checkNotNull. It also registers GET_FUNCTION here, before the service
		// exists.
		final Imp imp = new Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService, userManagement,
			backendSelectionService, anchorFactory);
		// The service retains the imp, so the local reference is released in every case. If
		// construction throws, this also frees the imp.
		try
		{
			return new AnynodeNwInterfacesRpcService(imp);
		}
		finally
		{
			References.cleanup(imp);
		}
	}

	private AnynodeNwInterfacesRpcService(final Imp imp)
	{
		super(SORT, imp);
	}

	private Imp imp()
	{
		return (Imp) this.imp;
	}

	private static final class Imp extends NwInterfacesRpcServiceTemplate.Imp
	{

		/**
		 * This sort is separate from the outer class's SORT, so the Imp is tracked as its own
		 * reference-counted object.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
				final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
				final UserManagement userManagement, final BackendSelectionService backendSelectionService,
				final TraceAnchorFactory anchorFactory)
		{
			// Only the outer class is passed as clazz. The function, permissions and event are
			// this class's constants, which ties the generic task to this service.
			super(SORT, AnynodeNwInterfacesRpcService.class, rpcFunctionRegistrar, GET_FUNCTION,
				GET_MINIMUM_PERMISSIONS, UPDATED_EVENT, rpcServerClientUserPermissionsService, userManagement,
				backendSelectionService, anchorFactory);
		}
	}
}
