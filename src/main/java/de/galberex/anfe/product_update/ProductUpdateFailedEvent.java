/*
 * Event announcing that the download or installation of a fix bundle failed; it carries the
 * bundle, a reason text and the originator. The constructor rejects null for all three and passes
 * the originator through References.retain. onRelease hands the held originator to
 * References.cleanup when the event is released.
 */
package de.galberex.anfe.product_update;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.community.ProductUpdateRecordBundle;
import de.galberex.pb.PbArguments;
import de.galberex.base.events.BaseEvent;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

/**
 * ProductUpdateFailedEvent is posted/triggered if the download or installation of a fix bundle update failed.
 */
public final class ProductUpdateFailedEvent extends BaseEvent {
	
	/**
	 * Sort identifying this event type to the reference-counted BaseEvent, passed up in the
	 * constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProductUpdateFailedEvent.class);
	
	public static ProductUpdateFailedEvent newInstance(ProductUpdateRecordBundle bundle, String reason, Originator originator) {
		return new ProductUpdateFailedEvent(bundle, reason, originator);
	}
	
	private final ProductUpdateRecordBundle fixBundle; 
	private final String fixReason; 
	private final Originator fixOriginator;
	
	protected ProductUpdateFailedEvent(ProductUpdateRecordBundle bundle, String reason, Originator originator) {
		super(SORT);
		PbArguments.checkNotNull(bundle, "bundle");
        PbArguments.checkNotNull(reason, "reason");
        PbArguments.checkNotNull(originator, "originator");
        fixBundle = bundle;
        fixReason = reason;
        fixOriginator = References.retain(originator);
	}
	
	public ProductUpdateRecordBundle getBundle() {
		return fixBundle;
	}
	
	public String getReason() {
		return fixReason;
	}
	
	/**
	 * Returns the held originator without another retain call, unlike getOriginator.
	 */
	public Originator originator() {
        return fixOriginator;
    }
	
	/**
	 * Calls References.retain on the held originator before returning it.
	 */
	public Originator getOriginator() {
		return References.retain(fixOriginator);
    }
	
	@Override
	protected void onRelease() {
		// Pairs with the retain done in the constructor.
		References.cleanup(fixOriginator);
    }
}
