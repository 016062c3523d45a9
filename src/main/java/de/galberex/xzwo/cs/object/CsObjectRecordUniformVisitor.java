/*
 * Callback that receives each visited record together with its optional parent.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbOptional;

public interface CsObjectRecordUniformVisitor {

	boolean visit(PbOptional<CsObjectRecord<?>> parent, CsObjectRecord<?> object);
}
