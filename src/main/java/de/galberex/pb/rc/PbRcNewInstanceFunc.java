/*
 * A function producing an R. The factories in this package retain their own reference to the
 * result and then clean up the one it returned.
 */
package de.galberex.pb.rc;

public interface PbRcNewInstanceFunc<R extends PbRcObject> {

	R newInstance();

}
