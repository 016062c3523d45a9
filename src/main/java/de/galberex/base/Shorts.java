/*
 * Tests whether a 16-bit signed value, or the sum, difference, product or quotient of two shorts,
 * stays within -32768..32767 without forming a result that could leave that range. The is*
 * predicates hold all the arithmetic, and every check* and assert* method calls the matching
 * predicate. On failure they build a message from each argument's name and value through
 * PbObjects.variableToString. All members are static, nothing is shared between calls, and the
 * private constructor stops instantiation.
 */
package de.galberex.base;

import de.galberex.pb.PbObjects;

/**
 * Range checks for 16-bit signed arithmetic; check* throw IllegalArgumentException, assert* throw
 * AssertionError.
 */
public final class Shorts
{
	/**
	 * Example: 32767 gives true and 32768 gives false.
	 */
	public static boolean isOk(final int value)
	{
		return -32768 <= value && value <= 32767;
	}
	
	/**
	 * Same bounds as the int overload, so any long beyond the int range is rejected as well.
	 */
	public static boolean isOk(final long value)
	{
		return -32768 <= value && value <= 32767;
	}
	
	// -------------------------------------------------------------------------
	
	public static boolean isAddOk(final short a, final short b)
	{
		// Rearranged so the test itself cannot overflow. Example: a 32000, b 1000: 32767 - 1000 =
		// 31767 < 32000, so false.
		if(b >= 0)
			return 32767 - b >= a;
		else
			return -32768 - b <= a;
	}
	
	/**
	 * For a negative b the difference grows, so a may be at most 32767 + b; example a 32000, b
	 * -1000: 31767 < 32000, so false.
	 */
	public static boolean isSubOk(final short a, final short b)
	{
		// Example: a -32000, b 1000: -32768 + 1000 = -31768 > -32000, so false.
		if(b >= 0)
			return -32768 + b <= a;
		else
			return 32767 + b >= a;
	}
	
	/**
	 * Java division truncates toward zero, which rounds a negative quotient up and keeps each
	 * bound exact; example a -32768, b -1: the bound -(-32767 / -1) is -32767, which is above a,
	 * so false because the product 32768 does not fit.
	 */
	public static boolean isMulOk(final short a, final short b)
	{
		// Compares against the limit divided by one factor so no product is formed.
		if(a > 0)
		{
			// Example: b 3 gives 32767 / 3 = 10922, so a 10922 passes (32766) while a 10923 fails
			// (32769).
			if(b > 0)
				return 32767 / b >= a;
			else
				return -32768 / a <= b;
		}
		else
		{
			// Covers a <= 0, including a == 0 with any b.
			if(b > 0)
				return -32768 / b <= a;
			else if(b != 0)
				return -(-32767 / b) <= a;
			else
				return true;
		}
	}
	
	/**
	 * Only a zero divisor and -32768 / -1, whose quotient 32768 is one past the top, fail; any
	 * other quotient's magnitude is at most that of a.
	 */
	public static boolean isDivOk(final short a, final short b)
	{
		if(b > 0)
			return true;
		else if(b == 0)
			return false;
		else if(a >= 0)
			return true;
		else
			return -32767 <= a || b != -1;
	}
	
	// -------------------------------------------------------------------------
	
	public static void checkOk(final int value, final String name)
	{
		if(!isOk(value))
		{
			throw new IllegalArgumentException(
					"IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
		}
	}
	
	public static void checkOk(final long value, final String name)
	{
		if(!isOk(value))
		{
			throw new IllegalArgumentException(
					"IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
		}
	}
	
	public static void checkAddOk(
			final short a, final String aName, final short b, final String bName)
	{
		if(!isAddOk(a, b))
		{
			throw new IllegalArgumentException(
					"AddOk( " + PbObjects.variableToString(a, aName) + ", " +
							PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}
	
	public static void checkSubOk(
			final short a, final String aName, final short b, final String bName)
	{
		if(!isSubOk(a, b))
		{
			throw new IllegalArgumentException(
					"SubOk( " + PbObjects.variableToString(a, aName) + ", " +
							PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}
	
	public static void checkMulOk(
			final short a, final String aName, final short b, final String bName)
	{
		if(!isMulOk(a, b))
		{
			throw new IllegalArgumentException(
					"MulOk( " + PbObjects.variableToString(a, aName) + ", " +
							PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}
	
	public static void checkDivOk(
			final short a, final String aName, final short b, final String bName)
	{
		if(!isDivOk(a, b))
		{
			throw new IllegalArgumentException(
					"DivOk( " + PbObjects.variableToString(a, aName) + ", " +
							PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}
	
	// -------------------------------------------------------------------------
	
	public static void assertOk(final int value, final String name)
	{
		// Same tests and messages as the check methods; the AssertionError is thrown explicitly,
		// so it fires whether or not the JVM runs with assertions enabled.
		if(!isOk(value))
		{
			throw new AssertionError(
					"IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
		}
	}
	
	public static void assertOk(final long value, final String name)
	{
		if(!isOk(value))
		{
			throw new AssertionError(
					"IsOk(" + PbObjects.variableToString(value, name) + ") failed.");
		}
	}
	
	public static void assertAddOk(
			final short a, final String aName, final short b, final String bName)
	{
		if(!isAddOk(a, b))
		{
			throw new AssertionError(
					"AddOk( " + PbObjects.variableToString(a, aName) + ", " +
							PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}
	
	public static void assertSubOk(
			final short a, final String aName, final short b, final String bName)
	{
		if(!isSubOk(a, b))
		{
			throw new AssertionError(
					"SubOk( " + PbObjects.variableToString(a, aName) + ", " +
							PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}
	
	public static void assertMulOk(
			final short a, final String aName, final short b, final String bName)
	{
		if(!isMulOk(a, b))
		{
			throw new AssertionError(
					"MulOk( " + PbObjects.variableToString(a, aName) + ", " +
							PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}
	
	public static void assertDivOk(
			final short a, final String aName, final short b, final String bName)
	{
		if(!isDivOk(a, b))
		{
			throw new AssertionError(
					"DivOk( " + PbObjects.variableToString(a, aName) + ", " +
							PbObjects.variableToString(b, bName) + " ) failed.");
		}
	}
	
	// -------------------------------------------------------------------------
	
	private Shorts()
	{
		// Empty.
	}
}
