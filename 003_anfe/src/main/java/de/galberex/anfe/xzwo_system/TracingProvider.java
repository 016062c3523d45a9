package de.galberex.anfe.xzwo_system;

import de.galberex.base.refcount.ReferenceCountedObject;

/**
 * Reference-counted marker type with no operations of its own.
 */
public interface TracingProvider extends ReferenceCountedObject
{
}
