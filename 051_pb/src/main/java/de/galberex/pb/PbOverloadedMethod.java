/*
 * Groups twenty empty, final nested classes, _1 through _20. Each is a distinct type with no state
 * or behavior. The private constructor keeps the outer class from being instantiated, so only the
 * nested types are of use.
 */
package de.galberex.pb;

public final class PbOverloadedMethod {

    public static final class _1 {}
    public static final class _2 {}
    public static final class _3 {}
    public static final class _4 {}
    public static final class _5 {}
    public static final class _6 {}
    public static final class _7 {}
    public static final class _8 {}
    public static final class _9 {}
    public static final class _10 {}
    public static final class _11 {}
    public static final class _12 {}
    public static final class _13 {}
    public static final class _14 {}
    public static final class _15 {}
    public static final class _16 {}
    public static final class _17 {}
    public static final class _18 {}
    public static final class _19 {}
    public static final class _20 {}

    private PbOverloadedMethod() {
    }
}
