package de.galberex.pb.jna;

/**
 * USE is the only return type; toString(PbJnaReturnType) does not read it yet.
 */
public enum PbJnaReturnType {
  /**
   * Indicates that either &#42;_copy or &#42;_move functions must be used in order to release the returned objects.
   */
  USE;

}
