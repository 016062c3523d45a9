/*
 * Lists the sources an HTTP request body can be mapped from: nothing, JSON, text, store or binary,
 * where the file-upload variants cover upload bodies. Each constant carries its own name string,
 * which toString returns. The fromString overloads look a constant up by that string through
 * Enums.fromString over values(), giving an empty optional when nothing matches.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestHttpRequestBodyMapping {

  /*
  Values.
   */

  MAP_FROM_NOTHING("MAP_FROM_NOTHING"),

  MAP_FROM_JSON("MAP_FROM_JSON"),

  MAP_FROM_JSON_FILE_UPLOAD("MAP_FROM_JSON_FILE_UPLOAD"),

  MAP_FROM_TEXT("MAP_FROM_TEXT"),

  MAP_FROM_TEXT_FILE_UPLOAD("MAP_FROM_TEXT_FILE_UPLOAD"),

  MAP_FROM_STORE("MAP_FROM_STORE"),

  MAP_FROM_STORE_FILE_UPLOAD("MAP_FROM_STORE_FILE_UPLOAD"),

  MAP_FROM_BINARY_FILE_UPLOAD("MAP_FROM_BINARY_FILE_UPLOAD");


  /*
  From String.
   */

  public static PbOptional<IpcxRestHttpRequestBodyMapping> fromString(String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<IpcxRestHttpRequestBodyMapping> fromString(PbOptional<String> value) {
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

  /**
   * Each name equals the constant's identifier, so toString and name() give the same text.
   */
  private IpcxRestHttpRequestBodyMapping(String name) {
    this.name = name;
  }

}
