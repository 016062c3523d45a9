/*
 * Adapts the local user store of UserManagement to the UsrDirectory lookup contract, turning a
 * username and password from a PbStore into an authenticated UsrUser. lookup answers
 * synchronously: every outcome, success or error, is wrapped in an already completed future result
 * rather than thrown. The directory holds a retained reference to the UserManagement and its own
 * trace stream, and releases both in onRelease. completeAnchor may attach the trace to a parent
 * anchor after construction, but only while the object is not released.
 */
package de.galberex.anfe.authentication;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.AuthenticationResult;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrDirectory;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserDirectoryException;

public final class AuthenticationUsrDirectory extends BaseReferenceCountedObject implements UsrDirectory {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AuthenticationUsrDirectory.class);

    public static AuthenticationUsrDirectory newInstance(UserManagement userManagement) {
        return newInstance(userManagement, PbOptional.empty());
    }

    public static AuthenticationUsrDirectory newInstance(UserManagement userManagement,
            TraceAnchorFactory anchorFactory) {
        return newInstance(userManagement, PbOptional.of(anchorFactory));
    }

    public static AuthenticationUsrDirectory newInstance(UserManagement userManagement,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new AuthenticationUsrDirectory(userManagement, anchorFactory);
    }

    /**
     * Trace stream owned by this object; it is released in onRelease after the final trace entry.
     */
    private final TraceStream isTrs = Trace.newStream(AuthenticationUsrDirectory.class);
    private final UserManagement fixUserManagement;

    private AuthenticationUsrDirectory(UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        PbArguments.checkNotNull(userManagement, "userManagement");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // 1. Keep parameter referenced
        this.fixUserManagement = References.retain(userManagement);

        // 2. Set anchor
        if (anchorFactory.isPresent()) {
            // With no factory given, anchoring is left to a later completeAnchor call.
            anchorFactory.get().createAndComplete(this.isTrs);
        }
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (this.isMonitor) {

            // Refuses to anchor an already released directory; holding the monitor keeps this
            // check and the anchoring from interleaving with onRelease.
            checkReleased();

            // 1. Complete parent anchor factory
            anchorFactory.createAndComplete(this.isTrs);

        }
    }

    public ReferenceCountedFutureResult<UsrUser, UsrUserDirectoryException> lookup(String method, PbStore arguments,
            Originator originator, PbOptional<TraceAnchorFactory> anchorFactory) {
        PbArguments.checkNotNull(method, "method");
        PbArguments.checkNotNull(arguments, "arguments");

        //
        // Only supported method: anynodefeLocalUser
        //
        if (!"anynodefeLocalUser".equals(method)) {
            // Any other method name yields a failed result that carries the name; for example,
            // "ldap" gives "Unsupported method: ldap".
            return ConstReferenceCountedFutureResult
                    .newInstance(UsrUserDirectoryException.newInstance("Unsupported method: " + method));
        }

        //
        // Get name
        //
        PbOptional<String> username = arguments.getValue("username");
        // Both credentials are required; a missing username is reported before the password is
        // looked at.
        if (!username.isPresent()) {
            return ConstReferenceCountedFutureResult
                    .newInstance(UsrUserDirectoryException.newInstance("Missing username"));
        }

        //
        // Get password
        //
        PbOptional<String> password = arguments.getValue("password");
        if (!password.isPresent()) {
            return ConstReferenceCountedFutureResult
                    .newInstance(UsrUserDirectoryException.newInstance("Missing password"));
        }

        //
        // Authenticate
        //
        AuthenticationResult authenticationResult;
        try {
            // Authenticates against the local users with empty permissions; an
            // AuthenticationFailedException is turned into a failed future result wrapping that
            // exception.
            authenticationResult = this.fixUserManagement.localUsers().authenticate(username.get(), password.get(),
                    Permissions.getEmptyInstance(), originator);
        } catch (AuthenticationFailedException e) {
            return ConstReferenceCountedFutureResult.newInstance(UsrUserDirectoryException.newInstance(e));
        }

        //
        // Create user
        //
        try {
            // The user is placed into the completed result before the finally releases this
            // method's reference to the authentication result.
            return ConstReferenceCountedFutureResult.newInstance(authenticationResult.user());
        } finally {
            References.cleanup(authenticationResult);
        }
    }

    @Override
    protected void onRelease() {
        synchronized (this.isMonitor) {
            // The release is traced first because the stream itself is cleaned up last.
            this.isTrs.append(getClass(), "onRelease", "Release");

            // 1. Release parameter references
            References.cleanup(this.fixUserManagement);

            // 2. Release stream
            References.cleanup(this.isTrs);
        }
    }
}
