/*
 * Reference-counted record of one custom user being added to or removed from the set, together
 * with the originator of the change. The constructor retains the user and the originator and
 * onRelease releases both. The plain accessors return the held references without retaining them,
 * so they are valid only while the event is, while the get-prefixed ones retain and give the
 * caller a reference to release.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

/**
 * Thread safe.
 */
public final class CustomUsersUpdatedEvent extends BaseReferenceCountedObject {
	public static CustomUsersUpdatedEvent newInstance(Type type, CustomUser customUser, Originator originator) {
		return new CustomUsersUpdatedEvent(type, customUser, originator);
	}
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, CustomUsersUpdatedEvent.class);
	
	private CustomUsersUpdatedEvent(Type type, CustomUser customUser, Originator originator) {
		super(SORT);
		
		// The type is not checked, so a null type is accepted and returned by getType.
		PbArguments.checkNotNull(customUser, "customUser");
		PbArguments.checkNotNull(originator, "originator");
		
		fixType = type;
		fixCustomUser = References.retain(customUser);
		fixOriginator = References.retain(originator);
	}
	
	public Type getType() {
		synchronized (isMonitor) {
			checkReleased();
			return fixType;
		}
	}
	
	public CustomUser customUser() {
		synchronized (isMonitor) {
			checkReleased();
			return fixCustomUser;
		}
	}
	
	public CustomUser getCustomUser() {
		synchronized (isMonitor) {
			checkReleased();
			return References.retain(fixCustomUser);
		}
	}
	
	public Originator originator() {
		synchronized (isMonitor) {
			checkReleased();
			return fixOriginator;
		}
	}
	
	public Originator getOriginator() {
		synchronized (isMonitor) {
			checkReleased();
			return References.retain(fixOriginator);
		}
	}
	
	@Override
	protected void onRelease() {
		References.cleanup(fixCustomUser);
		References.cleanup(fixOriginator);
	}
	
	/**
	 * Set once in the constructor; the two references stay retained until onRelease.
	 */
	private final Type fixType;
	private final CustomUser fixCustomUser;
	private final Originator fixOriginator;
	
	public enum Type {
		ADDED, REMOVED
	}
}
