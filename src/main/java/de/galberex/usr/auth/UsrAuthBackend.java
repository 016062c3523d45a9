/*
 * Contract for one reference-counted authentication backend that checks a user name and password
 * for an originator and delivers the user or a PbException through a reference-counted future.
 */
package de.galberex.usr.auth;

import de.galberex.pb.PbException;
import de.galberex.pb.PbOriginator;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserName;

public interface UsrAuthBackend extends PbRcObject
{
	ReferenceCountedFutureResult<UsrUser, PbException> authenticate(UsrUserName userName, UsrPassword password,
			PbOriginator originator);
}
