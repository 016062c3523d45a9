package de.galberex.anfe.rest;

import de.galberex.anfe.user_management.Role;
import de.galberex.anfe.user_management.RoleId;
import de.galberex.anfe.user_management.RoleOptions;
import de.galberex.anfe.user_management.Roles;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;

/**
 * This class contains util methods for role processing.
 */
public final class RestRoleUtils {
    /**
     * Gets the role from the request.
     *
     * @param rpc   The web server connection. Must not be null.
     * @param roles The roles. Must not be null.
     * @param trs   The trace stream.
     * @return The role.
     * @throws RestRequestCompletedException If the lookup of the role fails.
     */
    public static final Role getRole(WebServerConnection rpc, Roles roles, TraceStream trs, Class<?> trsClass, String trsMethod, String trsOperation)
            throws RestRequestCompletedException {
        // trs is not checked. It is only passed on to the parameter lookup and the error response.
        PbArguments.checkNotNull(rpc, "connection");
        PbArguments.checkNotNull(roles, "roles");

        // result holds a counted reference. The finally block releases it on every path, including
        // the throw.
        Role result = null;
        try {
            // Get role.
            String parameterValue = RestParameterUtils.getString(rpc, trs, trsClass, trsMethod, trsOperation, "role");

            // Look up the role by its id.
            PbOptional<RoleId> oid = RoleId.fromString(parameterValue);
            if (oid.isPresent()) {
                PbOptional<Role> role = roles.get(oid.get());
                if (role.isPresent()) {
                    result = References.setNullable(result, role.get());
                }
            }

            // Otherwise look up the role by its display name.
            if (result == null) {
                for (RoleOptions options : roles.getOptions()) {
                    // Display names are compared exactly, including case. The first option whose
                    // role exists wins.
                    if (!options.getDisplayName().toString().equals(parameterValue)) {
                        continue;
                    }

                    // Try to get the role.
                    PbOptional<Role> role = roles.get(options.getId());
                    if (role.isPresent()) {
                        // A matching option with no role behind it is skipped, and the search
                        // continues with the next option.
                        result = References.setNullable(result, role.get());
                        break;
                    }
                }
            }

            // Check if there was a result.
            if (result == null) {
                String msg = "Could not find role by parameter: " + parameterValue;
                // The 400 response is sent before throwing, so callers must not write a response
                // of their own for this exception.
                RestResponseUtils.completeWithClientError(rpc, trs, trsClass, trsMethod, trsOperation, msg);
                throw RestRequestCompletedException.newInstance(msg);
            }

            // Return role.
            return References.retain(result);
        } finally {
            References.cleanupNullable(result);
        }
    }
}
