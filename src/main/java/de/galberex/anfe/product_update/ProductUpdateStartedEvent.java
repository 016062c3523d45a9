/*
 * Event raised when a product update starts, carrying the update's record bundle and its
 * originator. The originator is retained in the constructor and cleaned up again in onRelease. The
 * bundle is stored without any reference counting.
 */
package de.galberex.anfe.product_update;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.community.ProductUpdateRecordBundle;
import de.galberex.pb.PbArguments;
import de.galberex.base.events.BaseEvent;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

public final class ProductUpdateStartedEvent extends BaseEvent {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProductUpdateStartedEvent.class);

	private final ProductUpdateRecordBundle fixBundle;
	private final Originator fixOriginator;

	public static ProductUpdateStartedEvent newInstance(final ProductUpdateRecordBundle bundle, final Originator originator) {
		return new ProductUpdateStartedEvent(bundle, originator);
	}

	protected ProductUpdateStartedEvent(final ProductUpdateRecordBundle bundle, final Originator originator) {
		super(SORT);

		PbArguments.checkNotNull(bundle, "bundle");
		PbArguments.checkNotNull(originator, "originator");

		fixBundle = bundle;
		fixOriginator = References.retain(originator);
	}

	public ProductUpdateRecordBundle getBundle() {
		return fixBundle;
	}

	/**
	 * Returns the held originator without taking a new reference, unlike getOriginator.
	 */
	public Originator originator() {
		return fixOriginator;
	}

	/**
	 * Retains the originator again, so the caller owns this extra reference and must clean it up.
	 */
	public Originator getOriginator() {
		return References.retain(fixOriginator);
	}

	@Override
	protected void onRelease() {
		// Gives back the reference taken on the originator in the constructor.
		References.cleanup(fixOriginator);
	}

}
