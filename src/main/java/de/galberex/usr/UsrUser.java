package de.galberex.usr;

import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.usr.local.UsrLocalUserName;

/**
 * User instances are used to get the authenticated identity for a user.
 *
 */
public interface UsrUser extends PbRcObject {

	/**
	 * @return The user key for this user instance.
	 * 
	 */
	UsrUserKey getKey();

	/**
	 * @return The user's display name for this user instance.
	 */
	UsrUserDisplayName getDisplayName();

	/**
	 * Depending on the authentication implementation, user instances may get
	 * derived from local user names.
	 * 
	 * @return The user's local user name for this user instance, if available.
	 */
	PbOptional<UsrLocalUserName> getLocalUserName();

	/**
	 * Adds a signalable instance to this user instance, which is triggered if
	 * the local user name gets updated, including not available or available
	 * cases.
	 * 
	 * @param signalable
	 *            A signalable instance, which is triggered on local user name
	 *            updates.
	 */
	void addLocalUserNameUpdatedSignalable(Signalable signalable);

	/**
	 * Removes the signalable instance from this user instance, which was
	 * triggered if the local user name gets updated.
	 * 
	 * @param signalable
	 *            A signalable instance, which was triggered on local user name
	 *            updates.
	 */
	void removeLocalUserNameUpdatedSignalable(Signalable signalable);

	/**
	 * Authenticates a user using a UsrPassword instance.
	 * 
	 * @param password
	 *            The password to authenticate with.
	 * @param origin
	 *            The originator of the authentication request.
	 * @return A future result instance containing the operation result.
	 */
	PbFutureResult<PbVoid, PbException> authenticate(UsrPassword password, PbOriginator origin);
}
