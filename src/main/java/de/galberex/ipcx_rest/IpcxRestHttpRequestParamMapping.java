/*
 * Lists where HTTP request parameters can be mapped to: nothing, params or payload. Each constant
 * returns its own name string from toString, and the fromString overloads find a constant by that
 * string through Enums.fromString, giving an empty optional on no match.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestHttpRequestParamMapping {

  /*
  Values.
   */

  MAP_TO_NOTHING("MAP_TO_NOTHING"),

  MAP_TO_PARAMS("MAP_TO_PARAMS"),

  MAP_TO_PAYLOAD("MAP_TO_PAYLOAD");


  /*
  From String.
   */

  public static PbOptional<IpcxRestHttpRequestParamMapping> fromString(String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<IpcxRestHttpRequestParamMapping> fromString(PbOptional<String> value) {
    return Enums.fromString(value, values());
  }


  /*
  String.
   */

  @Override
  public String toString() {
    return name;
  }


  /*
  Object.
   */

  private final String name;

  private IpcxRestHttpRequestParamMapping(String name) {
    this.name = name;
  }

}
