/*
 * Declares eight colour stream flags, each with a display name and an id, and looks them up by
 * name through PbIdEnums over all constants.
 */
package de.galberex.trace;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TrStreamFlag implements PbIdEnum {
  GREEN("TR_STREAM_FLAG_GREEN", 0),
  YELLOW("TR_STREAM_FLAG_YELLOW", 1),
  RED("TR_STREAM_FLAG_RED", 2),
  ORANGE("TR_STREAM_FLAG_ORANGE", 3),
  PINK("TR_STREAM_FLAG_PINK", 4),
  PURPLE("TR_STREAM_FLAG_PURPLE", 5),
  BLUE("TR_STREAM_FLAG_BLUE", 6),
  BLACK("TR_STREAM_FLAG_BLACK", 7);

  private final String name;
  private final long id;

  /**
   * The second argument is stored as the id unchanged, so the ids here run from 0 through 7 in
   * declaration order.
   */
  TrStreamFlag(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return name;
  }

  public long id() {
    return id;
  }

  public static PbOptional<TrStreamFlag> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  public static PbOptional<TrStreamFlag> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }
}
