/*
 * Reference-counted record of the origin of a REST request: a remote address and an optional user.
 * The user optional is retained at construction and released in onRelease. Every accessor takes
 * the monitor and calls checkReleased first, so use after release is rejected. user() hands out
 * the held optional without adding a reference, while getUser retains a fresh reference that the
 * caller owns.
 */
package de.galberex.anfe.rest;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.in.InAddress;

/**
 * The ANFE implementation of the Originator class.
 */
public final class RestOriginator extends BaseReferenceCountedObject implements Originator {

	/**
	 * Creates a new REST originator instance.
	 * 
	 * @param remoteAddress
	 *            The remote address
	 * @param user
	 *            The user in XZWO; may be none
	 * @return The created instance
	 */
	public static RestOriginator newInstance(final InAddress remoteAddress, final PbOptional<UsrUser> user) {
		return new RestOriginator(remoteAddress, user);
	}

	/**
	 * The sort passed to the base class for this reference-counted type.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			RestOriginator.class);

	private final InAddress fixRemoteAddress;
	private final PbOptional<UsrUser> fixUser;

	private RestOriginator(final InAddress remoteAddress, final PbOptional<UsrUser> user) {
		super(SORT);

		PbArguments.checkNotNull(remoteAddress, "remoteAddress");
		PbArguments.checkNotNull(user, "user");

		fixRemoteAddress = remoteAddress;
		// Balanced by the cleanup in onRelease.
		fixUser = References.retain(user);
	}

	public InAddress getRemoteAddress() {
		synchronized (isMonitor) {
			checkReleased();
			return fixRemoteAddress;
		}
	}

	/**
	 * Returns the held optional without retaining it, unlike getUser.
	 */
	public PbOptional<UsrUser> user() {
		synchronized (isMonitor) {
			checkReleased();
			return fixUser;
		}
	}

	public PbOptional<UsrUser> getUser() {
		PbOptional<UsrUser> result;
		synchronized (isMonitor) {
			checkReleased();
			// The retain happens inside the same lock as checkReleased.
			result = References.retain(fixUser);
		}
		return result;
	}

	@Override
	protected void onRelease() {
		References.cleanup(fixUser);
	}

}
