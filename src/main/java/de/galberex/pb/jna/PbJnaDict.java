/*
 * Wraps a native dictionary whose keys and values are themselves native objects. The two
 * WrapFunction instances turn the raw pointers from keyAt and valueAt into typed wrappers. They
 * are carried into every copy made through wrapImpl. createFrom fills a new dictionary from Java
 * map entries by converting each key and value to a native object, inserting the pair and
 * releasing the temporaries.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbIntegers;
import de.galberex.base.refcount.References;

import java.util.Map;

public final class PbJnaDict<K_JNA extends PbJnaObject<K_JNA>, V_JNA extends PbJnaObject<V_JNA>>
        extends PbJnaObject<PbJnaDict<K_JNA, V_JNA>> {

    public static <K_JNA extends PbJnaObject<K_JNA>, V_JNA extends PbJnaObject<V_JNA>> PbJnaDict<K_JNA, V_JNA> create(final WrapFunction<K_JNA> keyWrapFunc, final WrapFunction<V_JNA> valueWrapFunc) {
        return wrap(PbJnaLibrary.pbDictCreate(), keyWrapFunc, valueWrapFunc);
    }

    /**
     * For each entry the key is converted first, then the value. The nested finally blocks release
     * the value and then the key. If the value conversion or the insertion throws, the key
     * converted for that entry is still released. The entries are copied into the dictionary, so
     * the temporaries are not needed afterwards.
     */
    public static <K_JNA extends PbJnaObject<K_JNA>, V_JNA extends PbJnaObject<V_JNA>, K, V> PbJnaDict<K_JNA, V_JNA> createFrom(
            final Iterable<Map.Entry<K, V>> source,
            final WrapFunction<K_JNA> keyWrapFunc,
            final WrapFunction<V_JNA> valueWrapFunc,
            final CreateFromFunction<K_JNA, K> keyCreateFromFunc,
            final CreateFromFunction<V_JNA, V> valueCreateFromFunc) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(keyCreateFromFunc, "keyCreateFromFunc");
        PbArguments.checkNotNull(valueCreateFromFunc, "valueCreateFromFunc");

        final PbJnaDict<K_JNA, V_JNA> result = create(keyWrapFunc, valueWrapFunc);
        for (final Map.Entry<K, V> entry : source) {
            final K_JNA keyJna = keyCreateFromFunc.createFrom(entry.getKey());
            try {
                final V_JNA valueJna = valueCreateFromFunc.createFrom(entry.getValue());
                try {
                    result.setObjKey(keyJna, valueJna);
                } finally {
                    References.cleanup(valueJna);
                }
            } finally {
                References.cleanup(keyJna);
            }
        }
        return result;
    }

    public static <K_JNA extends PbJnaObject<K_JNA>, V_JNA extends PbJnaObject<V_JNA>> PbJnaDict<K_JNA, V_JNA> wrap(final Pointer ptr, final WrapFunction<K_JNA> keyWrapFunc, final WrapFunction<V_JNA> valueWrapFunc) {
        return new PbJnaDict<K_JNA, V_JNA>(ptr, keyWrapFunc, valueWrapFunc);
    }

    /**
     * Used to wrap raw key pointers returned by keyAt; passed on in wrapImpl.
     */
    private final WrapFunction<K_JNA> keyWrapFunc;
    /**
     * Same role as keyWrapFunc, for the pointers from valueAt.
     */
    private final WrapFunction<V_JNA> valueWrapFunc;

    private PbJnaDict(final Pointer ptr, final WrapFunction<K_JNA> keyWrapFunc, final WrapFunction<V_JNA> valueWrapFunc) {
        super(ptr);
        PbArguments.checkNotNull(keyWrapFunc, "keyWrapFunc");
        PbArguments.checkNotNull(valueWrapFunc, "valueWrapFunc");
        this.keyWrapFunc = keyWrapFunc;
        this.valueWrapFunc = valueWrapFunc;
    }

    private PbJnaDict(/*IN-OUT*/final PointerByReference ptrByRef, final WrapFunction<K_JNA> keyWrapFunc, final WrapFunction<V_JNA> valueWrapFunc) {
        super(ptrByRef);
        PbArguments.checkNotNull(keyWrapFunc, "keyWrapFunc");
        PbArguments.checkNotNull(valueWrapFunc, "valueWrapFunc");
        this.keyWrapFunc = keyWrapFunc;
        this.valueWrapFunc = valueWrapFunc;
    }

    /**
     * The native length is a long. It is checked with assertOk before the narrowing cast to int.
     */
    public int length() {
        final long length = PbJnaLibrary.pbDictLength(ptrByRef.getValue());
        PbIntegers.assertOk(length, "length");
        return (int)length;
    }

    /**
     * idx must lie in 0 to length()-1. It is checked against a fresh native length on each call
     * before the key pointer is wrapped.
     */
    public K_JNA keyAt(final int idx) {
        PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
        return Internals.from(keyWrapFunc, PbJnaLibrary.pbDictKeyAt(ptrByRef.getValue(), idx));
    }

    public V_JNA valueAt(final int idx) {
        PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
        return Internals.from(valueWrapFunc, PbJnaLibrary.pbDictValueAt(ptrByRef.getValue(), idx));
    }

    /**
     * Both objects are copied into the dictionary, so the caller keeps ownership of its own
     * wrappers. ptrByRef is passed so the native call can replace the dictionary handle.
     */
    public void setObjKey(/*COPY*/final PbJnaObject<?> key, /*COPY*/final PbJnaObject<?> value) {
        PbArguments.checkNotNull(key, "key");
        PbArguments.checkNotNull(value, "value");
        PbJnaLibrary.pbDictSetObjKey(ptrByRef, key._ptr(), value._ptr());
    }

    @Override
    protected PbJnaDict<K_JNA, V_JNA> wrapImpl(/*IN-OUT*/final PointerByReference ptrByRef) {
        return new PbJnaDict<K_JNA, V_JNA>(ptrByRef, keyWrapFunc, valueWrapFunc);
    }
}
