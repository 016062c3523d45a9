/*
 * Reference-counted originator of a REST request that holds the remote address and an optional
 * user. The user is retained on construction and cleaned up in onRelease. Every accessor locks the
 * monitor and calls checkReleased, so an accessor used after release fails. user() hands out the
 * stored reference, while getUser() adds a reference that the caller must clean up.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.AnfeModule;
import de.galberex.originator.Originator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.in.InAddress;

public final class RestOriginator extends PbRcBaseObject implements Originator {

	public static RestOriginator newInstance(
			final InAddress remoteAddress, final PbOptional<UsrUser> user
	) {
		return new RestOriginator(remoteAddress, user);
	}

	/**
	 * Object sort handed to the base class and tied to the module.
	 */
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
			AnfeModule.INSTANCE, RestOriginator.class);

	private final InAddress fixRemoteAddress;
	private final PbOptional<UsrUser> fixUser;

	private RestOriginator(
			final InAddress remoteAddress, final PbOptional<UsrUser> user
	) {
		super(SORT);

		PbArguments.checkNotNull(remoteAddress, "remoteAddress");
		PbArguments.checkNotNull(user, "user");

		this.fixRemoteAddress = remoteAddress;
		// Balanced by the cleanup in onRelease.
		this.fixUser = PbRcReferences.retain(user);

	}

	@Override
	public InAddress getRemoteAddress() {
		synchronized (isMonitor) {
			checkReleased();
			return fixRemoteAddress;
		}
	}

	/*
	 * Returns the user without taking an additional reference.
	 */
	@Override
	public PbOptional<UsrUser> user() {
		synchronized (isMonitor) {
			checkReleased();
			return fixUser;
		}
	}

	/*
	 * Returns the user with an additional reference that the caller has to clean up.
	 */
	public PbOptional<UsrUser> getUser() {
		synchronized (isMonitor) {
			checkReleased();
			return PbRcReferences.retain(fixUser);
		}
	}

	@Override
	protected void onRelease() {
		PbRcReferences.cleanup(fixUser);
	}

}
