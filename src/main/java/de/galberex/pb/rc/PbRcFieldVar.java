/*
 * A cached reference-counted field value with a staleness flag. It starts empty. updateNeeded is
 * true while it is empty, or after obsolete() until the next update. update stores newValue only
 * when it differs by equals. The class takes no locks.
 */
package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModule;

import java.util.NoSuchElementException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class PbRcFieldVar<R extends PbRcObject> extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(PbModule.INSTANCE, PbRcFieldVar.class);

	public static <R extends PbRcObject>
	PbRcFieldVar<R> newInstance() {
		return new PbRcFieldVar<>();
	}

	private R value;
	private boolean obsolete;

	private PbRcFieldVar() {
		super(SORT);
	}

	public void obsolete() {
		checkReleased();
		obsolete = true;
	}

	public boolean isInitialized() {
		checkReleased();
		return value != null;
	}

	public R getValue() {
		checkReleased();
		checkInitialized();

		// getValue returns a retained reference for the caller to clean up, while value() returns
		// a borrowed one. Both throw NoSuchElementException before the first update.
		return References.retain(value);
	}

	public R value() {
		checkReleased();
		checkInitialized();

		return value;
	}

	public boolean updateNeeded() {
		checkReleased();

		return value == null || obsolete;
	}

	public boolean update(R newValue) {
		PbArguments.checkNotNull(newValue, "newValue");
		checkReleased();

		boolean updated = false;

		// For example, holding A, an update with a value equal to A returns false but still clears
		// obsolete. An update with an unequal B swaps the held reference through copyNullable and
		// returns true.
		if (value == null || !value.equals(newValue)) {
			value = References.copyNullable(value, newValue);
			updated = true;
		}

		obsolete = false;

		return updated;
	}

	private void checkInitialized() {
		if (!isInitialized()) {
			throw new NoSuchElementException("Field variable must be initialized.");
		}
	}

	@Override
	public String toString() {
		checkReleased();
		return "Field value: " + value;
	}

	@Override
	protected void onRelease() {
		References.cleanupNullable(value);
	}
}
