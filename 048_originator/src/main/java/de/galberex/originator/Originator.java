package de.galberex.originator;

import de.galberex.base.refcount.ReferenceCountedObject;

/**
 * Marker type for reference-counted objects that act as an originator; it declares no members of
 * its own.
 */
public interface Originator extends ReferenceCountedObject {
}
