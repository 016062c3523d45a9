/*
 * Wraps a native location made of an optional description, line and column. The getters and
 * setters convert between native values and Java types, with -1 from the native side standing for
 * an unset number. A location can also be derived from an optional base plus a line offset and
 * column. createFrom and toLocation convert to and from the pure-Java PbLocation.
 */
package de.galberex.pb.jna.io;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.io.PbLocation;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public final class PbJnaLocation extends PbJnaObject<PbJnaLocation> {
  public static PbJnaLocation create() {
    return wrap(PbJnaLibrary.pbLocationCreate());
  }

  /**
   * Validates the raw arguments before the native call. lineOffset must be at least 0, and
   * optionalColumn must be either -1, meaning no column, or greater than 0. For example, offset 0
   * with column -1 passes, while column 0 is rejected. An absent base is sent as a null pointer.
   */
  public static PbJnaLocation createWithLineOffsetAndColumn_(
      final PbOptional<PbJnaLocation> base,
      final long lineOffset,
      final long optionalColumn) {
    PbArguments.checkNotNull(base, "base");
    PbArguments.checkGreaterOrEqual(lineOffset, "lineOffset", 0L, "0");
    if (optionalColumn != -1) {
      PbArguments.checkGreater(optionalColumn, "optionalColumn", 0L, "0");
    }
    Pointer basePtr = null;
    if (base.isPresent()) {
      basePtr = base.get()._ptr();
    }
    return wrap(
        PbJnaLibrary.pbLocationCreateWithLineOffsetAndColumn(basePtr, lineOffset, optionalColumn));
  }

  /**
   * Converts a Java base into a temporary native location, calls the underscore variant, then
   * releases the temporary. baseJna starts empty, so if createFrom throws, the finally block
   * cleans up an empty optional rather than a half-built wrapper.
   */
  public static PbJnaLocation createWithLineOffsetAndColumn(
      final PbOptional<PbLocation> base,
      final long lineOffset,
      final long optionalColumn) {
    PbArguments.checkNotNull(base, "base");
    PbOptional<PbJnaLocation> baseJna = PbOptional.empty();
    try {
      if (base.isPresent()) {
        baseJna = PbOptional.of(createFrom(base.get()));
      }
      return createWithLineOffsetAndColumn_(baseJna, lineOffset, optionalColumn);
    } finally {
      References.cleanup(baseJna);
    }
  }

  public static PbJnaLocation createFrom(final PbJnaLocation source) {
    PbArguments.checkNotNull(source, "source");
    return wrap(PbJnaLibrary.pbLocationCreateFrom(source._ptr()));
  }

  /**
   * Copies the three fields through their optional setters, so fields absent in the source are
   * deleted on the new object.
   */
  public static PbJnaLocation createFrom(final PbLocation source) {
    PbArguments.checkNotNull(source, "source");
    final PbJnaLocation result = create();
    result.setDescription(source.getDescription());
    result.setLine(source.getLine());
    result.setColumn(source.getColumn());
    return result;
  }

  public static PbJnaLocation wrap(final Pointer ptr) {
    return new PbJnaLocation(ptr);
  }

  private PbJnaLocation(final Pointer ptr) {
    super(ptr);
  }

  private PbJnaLocation(final PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public PbOptional<PbJnaString> description(final PbJnaReturnType type) {
    // A null pointer means no description is set.
    final Pointer descriptionPtr = PbJnaLibrary.pbLocationDescription(ptrByRef.getValue());
    if (descriptionPtr == null) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbJnaString.wrap(descriptionPtr));
    }
  }

  public PbOptional<String> description() {
    final PbOptional<PbJnaString> descriptionJna = description(PbJnaReturnType.USE);
    try {
      if (!descriptionJna.isPresent()) {
        return PbOptional.empty();
      } else {
        return PbOptional.of(descriptionJna.get().toString());
      }
    } finally {
      References.cleanup(descriptionJna);
    }
  }

  public void setDescription(final PbJnaString description) {
    PbArguments.checkNotNull(description, "description");
    PbJnaLibrary.pbLocationSetDescription(ptrByRef, description._ptr());
  }

  /**
   * The native string built here is only a temporary and is released once the setter returns or
   * throws.
   */
  public void setDescription(final String description) {
    PbArguments.checkNotNull(description, "description");
    final PbJnaString descriptionJna = PbJnaString.createFrom(description);
    try {
      setDescription(descriptionJna);
    } finally {
      References.cleanup(descriptionJna);
    }
  }

  public void setDescription(final PbOptional<String> description) {
    PbArguments.checkNotNull(description, "description");
    if (description.isPresent()) {
      setDescription(description.get());
    } else {
      delDescription();
    }
  }

  public void delDescription() {
    PbJnaLibrary.pbLocationDelDescription(ptrByRef);
  }

  public PbOptional<PbLongPositive> line() {
    // The native getter returns a plain long, with -1 meaning unset. Any other value is wrapped as
    // PbLongPositive.
    final long line = PbJnaLibrary.pbLocationLine(ptrByRef.getValue());
    if (line == -1) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbLongPositive.valueOf(line));
    }
  }

  public void setLine(final PbLongPositive line) {
    PbArguments.checkNotNull(line, "line");
    // The PbLongPositive type guarantees the value handed over here, and the reference is passed
    // so the native side can replace the held object.
    PbJnaLibrary.pbLocationSetLine(ptrByRef, line.longValue());
  }

  public void setLine(final long line) {
    // Routes the raw long through PbLongPositive.valueOf, so whatever checks it applies run before
    // the native call.
    setLine(PbLongPositive.valueOf(line));
  }

  public void setLine(final PbOptional<PbLongPositive> line) {
    PbArguments.checkNotNull(line, "line");
    if (line.isPresent()) {
      setLine(line.get());
    } else {
      delLine();
    }
  }

  public void delLine() {
    PbJnaLibrary.pbLocationDelLine(ptrByRef);
  }

  public PbOptional<PbLongPositive> column() {
    // Same convention as line(): -1 from the native side means the column is unset.
    final long column = PbJnaLibrary.pbLocationColumn(ptrByRef.getValue());
    if (column == -1) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(PbLongPositive.valueOf(column));
    }
  }

  public void setColumn(final PbLongPositive column) {
    PbArguments.checkNotNull(column, "column");
    PbJnaLibrary.pbLocationSetColumn(ptrByRef, column.longValue());
  }

  public void setColumn(final long column) {
    setColumn(PbLongPositive.valueOf(column));
  }

  public void setColumn(final PbOptional<PbLongPositive> column) {
    PbArguments.checkNotNull(column, "column");
    if (column.isPresent()) {
      setColumn(column.get());
    } else {
      delColumn();
    }
  }

  public void delColumn() {
    PbJnaLibrary.pbLocationDelColumn(ptrByRef);
  }

  /**
   * Builds a Java copy from the three optional getters. Unset fields go to the builder as empty
   * optionals.
   */
  public PbLocation toLocation() {
    return PbLocation.Builder.newInstance()
        .setDescription(description())
        .setLine(line())
        .setColumn(column())
        .build();
  }

  /**
   * Lets the generic base class produce a PbJnaLocation from a PointerByReference.
   */
  @Override
  protected PbJnaLocation wrapImpl(final PointerByReference ptrByRef) {
    return new PbJnaLocation(ptrByRef);
  }
}
