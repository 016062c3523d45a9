/*
 * Builds native signalable objects whose signal is delivered to Java code. create puts the
 * caller's SignalFunc, wrapped as a JNA callback, and its closure into one context, boxes that
 * context, and hands the callback and the boxed pointer to the native constructor. When native
 * code invokes the callback with that pointer, the wrapper unboxes the context and runs the
 * SignalFunc with the stored closure.
 */
package de.galberex.pb.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.References;

public final class PbJnaSignalable extends PbJnaObject<PbJnaSignalable> {

  public static PbJnaSignalable create( final Signalable signalable ) {
    PbArguments.checkNotNull( signalable, "signalable" );
    // Adapts a plain Signalable: the closure argument is ignored, so an empty one is passed.
    final SignalFunc<Object> signalFunc = new SignalFunc<Object>() {

      @Override
      public void run( final PbOptional<Object> closure ) {
        signalable.signal();
      }
    };
    return create( signalFunc, PbOptional.<Object> empty() );
  }

  public static <CLOSURE> PbJnaSignalable create( final SignalFunc<CLOSURE> signalFunc,
                                                  final PbOptional<CLOSURE> closure ) {
    PbArguments.checkNotNull( signalFunc, "signalFunc" );

    // A null closure is rejected here by the context constructor, before anything is boxed; an
    // empty PbOptional is how to pass no closure.
    final CreateFunctionContext<CLOSURE> context
        = new CreateFunctionContext<>( new SignalFuncWrapperImpl<>( signalFunc ),
                                                                    closure );

    // This boxed pointer is what native code later hands back to callback, which is how callback
    // finds this exact context.
    final PbJnaBoxedJobject contextBoxed = PbJnaBoxedJobject.create( context );
    final Pointer resultPtr;

    try {
      resultPtr = PbJnaLibrary.pbSignalableCreateWithSignalFunc( context.getSignalFuncWrapper(),
                                                                 contextBoxed._ptr() );
    } finally {
      // Releases only this method's reference to the box, whether or not the native call throws.
      References.cleanup( contextBoxed );
    }

    // A null result pointer is rejected by the base constructor's null check.
    return wrap( resultPtr );
  }

  public static PbJnaSignalable wrap( final Pointer ptr ) {
    return new PbJnaSignalable( ptr );
  }

  private PbJnaSignalable( final Pointer ptr ) {
    super( ptr );
  }

  private PbJnaSignalable( final PointerByReference ptrByRef ) {
    super( ptrByRef );
  }

  @Override
  protected PbJnaSignalable wrapImpl( final PointerByReference ptrByRef ) {
    return new PbJnaSignalable( ptrByRef );
  }

  public static interface SignalFunc<CLOSURE> {

    public abstract void run( final PbOptional<CLOSURE> closure );

  }

  private static interface SignalFuncWrapper
      extends
      Callback {

    public abstract void callback( final Pointer closure );

  }

  private static final class SignalFuncWrapperImpl<CLOSURE>
      extends
      PbJnaCallback
      implements
      SignalFuncWrapper {

    private final SignalFunc<CLOSURE> signalFunc;

    public SignalFuncWrapperImpl( final SignalFunc<CLOSURE> signalFunc ) {
      this.signalFunc = PbArguments.checkNotNull( signalFunc, "signalFunc" );
    }

    @Override
    public final void callback( final Pointer closure ) {
      // The pointer is the boxed context passed in create, and the unchecked cast below relies on
      // that pairing.
      final PbJnaBoxedJobject closureBoxed = PbJnaBoxedJobject.wrap( closure );
      @SuppressWarnings( "unchecked" )
      final CreateFunctionContext<CLOSURE> context = (CreateFunctionContext<CLOSURE>)closureBoxed.value();
      this.signalFunc.run( context.getClosure() );
    }

  }

  /**
   * Keeps the JNA callback and the caller's closure together so both pass through native code as
   * one boxed object.
   */
  private static final class CreateFunctionContext<CLOSURE> {

    private final SignalFuncWrapper signalFuncWrapper;
    private final PbOptional<CLOSURE> closure;

    public CreateFunctionContext( final SignalFuncWrapper signalFuncWrapper,
                                  final PbOptional<CLOSURE> closure ) {
      this.signalFuncWrapper = PbArguments.checkNotNull( signalFuncWrapper, "signalFuncWrapper" );
      this.closure = PbArguments.checkNotNull( closure, "closure" );
    }

    public SignalFuncWrapper getSignalFuncWrapper() {
      return this.signalFuncWrapper;
    }

    public PbOptional<CLOSURE> getClosure() {
      return this.closure;
    }

  }

}
