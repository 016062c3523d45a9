/*
 * Java handle around a native TCP port range object, reached through InJnaLibrary via JNA.
 * Factories check their arguments in Java, call the native create or copy function and wrap the
 * returned pointer. Getters read through the pointer currently held in ptrByRef and check the
 * native long result before narrowing it to int. Setters pass the reference holder itself to the
 * native call. toTcpPortRange and createFrom(InTcpPortRange) convert between this handle and the
 * Java InTcpPortRange value.
 */
package de.galberex.in.tcp.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.jna.PbJnaObject;

public final class InTcpJnaPortRange extends PbJnaObject<InTcpJnaPortRange>
{
  // Static

  public static InTcpJnaPortRange create(TcpPort firstPort, int count)
  {
    PbArguments.checkNotNull(firstPort, "firstPort");
    // Count
    PbArguments.checkGreaterOrEqual(count, "count", 0, "0");
    PbArguments.checkLessOrEqual(count, "count", 65535, "65535");
    // Return
    return wrap(InJnaLibrary.inTcpPortRangeCreate(firstPort.intValue(), count));

  }

  public static InTcpJnaPortRange createFrom(InTcpJnaPortRange source)
  {
    PbArguments.checkNotNull(source, "source");
    // Passes the source's native pointer to the library's copy function and wraps the pointer it
    // returns.
    return wrap(InJnaLibrary.inTcpPortRangeCreateFrom(source._ptr()));
  }

  public static InTcpJnaPortRange createFrom(InTcpPortRange source)
  {
    return create(source.getFirstPort(), source.getCount());
  }

  // Lifecycle

  public static InTcpJnaPortRange wrap(Pointer ptr)
  {
    return new InTcpJnaPortRange(ptr);
  }

  private InTcpJnaPortRange(Pointer ptr)
  {
    super(ptr);
  }

  private InTcpJnaPortRange(PointerByReference ptrByRef)
  {
    super(ptrByRef);
  }

  // Accessors

  public TcpPort firstPort()
  {
    final long firstPortLong = InJnaLibrary.inTcpPortRangeFirstPort(ptrByRef.getValue());
    // The native result is a long, and PbIntegers.assertOk checks it before it is narrowed to int.
    PbIntegers.assertOk(firstPortLong, "firstPortLong");
    return TcpPort.newInstance((int)firstPortLong);
  }

  public void setFirstPort(TcpPort firstPort)
  {
    PbArguments.checkNotNull(firstPort, "firstPort");
    // Unlike the getters, setters hand the library ptrByRef itself rather than its current pointer
    // value.
    InJnaLibrary.inTcpPortRangeSetFirstPort(ptrByRef, firstPort.intValue());
  }

  public void setFirstPort(int firstPort)
  {
    setFirstPort(TcpPort.newInstance(firstPort));
  }

  public int count()
  {
    final long countLong = InJnaLibrary.inTcpPortRangeCount(ptrByRef.getValue());
    PbIntegers.assertOk(countLong, "countLong");
    return (int)countLong;
  }

  public void setCount(int count)
  {
    InJnaLibrary.inTcpPortRangeSetCount(ptrByRef, count);
  }

  public InTcpPortRange toTcpPortRange()
  {
    return InTcpPortRange.newInstance(firstPort(), count());
  }

  /**
   * Base-class hook that builds a new handle from a reference holder rather than from a plain
   * pointer.
   */
  @Override
  protected InTcpJnaPortRange wrapImpl(PointerByReference ptrByRef)
  {
    return new InTcpJnaPortRange(ptrByRef);
  }

}
