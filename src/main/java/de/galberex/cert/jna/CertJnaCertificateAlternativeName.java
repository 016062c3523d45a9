/*
 * Carries a certificate alternative name, made of a type and a name string, between the Java value
 * CertCertificateAlternativeName and a native object held through a JNA pointer. Java values go in
 * through create or createFrom, which turn the enum into its native id and the String into a
 * temporary PbJnaString. Native objects come back through nameType and name, which
 * toAlternativeName joins into a new Java value. The two static function objects let PbJnaVector
 * wrap or build elements, so whole lists cross in both directions through vectorCreateFrom and
 * vectorToList. Temporaries made along the way are passed to References.cleanup in finally blocks,
 * so that also happens when a call throws.
 */
package de.galberex.cert.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.PbJnaVector;
import de.galberex.base.refcount.References;

/**
 * @see de.galberex.cert.CertCertificateAlternativeName
 */
public final class CertJnaCertificateAlternativeName
    extends PbJnaObject<CertJnaCertificateAlternativeName>
{
    /**
     * Wraps a raw vector element by first passing it through certCertificateAlternativeNameFrom
     * and then wrapping the pointer that call returns. PbJnaVector receives it as the per-element
     * wrapper.
     */
    public static PbJnaObject.WrapFunction<CertJnaCertificateAlternativeName> WRAP_FUNCTION =
        new PbJnaObject.WrapFunction<CertJnaCertificateAlternativeName>() {
            @Override
            protected CertJnaCertificateAlternativeName wrap(
                Pointer objPtr)
            {
                return CertJnaCertificateAlternativeName.wrap(
                    CertJnaLibrary.certCertificateAlternativeNameFrom(objPtr));
            }
        };

    /**
     * Adapter that vectorCreateFrom uses to turn each Java source element into a native one
     * through createFrom.
     */
    public static PbJnaObject.CreateFromFunction<
        CertJnaCertificateAlternativeName,
        CertCertificateAlternativeName> CREATE_FROM_FUNCTION =
            new PbJnaObject.CreateFromFunction<
                CertJnaCertificateAlternativeName,
                CertCertificateAlternativeName>() {
                @Override
                protected CertJnaCertificateAlternativeName createFrom(
                    CertCertificateAlternativeName src)
                {
                    return CertJnaCertificateAlternativeName.createFrom(src);
                }
            };

    public static CertJnaCertificateAlternativeName create(
        CertCertificateAlternativeNameType nameType,
        PbJnaString name)
    {
        // Both arguments are checked before the native call, so a null stops here instead of
        // reaching native code.
        PbArguments.checkNotNull(nameType, "nameType");
        PbArguments.checkNotNull(name, "name");
        // The enum crosses as its native numeric id, and the name as the PbJnaString's own
        // pointer, so name stays with the caller, who releases it afterwards as the String
        // overload does.
        return wrap(CertJnaLibrary.certCertificateAlternativeNameCreate(
                        PbJnaEnumUtils.toJna(nameType),
                        name._ptr()));
    }

    public static CertJnaCertificateAlternativeName create(
        CertCertificateAlternativeNameType nameType,
        String name)
    {
        // The native copy of the name exists only for this call. Because it is made before create
        // checks nameType, the finally still releases it when a null nameType makes create throw.
        PbJnaString nameJna = PbJnaString.createFrom(name);
        try {
            return create(nameType, nameJna);
        } finally {
            References.cleanup(nameJna);
        }
    }

    public static CertJnaCertificateAlternativeName createFrom(
        CertCertificateAlternativeName source)
    {
        PbArguments.checkNotNull(source, "source");
        // Goes through the String overload, so each conversion makes and releases its own native
        // copy of the name.
        return create(source.getType(), source.getName());
    }

    public static PbJnaVector<CertJnaCertificateAlternativeName>
    vectorCreateFrom(
        Iterable<CertCertificateAlternativeName> source)
    {
        // Each element of source is built by CREATE_FROM_FUNCTION, and WRAP_FUNCTION is supplied
        // alongside for wrapping native elements.
        return PbJnaVector.createFrom(
            source,
            WRAP_FUNCTION,
            CREATE_FROM_FUNCTION);
    }

    public static CertCertificateAlternativeNameList.Builder vectorToListBuilder(
        PbJnaVector<CertJnaCertificateAlternativeName> vector)
    {
        PbArguments.checkNotNull(vector, "vector");
        // The length is read once and also sizes the builder. For example, a three-element vector
        // gives a builder created for three entries, and the loop visits indices 0 to 2.
        int length = vector.length();
        CertCertificateAlternativeNameList.Builder result =
            CertCertificateAlternativeNameList.Builder.newInstance(
                length);
        for (int i = 0; i < length; i++) {
            // Each element wrapper fetched here is released right after its value is copied out.
            // The finally runs even when toAlternativeName throws, for example on a type id with
            // no matching constant.
            CertJnaCertificateAlternativeName obj = vector.objAt(i);
            try {
                result.add(obj.toAlternativeName());
            } finally {
                References.cleanup(obj);
            }
        }
        return result;
    }

    public static CertCertificateAlternativeNameList vectorToList(
        PbJnaVector<CertJnaCertificateAlternativeName> vector)
    {
        // Builds at once, so a caller that wants to append further names uses vectorToListBuilder
        // instead.
        return vectorToListBuilder(vector).build();
    }

    public static CertJnaCertificateAlternativeName wrap(
        Pointer ptr)
    {
        // Goes straight to the constructor, without the certCertificateAlternativeNameFrom step
        // that WRAP_FUNCTION adds.
        return new CertJnaCertificateAlternativeName(ptr);
    }

    private CertJnaCertificateAlternativeName(
        Pointer ptr)
    {
        super(ptr);
    }

    private CertJnaCertificateAlternativeName(
        PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    public CertCertificateAlternativeNameType nameType()
    {
        // The native getter returns a numeric id, which is looked up among
        // CertCertificateAlternativeNameType.values().
        return PbIdEnums.fromIdOrThrow(
            CertJnaLibrary.certCertificateAlternativeNameNameType(ptrByRef.getValue()), CertCertificateAlternativeNameType.values());
    }

    public PbJnaString name(PbJnaReturnType type)
    {
        // Reads the current pointer from ptrByRef at every call instead of keeping one.
        Pointer namePtr =
            CertJnaLibrary.certCertificateAlternativeNameName(
                ptrByRef.getValue());
        return PbJnaString.wrap(namePtr);
    }

    public String name()
    {
        // The wrapper is released once its text has been copied into a Java String, so the
        // returned value outlives it.
        PbJnaString nameJna = name(PbJnaReturnType.USE);
        try {
            return nameJna.toString();
        } finally {
            References.cleanup(nameJna);
        }
    }

    public CertCertificateAlternativeName toAlternativeName()
    {
        // Type and name each take their own native call. The result is a separate Java value that
        // holds no native pointer.
        return CertCertificateAlternativeName.newInstance(
            nameType(),
            name());
    }

    @Override
    protected CertJnaCertificateAlternativeName wrapImpl(
        PointerByReference ptrByRef)
    {
        // Supplies the PointerByReference constructor to the wrapping logic inherited from
        // PbJnaObject.
        return new CertJnaCertificateAlternativeName(ptrByRef);
    }
}
