/*
 * A reference-counted factory whose newInstance takes no arguments and returns an O.
 */
package de.galberex.pb.rc;

public interface PbRcDefaultFactory<O extends PbRcObject> extends PbRcObject {

	O newInstance();

}
