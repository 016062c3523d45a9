/*
 * Reference-counted event that carries the record bundle and originator of a successful product
 * update.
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
 * The {@link ProductUpdateSuccessfulEvent} indicates that the product update has been successful.
 */
public final class ProductUpdateSuccessfulEvent extends BaseEvent {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProductUpdateSuccessfulEvent.class);

    public static ProductUpdateSuccessfulEvent newInstance(ProductUpdateRecordBundle bundle, Originator originator) {
        return new ProductUpdateSuccessfulEvent(bundle, originator);
    }

    private final ProductUpdateRecordBundle fixBundle;

    private final Originator fixOriginator;

    protected ProductUpdateSuccessfulEvent(ProductUpdateRecordBundle bundle, Originator originator) {

        super(SORT);
        // Both arguments are checked before anything is retained, so a null argument throws with
        // nothing to release.
        PbArguments.checkNotNull(bundle, "bundle");
        PbArguments.checkNotNull(originator, "originator");

        this.fixBundle = bundle;
        // Only the originator is retained; the bundle is stored as given, and onRelease cleans up
        // only the originator.
        this.fixOriginator = References.retain(originator);
    }

    public ProductUpdateRecordBundle getBundle() {
        return fixBundle;
    }

    /**
     * Returns the originator without retaining it, so the caller must not clean it up.
     */
    public Originator originator() {
        return fixOriginator;
    }

    /**
     * Returns a retained reference, which the caller owns and must clean up.
     */
    public Originator getOriginator() {
        return References.retain(fixOriginator);
    }

    @Override
    protected void onRelease() {
        References.cleanup(fixOriginator);
    }
}
