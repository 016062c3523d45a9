/*
 * Holds twenty empty, final marker classes and no behavior; passing a distinct marker type as an
 * extra parameter lets methods with otherwise equal signatures coexist as overloads. The private
 * constructor keeps the holder itself from being instantiated.
 */
package de.galberex.base;

/**
 * <p>
 * This class defines various classes to make method calls unique. It should be imported static.
 */
public final class OverloadedMethod
{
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

   private OverloadedMethod()
   {
   }
}
