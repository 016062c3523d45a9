package de.galberex.anfe.event_log;

import de.galberex.anfe.rest.RestOriginator;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.rpc.RpcOriginator;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.in.InAddress;

/**
 * Utilities for building event log parameters describing the originator of an
 * operation.
 */
public final class EventLogUtils
{
    /**
     * Private so the class is only used through its static methods; it holds no state.
     */
    private EventLogUtils()
    {
        // nothing to do
    }

    /**
     * Builds the name extension of the user originating an operation based on the
     * remote address.<br>
     * The name extension is surrounded by brackets and contains the remote
     * address.<br>
     * Example of name extension: "(IP address: 203.0.113.10)"
     * 
     * @param remoteAddress The address of the remote host.
     * @return The name extension.
     */
    public static String buildOriginatorUserNameExtension(InAddress remoteAddress)
    {
        // Appending the address object relies on its toString(); a null address yields "(IP
        // address: null)" rather than an exception.
        return new StringBuilder().append("(IP address: ").append(remoteAddress).append(")").toString();
    }

    /**
     * Builds the name extension of the user originating an operation based on the
     * originator information.<br>
     * The name extension is surrounded by brackets and contains the remote
     * address.<br>
     * Example of name extension: "(IP address: 203.0.113.10)"
     * 
     * @param originator The originator information of the operation.
     * @return The name extension.
     */
    public static String buildOriginatorUserNameExtension(RpcOriginator originator)
    {
        // Shares the formatting with the InAddress overload, so both originator kinds produce the
        // same "(IP address: ...)" shape.
        return buildOriginatorUserNameExtension(originator.getRemoteAddress());
    }

    /**
     * Builds the name extension of the user originating an operation based on the
     * originator information.<br>
     * The name extension is surrounded by brackets and contains the remote
     * address.<br>
     * Example of name extension: "(IP address: 203.0.113.10)"
     * 
     * @param originator The originator information of the operation.
     * @return The name extension.
     */
    public static String buildOriginatorUserNameExtension(RestOriginator originator)
    {
        // Same formatting as the RPC overload, so REST and RPC events read alike in the log.
        return buildOriginatorUserNameExtension(originator.getRemoteAddress());
    }

    /**
     * Builds the name extension of the user originating an operation based on the
     * originator information.<br>
     * The name extension is surrounded by brackets and contains the remote
     * address.<br>
     * Example of name extension: "(IP address: 203.0.113.10)"
     * 
     * @param originator The originator information of the operation.
     * @return The name extension or an empty optional, if the originator type is not
     *         supported.
     */
    public static PbOptional<String> buildOriginatorUserNameExtension(Originator originator)
    {
        // type unknown, thus we have to check for the type
        if (originator instanceof RpcOriginator)
        {
            // RpcOriginator is tested first; an object matching both types would be handled as
            // RPC.
            return PbOptional.of(buildOriginatorUserNameExtension((RpcOriginator) originator));
        }

        // A null originator fails both instanceof tests and falls through to the empty result
        // instead of throwing.
        if (originator instanceof RestOriginator)
        {
            return PbOptional.of(buildOriginatorUserNameExtension((RestOriginator) originator));
        }

        // unknown originator
        return PbOptional.empty();
    }

    /**
     * Builds the name of the user originating an operation based on the user
     * management and the originator information.<br>
     * If no display name is available, "-" is returned.
     * 
     * @param genericUser      The generic user of the originator of the operation.
     * @param userManagement   The user management to be used for looking up the
     *                         originator user.
     * @return The user name.
     */
    public static String buildOriginatorUserName(PbOptional<UsrUser> genericUser, UserManagement userManagement)
    {
        // genericUser is not checked here; only the lookup service must be present.
        PbArguments.checkNotNull(userManagement, "userManagement");

        // The lookup result is a counted reference and has to be released on every path, including
        // when getDisplayName throws.
        PbOptional<User> user = userManagement.lookup(genericUser);
        try
        {
            // An absent user or display name becomes "-", so the event log always gets a non-empty
            // name.
            return User.getDisplayName(user).toString("-");
        }
        finally
        {
            // Runs after the display name string has been built, so the returned name does not
            // depend on the released user.
            References.cleanup(user);
        }
    }

    /**
     * Builds the name of the user originating an operation based on the
     * user management and the originator information.<br>
     * If no display name is available, "-" is returned.
     * 
     * @param originator       The originator information of the operation.
     * @param userManagement   The user management to be used for looking up the
     *                         originator user.
     * @return The user name.
     */
    public static String buildOriginatorUserName(RpcOriginator originator, UserManagement userManagement)
    {
        // Delegates to the generic-user overload so the lookup and the release of the user
        // reference stay in one place.
        return buildOriginatorUserName(originator.user(), userManagement);
    }

    /**
     * Builds the name of the user originating an operation based on the
     * user management and the originator information.<br>
     * If no display name is available, "-" is returned.
     * 
     * @param originator       The originator information of the operation.
     * @param userManagement   The user management to be used for looking up the
     *                         originator user.
     * @return The user name.
     */
    public static String buildOriginatorUserName(RestOriginator originator, UserManagement userManagement)
    {
        // Same path as the RPC overload; only the source of the generic user differs.
        return buildOriginatorUserName(originator.user(), userManagement);
    }

    /**
     * Builds the name of the user originating an operation based on the
     * user management and the originator information.<br>
     * If no display name is available, "-" is used as user name.
     * 
     * @param originator       The originator information of the operation.
     * @param userManagement   The user management to be used for looking up the
     *                         originator user.
     * @return The user name or an empty optional, if the originator type is not
     *         supported.
     */
    public static PbOptional<String> buildOriginatorUserName(Originator originator, UserManagement userManagement)
    {
        // type unknown, thus we have to check for the type
        if (originator instanceof RpcOriginator)
        {
            // Wraps a value that is never empty, since the typed overloads fall back to "-".
            return PbOptional.of(buildOriginatorUserName((RpcOriginator) originator, userManagement));
        }

        // Must list the same originator types as the extension builder, or
        // buildOriginatorUserNameParameter would drop the address part.
        if (originator instanceof RestOriginator)
        {
            return PbOptional.of(buildOriginatorUserName((RestOriginator) originator, userManagement));
        }
        
        // unknown originator
        return PbOptional.empty();
    }

    /**
     * Builds the user name parameter of an originator based on the user
     * management and the originator information.<br>
     * If a user name has been built, the user name extension is appended, if
     * available. The extension is surrounded by brackets and contains the remote
     * address.<br>
     * Example of parameter: "Operator (IP address: 203.0.113.10)"
     * or "- (IP address: 203.0.113.10)"
     * 
     * @param originator The originator.
     * @param userManagement The user management to be used for looking up the
     *                       originator user.
     * @return An optional containing the user name parameter or an empty optional
     *         if no user name parameter can be composed, e.g. because the originator type
     *         is not supported.
     */
    public static PbOptional<String> buildOriginatorUserNameParameter(Originator originator,
            UserManagement userManagement)
    {
        // An empty result only means an unsupported originator; an unknown user still yields "-".
        PbOptional<String> userName = buildOriginatorUserName(originator, userManagement);
        if (!userName.isPresent())
        {
            return PbOptional.empty();
        }

        // For the same originator this is present whenever the name was present, so the else
        // branch is reached only if the two type checks diverge.
        PbOptional<String> userNameExtension = buildOriginatorUserNameExtension(originator);
        if (userNameExtension.isPresent())
        {
            return PbOptional.of(userName.get() + " " + userNameExtension.get());
        }
        else
        {
            return userName;
        }
    }

    /**
     * Builds the remote address parameter of an originator based on the originator
     * information.<br>
     * 
     * @param originator The originator.
     * @return The remote address parameter or "-" if the originator type is not
     *         supported.
     */
    public static String buildOriginatorRemoteAddressParameter(Originator originator)
    {
        // Unlike the other builders this returns a plain "-" placeholder instead of an empty
        // optional, so callers always get a value.
        if (originator instanceof RpcOriginator)
        {
            return ((RpcOriginator) originator).getRemoteAddress().toString();
        }
        else if (originator instanceof RestOriginator)
        {
            return ((RestOriginator) originator).getRemoteAddress().toString();
        }
        else
        {
            return "-";
        }
    }
}
