package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

/**
 * Tells that the local password of a user has been changed, and by whom. Thread safe.
 */
public final class LocalUserPasswordUpdatedEvent extends BaseReferenceCountedObject {
	/**
	 * Holds a retained reference to the originator until release.
	 */
	public static LocalUserPasswordUpdatedEvent newInstance(Originator originator) {
		return new LocalUserPasswordUpdatedEvent(originator);
	}
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, LocalUserPasswordUpdatedEvent.class);
	
	private LocalUserPasswordUpdatedEvent(Originator originator) {
		super(SORT);
		
		// The check runs before retain, so no reference is taken for a rejected argument.
		PbArguments.checkNotNull(originator, "originator");
		
		fixOriginator = References.retain(originator);
	}
	
	/**
	 * originator returns a borrowed reference that is valid only while the event lives;
	 * getOriginator returns a retained reference that the caller must clean up.
	 */
	public Originator originator() {
		// Checking under the monitor makes a call on a released event fail instead of handing out
		// the originator.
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
		// Drops the reference taken in the constructor; references borrowed through originator
		// must not be used after this.
		References.cleanup(fixOriginator);
	}
	
	private final Originator fixOriginator;
}
