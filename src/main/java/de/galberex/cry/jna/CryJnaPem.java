/*
 * Wraps a native PEM object holding a label and a data buffer, and converts between it and the
 * Java CryPem value. createFrom builds an empty native PEM and sets both parts from a CryPem,
 * while toPem reads them back through label() and data(). Each Java-typed accessor makes or
 * obtains a temporary native string or buffer and releases it with References.cleanup in a finally
 * block.
 */
package de.galberex.cry.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.CryPemLabel;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public final class CryJnaPem
  extends
    PbJnaObject<CryJnaPem>
{
  public static CryJnaPem createFrom(final CryPem source)
  {
    PbArguments.checkNotNull(source, "source");

    // The nested try blocks release the data buffer first and the label string last, and both are
    // released whether or not create or a setter throws.
    final PbJnaString label = PbJnaString.createFrom(source.getLabel().toString());
    try {
      final PbJnaBuffer data = PbJnaBuffer.createFrom(source.getData());
      try {
        final CryJnaPem result = create();
        result.setLabel(label);
        result.setData(data);
        return result;
      } finally {
        References.cleanup(data);
      }
    } finally {
      References.cleanup(label);
    }
  }

  public static CryJnaPem create()
  {
    return wrap(CryJnaLibrary.cryPemCreate());
  }

  public static CryJnaPem wrap(final Pointer ptr)
  {
    return new CryJnaPem(ptr);
  }

  private CryJnaPem(final Pointer ptr)
  {
    super(ptr);
  }

  private CryJnaPem(final PointerByReference ptrByRef)
  {
    super(ptrByRef);
  }

  public PbJnaString label(final PbJnaReturnType type)
  {
    // Returns the native label wrapped as it is; label() below turns it into a CryPemLabel and
    // releases the wrapper.
    return PbJnaString.wrap(CryJnaLibrary.cryPemLabel(ptrByRef.getValue()));
  }

  public CryPemLabel label()
  {
    final PbJnaString pbs = label(PbJnaReturnType.USE);
    try {
      return CryPemLabel.newInstance(pbs.toString());
    } finally {
      References.cleanup(pbs);
    }
  }

  public void setLabel(final PbJnaString label)
  {
    // The setter receives the pointer reference rather than the bare pointer, so the native call
    // can replace the object this wrapper points to.
    CryJnaLibrary.cryPemSetLabel(ptrByRef, PbJnaObject.Internals.ptr(label));
  }

  public void setLabel(final CryPemLabel label)
  {
    final PbJnaString pbs = PbJnaString.createFrom(label.toString());
    try {
      setLabel(pbs);
    } finally {
      References.cleanup(pbs);
    }
  }

  public PbJnaBuffer data(final PbJnaReturnType type)
  {
    // Same pattern as label: the raw native buffer is wrapped here, and data() copies it out
    // through toBuffer before releasing it.
    return PbJnaBuffer.wrap(CryJnaLibrary.cryPemData(ptrByRef.getValue()));
  }

  public PbBuffer data()
  {
    final PbJnaBuffer pbBuffer = data(PbJnaReturnType.USE);
    try {
      return pbBuffer.toBuffer();
    } finally {
      References.cleanup(pbBuffer);
    }
  }

  public void setData(final PbJnaBuffer data)
  {
    CryJnaLibrary.cryPemSetData(ptrByRef, PbJnaObject.Internals.ptr(data));
  }

  public void setData(final PbBuffer data)
  {
    final PbJnaBuffer pbBuffer = PbJnaBuffer.createFrom(data);
    try {
      setData(pbBuffer);
    } finally {
      References.cleanup(pbBuffer);
    }
  }

  @Override
  protected CryJnaPem wrapImpl(final PointerByReference ptrByRef)
  {
    return new CryJnaPem(ptrByRef);
  }

  public CryPem toPem()
  {
    // Label and data are read with two separate native calls, each releasing its own temporary.
    return CryPem.newInstance(label(), data());
  }
}
