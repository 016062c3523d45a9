/*
 * Wraps a native string stored as 32-bit code points and converts it to and from Java strings.
 * createFrom writes the code points of a Java string, and toStringImpl reads them back using the
 * length and the backing pointer. The static vector helpers move whole string lists between
 * PbJnaVector and PbStringList, cleaning up each element wrapper.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStrings;
import de.galberex.base.refcount.References;

public final class PbJnaString extends PbJnaObject<PbJnaString> {

  public static PbJnaObject.WrapFunction<PbJnaString> WRAP_FUNCTION
      = new PbJnaObject.WrapFunction<>() {
    @Override
    protected PbJnaString wrap(Pointer objPtr) {
      // Unlike a direct wrap, the raw pointer first goes through pbStringFrom, and it is that
      // call's result that gets wrapped.
      return PbJnaString.wrap(PbJnaLibrary.pbStringFrom(objPtr));
    }
  };

  public static PbJnaObject.CreateFromFunction<PbJnaString, String> CREATE_FROM_FUNCTION
      = new PbJnaObject.CreateFromFunction<>() {

    @Override
    protected PbJnaString createFrom(String src) {
      return PbJnaString.createFrom(src);
    }
  };

  public static PbJnaString create() {
    Pointer handle = PbJnaLibrary.pbStringCreate();
    return new PbJnaString(handle);
  }

  public static PbJnaString createFrom(String src) {
    PbArguments.checkNotNull(src, "src");
    // Code points rather than chars are passed, so a letter followed by one emoji sends 2 ints,
    // while src.length() reports 3 UTF-16 chars.
    int[] codePoints = PbStrings.getCodePoints(src);
    Pointer handle = PbJnaLibrary.pbStringCreateFromCharsCopy(codePoints, codePoints.length);
    return new PbJnaString(handle);
  }

  public static PbJnaVector<PbJnaString> vectorCreateFrom(Iterable<String> source) {
    return PbJnaVector.createFrom(source, WRAP_FUNCTION, CREATE_FROM_FUNCTION);
  }

  public static PbStringList.Builder vectorToListBuilder(PbJnaVector<PbJnaString> vector) {
    PbArguments.checkNotNull(vector, "vector");
    int length = vector.length();
    // The builder is presized to the vector length, and an empty vector yields an empty builder;
    // each element wrapper is cleaned up in finally after its text is added.
    PbStringList.Builder result = PbStringList.Builder.newInstance(length);
    for (int i = 0; i < length; i++) {
      PbJnaString pbs = vector.objAt(i);
      try {
        result.add(pbs.toString());
      } finally {
        References.cleanup(pbs);
      }
    }
    return result;
  }

  public static PbStringList vectorToList(PbJnaVector<PbJnaString> vector) {
    return vectorToListBuilder(vector).build();
  }

  public static PbJnaString wrap(Pointer ptr) {
    return new PbJnaString(ptr);
  }

  private PbJnaString(Pointer ptr) {
    super(ptr);
  }

  private PbJnaString(PointerByReference ptrByRef) {
    super(ptrByRef);
  }

  public int length() {
    // Counts code points as the native side reports them, so the result can be smaller than
    // toString().length(); the native long is checked by PbIntegers.assertOk before the int cast.
    long length = PbJnaLibrary.pbStringLength(ptrByRef.getValue());
    PbIntegers.assertOk(length, "length");
    return (int) length;
  }

  @Override
  protected String toStringImpl() {
    long length = PbJnaLibrary.pbStringLength(ptrByRef.getValue());
    PbIntegers.assertOk(length, "length");
    Pointer backing = PbJnaLibrary.pbStringBacking(ptrByRef.getValue());
    // Reads exactly length ints from the backing buffer, for example 2 ints or 8 bytes for length
    // 2, and new String rebuilds the characters from those code points.
    int[] codePoints = backing.getIntArray(0, (int) length);
    return new String(codePoints, 0, codePoints.length);
  }

  @Override
  protected PbJnaString wrapImpl(PointerByReference ptrByRef) {
    return new PbJnaString(ptrByRef);
  }

}
