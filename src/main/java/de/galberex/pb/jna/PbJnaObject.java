package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectReleasedException;
import de.galberex.base.refcount.References;

/**
 * Base class for every object wrapping the C API.
 */
public abstract class PbJnaObject<DERIVED extends PbJnaObject<DERIVED>>
    implements
    PbRcObject,
    Comparable<PbJnaObject<DERIVED>> {

  /**
   * Holds the native object handle. Release clears it through this reference, so every accessor
   * reads the current value instead of caching the pointer.
   */
  protected final PointerByReference ptrByRef;

  protected PbJnaObject( final PointerByReference ptrByRef ) {
    this.ptrByRef = PbArguments.checkNotNull( ptrByRef, "ptrByRef" );
  }

  protected PbJnaObject( final Pointer ptr ) {
    this( new PointerByReference( PbArguments.checkNotNull( ptr, "ptr" ) ) );
  }

  // PbRcObject implementation

  @Override
  public final DERIVED retainReference() {
    // A fresh reference is needed so that releasing the copy does not clear this wrapper's handle,
    // and the reverse.
    final PointerByReference newPtrByRef = new PointerByReference();
    newPtrByRef.setValue( PbJnaLibrary.jadptObjectInitCopy( this.ptrByRef.getValue() ) );
    return this.wrapImpl( newPtrByRef );
  }

  @Override
  public final void releaseReference() {
    // Passes the reference itself, not its value, so the native cleanup can reset the handle held
    // by this wrapper.
    PbJnaLibrary.jadptObjectCleanup( this.ptrByRef );
  }

  @Override
  public final int getReferenceCount() {
    final long retainCount = PbJnaLibrary.jadptObjectRetainCount( this.ptrByRef.getValue() );
    // The native count is a long; it is checked to fit an int before the narrowing cast below.
    PbIntegers.assertOk( retainCount, "retainCount" );
    return (int)retainCount;
  }

  @Override
  public final boolean isReleased() {
    return PbJnaLibrary.jadptObjectReleased( this.ptrByRef.getValue() );
  }

  @Override
  public final void checkReleased() {
    final long retainCount = PbJnaLibrary.jadptObjectRetainCount( this.ptrByRef.getValue() );
    // A count of zero is treated as released here, while isReleased asks the native side directly.
    if( retainCount == 0 ) {
      throw new ReferenceCountedObjectReleasedException( "Resource already released: " + this.getClass().getName() );
    }
  }

  // Comparable implementation

  @Override
  public final int compareTo( final PbJnaObject<DERIVED> o ) {
    // Clamps the native long result to -1, 0 or 1 so that no precision is lost when it is returned
    // as an int.
    final long result = PbJnaLibrary.pbObjCompare( this.ptrByRef.getValue(), o.ptrByRef.getValue() );
    if( result < 0 ) return -1;
    if( result > 0 ) return 1;
    return 0;
  }

  // Object implementation

  @Override
  public final int hashCode() {
    // Constant, because equals relies on the native compare, which may report distinct native
    // objects as equal; a per-object value would not agree with it.
    return 0;
  }

  @Override
  @SuppressWarnings( "unchecked" )
  public final boolean equals( final Object obj ) {
    if( this == obj ) {
      return true;
    } else if( !(obj instanceof PbJnaObject<?>) ) {
      return false;
    } else {
      final PbJnaObject<DERIVED> other = (PbJnaObject<DERIVED>)obj;
      return PbJnaLibrary.pbObjCompare( this.ptrByRef.getValue(), other.ptrByRef.getValue() )==0;
    }
  }

  // Own methods

  /**
   * Gets textual representation of object.
   * 
   * @param type
   *          The return type.
   * 
   * @return PbJnaString with textual representation of object.
   */
  public final PbJnaString toString( final PbJnaReturnType type ) {
    // TODO Take return type into account.
    return PbJnaString.wrap( PbJnaLibrary.pbObjToString( this.ptrByRef.getValue() ) );
  }

  /**
   * Get string representation of object using toStringImpl().
   * 
   * @return The string representation of this object.
   */
  @Override
  public final String toString() {
    return this.toStringImpl();
  }

  // For use by other PbJnaSomething objects only!!!

  public final PointerByReference _ptrByRef() {
    return this.ptrByRef;
  }

  public final Pointer _ptr() {
    return this.ptrByRef.getValue();
  }

  // Methods to override...

  /**
   * Creates a new instance of DERIVED with given ptrByRef.
   * 
   * @param ptrByRef
   *          New ptrByRef.
   * 
   * @return The created DERIVED with given ptrByRef.
   */
  protected abstract DERIVED wrapImpl( final PointerByReference ptrByRef );

  /**
   * Converts through a native string and always cleans it up, even when the conversion throws.
   */
  protected String toStringImpl() {
    final PbJnaString pbs = toString( PbJnaReturnType.USE );
    try {
      return pbs.toString();
    } finally {
      References.cleanup( pbs );
    }
  }

  // Private methods

  private final long unique() {
    return PbJnaLibrary.pb___ObjUnique( this.ptrByRef.getValue() );
  }

  /**
   * Static helpers that let other wrappers reach the raw handle of any object, including one of
   * another type.
   */
  protected static class Internals {

    // To be used by other PbJnaSomething classes as row pointers input parameters.

    public static Pointer ptr( final PbJnaObject<?> object ) {
      PbArguments.checkNotNull( object, "object" );
      return object.ptrByRef.getValue();
    }

    // To be used by other PbJnaSomething classes as row pointers output parameters.

    public static PointerByReference ptrByRef( final PbJnaObject<?> object ) {
      PbArguments.checkNotNull( object, "object" );
      return object.ptrByRef;
    }

    // To be used by other PbJnaSomething classes to wrap row pointers.

    public static <T extends PbJnaObject<T>> T from( final WrapFunction<T> fromFunc,
                                                     final Pointer objPtr ) {
      return fromFunc.wrap( objPtr );
    }

  }

  /**
   * Factory a wrapper type supplies so generic code can turn a raw pointer into that type.
   */
  public static abstract class WrapFunction<T extends PbJnaObject<T>> {

    protected abstract T wrap( final Pointer objPtr );

  }

  /**
   * Reverse of {@link WrapFunction}: a wrapper type supplies it so generic code can get the raw
   * generic object pointer of that type.
   */
  public static abstract class ObjFunction<T extends PbJnaObject<T>> {

    protected abstract Pointer obj( final T object );

  }

  public static abstract class CreateFromFunction<TO extends PbJnaObject<TO>,FROM> {

    protected abstract TO createFrom( final FROM from );

  }

}
