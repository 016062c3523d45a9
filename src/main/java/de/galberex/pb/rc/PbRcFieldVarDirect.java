/*
 * A field variable with two slots. The external slot is filled at construction and by setNewValue.
 * The internal slot stays empty until update() copies the external value into it. setNewValue and
 * obsolete() mark it stale, and updateNeeded is true while the internal slot is empty or stale.
 * value and getValue read the internal slot. newValue and getNewValue read the external slot and
 * work even before the first update.
 */
package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModule;

import java.util.NoSuchElementException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class PbRcFieldVarDirect<R extends PbRcObject> extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(PbModule.INSTANCE, PbRcFieldVarDirect.class);

	public static <R extends PbRcObject>
	PbRcFieldVarDirect<R> newInstance(R value) {
		return new PbRcFieldVarDirect<>(value);
	}

	public static <R extends PbRcObject>
	PbRcFieldVarDirect<R> newInstance(PbRcNewInstanceFunc<R> newInstanceFunc) {
		// Ownership works as in PbRcExpected.of. The constructor retains its own reference, and
		// the finally block drops the creator's reference, even on failure.
		R instance = newInstanceFunc.newInstance();
		try {
			return newInstance(instance);
		} finally {
			References.cleanup(instance);
		}
	}

	/**
	 * Intern:
	 */
	private R intValue;

	/**
	 * Extern:
	 */
	private boolean extObsolete;
	private R extValue;

	private PbRcFieldVarDirect(R value) {
		super(SORT);

		PbArguments.checkNotNull(value, "value");

		// The external slot owns this retained reference and is never null afterwards.
		extValue = References.retain(value);
	}

	public void obsolete() {
		checkReleased();
		extObsolete = true;
	}

	public boolean isInitialized() {
		checkReleased();
		return isInitializedImpl();
	}

	/**
	 * Intern:
	 */

	public R value() {
		checkReleased();
		checkInitializedImpl();

		return intValue;
	}

	public R getValue() {
		checkReleased();
		checkInitializedImpl();

		return References.retain(intValue);
	}

	/**
	 * Extern:
	 */

	public R newValue() {
		checkReleased();

		return extValue;
	}

	public R getNewValue() {
		checkReleased();

		return References.retain(extValue);
	}

	public void setNewValue(R value) {
		PbArguments.checkNotNull(value, "value");
		checkReleased();

		// copy swaps the held external reference for the new one. The stale flag is set even when
		// the new value equals the old one.
		extValue = References.copy(extValue, value);
		extObsolete = true;
	}

	/**
	 * Intern:
	 */

	public boolean updateNeeded() {
		checkReleased();

		return intValue == null || extObsolete;
	}

	public boolean update() {
		checkReleased();

		boolean updated = false;

		// The first update always copies, because the internal slot is null, and returns true. If
		// setNewValue later passes an equal value, update returns false and only clears the stale
		// flag.
		if (intValue == null || !intValue.equals(extValue)) {
			intValue = References.initOrCopy(intValue, extValue);
			updated = true;
		}

		extObsolete = false;

		return updated;
	}

	@Override
	public String toString() {
		checkReleased();
		return "Field value (direct): " + intValue;
	}

	@Override
	protected void onRelease() {
		// The external slot is never null after construction, so plain cleanup suffices. The
		// internal slot may still be empty, hence cleanupNullable.
		References.cleanup(extValue);
		References.cleanupNullable(intValue);
	}

	private boolean isInitializedImpl() {
		return intValue != null;
	}

	/**
	 * @throws NoSuchElementException
	 *         if {@link #intValue value} of intern part is not initialized.
	 */
	private void checkInitializedImpl() {
		if (!isInitializedImpl()) {
			throw new NoSuchElementException("Field variable (direct) must be initialized.");
		}
	}
}
