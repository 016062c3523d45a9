package de.galberex.anfe.admn.shutdown;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anynodead.ana_admin.shutdown.AnaAdminShutdownType;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

/**
 * Reference-counted holder of a shutdown type and its originator. Getters throw once the event is
 * released, and the retained originator is cleaned up on release.
 */
public final class ShutdownEvent extends BaseReferenceCountedObject {

	// Instantiation ***************************************************************************************************************

	/**
	 * New instance.
	 *
	 * @param type
	 *            The shutdown type.
	 * @param originator
	 *            The originator. Must not be null.
	 * @return The shutdown event. Must not be null. Must be released when it is no longer needed.
	 */
	public static ShutdownEvent newInstance(final AnaAdminShutdownType type, final Originator originator) {

		return new ShutdownEvent(type, originator);
	}

	/**
	 * ReferenceCountedObject sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ShutdownEvent.class);

	// The constructors
	private ShutdownEvent(final AnaAdminShutdownType type, final Originator originator) {

		super(SORT);

		PbArguments.checkNotNull(originator, "originator");

		fixType = type;

		// The event owns one reference to the originator until onRelease, so the caller keeps its
		// own reference and must release it separately.
		fixOriginator = References.retain(originator);
	}

	/**
	 * Gets the shutdown type.
	 * 
	 * @return The withheld shutdown type.
	 */
	public AnaAdminShutdownType getType() {

		// The check and the read share the monitor, so a concurrent release cannot slip in between
		// them.
		synchronized (isMonitor) {

			checkReleased();

			return fixType;
		}
	}

	// Fix storage
	private final AnaAdminShutdownType fixType;

	/**
	 * Gets the originator.
	 *
	 * @return The originator. Must not be null.
	 */
	public Originator originator() {

		// Returns the held originator without retaining it; it stays valid only while this event
		// is not released.
		synchronized (isMonitor) {

			checkReleased();

			return fixOriginator;
		}
	}

	/**
	 * Gets the originator.
	 *
	 * @return The originator. Must not be null. Must be released when it is no longer needed.
	 */
	public Originator getOriginator() {

		synchronized (isMonitor) {

			checkReleased();

			// Unlike originator(), this hands out a new reference that the caller must release.
			return References.retain(fixOriginator);
		}
	}

	// Fix storage
	private final Originator fixOriginator;

	// From BaseReferenceCountedObject.
	@Override
	protected void onRelease() {

		// Drops the reference taken in the constructor; fixType needs no cleanup.
		References.cleanup(fixOriginator);
	}
}
