package de.galberex.anfe.authentication;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.AuthenticationResult;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.originator.Originator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcConstFutureResult;
import de.galberex.pb.rc.PbRcFutureResult;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrDirectory;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserDirectoryException;

/**
 * The {@link AuthenticationUsrDirectory} implementation is a directory that
 * implements the {@link UsrDirectory} functions using the local users of the
 * {@link UserManagement}. The only supported method is
 * <i>anynodefeLocalUser</i>, which expects the <i>username</i> and
 * <i>password</i> arguments; the <i>anchor factory</i> of a lookup is ignored.
 */
@SuppressWarnings("ReferenceEquality")
public final class AuthenticationUsrDirectory extends PbRcBaseObject implements UsrDirectory {

    /**
     * The object sort
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort
            .newInstance(AnfeModule.INSTANCE, AuthenticationUsrDirectory.class);

    /**
     * Creates a new instance
     *
     * @param userManagement the user management
     * @return the instance, never <code>null</code>
     */
    public static AuthenticationUsrDirectory newInstance(UserManagement userManagement) {
        // Without an anchor factory the trace stream stays incomplete until completeAnchor is
        // called.
        return newInstance(userManagement, PbOptional.empty());
    }

    /**
     * Creates a new instance
     *
     * @param userManagement the user management
     * @param anchorFactory the anchor factory
     * @return the instance, never <code>null</code>
     */
    public static AuthenticationUsrDirectory newInstance(UserManagement userManagement,
            TraceAnchorFactory anchorFactory) {
        return newInstance(userManagement, PbOptional.of(anchorFactory));
    }

    /**
     * Creates a new instance
     *
     * @param userManagement the user management
     * @param anchorFactory the anchor factory
     * @return the instance, never <code>null</code>
     */
    public static AuthenticationUsrDirectory newInstance(UserManagement userManagement,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new AuthenticationUsrDirectory(userManagement, anchorFactory);
    }

    /* Trace stream */
    private final TraceStream isTrs = Trace.newStream(AuthenticationUsrDirectory.class);

    /* Fixed parameter */
    private final UserManagement fixUserManagement;

    /**
     * The constructor.
     *
     * @param userManagement the user management
     * @param anchorFactory the anchor factory
     */
    private AuthenticationUsrDirectory(UserManagement userManagement,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        PbArguments.checkNotNull(userManagement, "userManagement");
        // The optional itself must not be null; an empty optional is allowed.
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        /* Keep parameter */
        this.fixUserManagement = PbRcReferences.retain(userManagement);

        /* Create auto anchor */
        if (anchorFactory.isPresent()) {
            // Completes the trace stream at once when an anchor factory is given; otherwise
            // completeAnchor can do it later.
            anchorFactory.get().createAndComplete(isTrs);
        }

    }

    /**
     * Completes the tracer with the specified anchor factory, if the tracer
     * isn't completed so far
     *
     * @param anchorFactory The anchor factory
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Held under the monitor so completion can't run alongside or after onRelease;
        // checkReleased throws once released.
        synchronized (isMonitor) {
            checkReleased();
            anchorFactory.createAndComplete(isTrs);
        }
    }

    /**
     * Every outcome, including unsupported methods, missing arguments and failed authentication,
     * is reported as an already completed future rather than by throwing; only null method or
     * arguments throw. The anchor factory argument is not used.
     */
    @Override
    public PbRcFutureResult<UsrUser, UsrUserDirectoryException> lookup(String method, PbStore arguments,
            Originator originator, PbOptional<TraceAnchorFactory> anchorFactory) {

        PbArguments.checkNotNull(method, "method");
        PbArguments.checkNotNull(arguments, "arguments");

        // only "anynodefeLocalUser" is supported as method
        if (!"anynodefeLocalUser".equals(method)) {
            return PbRcConstFutureResult.newInstance(
                    UsrUserDirectoryException.newInstance("Unsupported method: " + method));
        }

        // a user object is returned only if a valid user name and a password is specified
        PbOptional<String> username = arguments.getValue("username");
        // A present but empty username or password is not rejected here; it is passed to
        // authenticate.
        if (!username.isPresent()) {
            return PbRcConstFutureResult.newInstance(
                    UsrUserDirectoryException.newInstance("Missing username"));
        }
        PbOptional<String> password = arguments.getValue("password");
        if (!password.isPresent()) {
            return PbRcConstFutureResult.newInstance(
                    UsrUserDirectoryException.newInstance("Missing password"));
        }

        UsrUser user;
        AuthenticationResult authenticationResult;
        try {
            // Authenticates against the local users only, with empty permissions, so no particular
            // permission is required for the lookup to succeed.
            authenticationResult = fixUserManagement.localUsers()
                    .authenticate(username.get(),
                            password.get(),
                            Permissions.getEmptyInstance(),
                            originator);
        } catch (AuthenticationFailedException e) {
            // The authentication failure is wrapped as the cause of the directory exception, so
            // callers see the original reason.
            return PbRcConstFutureResult.newInstance(
                    UsrUserDirectoryException.newInstance(e));
        }

        // The result holds references, so it is released once the user has been put into the
        // future; the future is built before the finally runs.
        try {
            user = authenticationResult.user();
            return PbRcConstFutureResult.newInstance(user);
        } finally {
            PbRcReferences.cleanup(authenticationResult);
        }
    }

    @Override
    protected void onRelease() {

        // Under the monitor so completeAnchor cannot use the trace stream while it is being
        // released.
        synchronized (isMonitor) {
            final String trsMethod = "onRelease";
            // Logged before the stream is released, since it can't be written to afterwards.
            isTrs.append(getClass(), trsMethod, "Release");

            PbRcReferences.cleanup(fixUserManagement);
            PbRcReferences.cleanup(isTrs);
        }

    }

}
