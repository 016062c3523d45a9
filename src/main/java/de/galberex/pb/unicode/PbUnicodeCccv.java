package de.galberex.pb.unicode;

import de.galberex.pb.PbIntegers;

/**
 * Capsulation of an unicode CCCV (canonical combining class value).
 * <p>
 * Instances for all valid values are cached, so {@link #valueOf(int)} always returns
 * the same instance for the same valid value and the predefined constants such as
 * {@link #SPACING} may be compared by {@code ==}.
 * </p>
 */
public final class PbUnicodeCccv implements Comparable<PbUnicodeCccv>
{
  /**
   * One shared instance per valid value, to prevent from instantiating new instances all the time.
   */
  private static final PbUnicodeCccv[] CACHE = new PbUnicodeCccv[256];

  static {
    // Fills every value 0..255 before the named constants below are built; valueOf reads CACHE, so
    // this block must stay above those declarations or they would read a null array.
    for (int i = 0; i < CACHE.length; i++) {
      CACHE[i] = new PbUnicodeCccv(i);
    }
  }

  /**
   * Shortcut to {@code valueOf(0)}.
   */
  public static final PbUnicodeCccv SPACING = valueOf(0);

  /**
   * Shortcut to {@code valueOf(1)}.
   */
  public static final PbUnicodeCccv OVERLAYS = valueOf(1);

  /**
   * Shortcut to {@code valueOf(7)}.
   */
  public static final PbUnicodeCccv NUKTAS = valueOf(7);

  /**
   * Shortcut to {@code valueOf(8)}.
   */
  public static final PbUnicodeCccv HIRAGANA = valueOf(8);

  /**
   * Shortcut to {@code valueOf(9)}.
   */
  public static final PbUnicodeCccv VIRAMAS = valueOf(9);

  /**
   * Shortcut to {@code valueOf(10)}.
   */
  public static final PbUnicodeCccv FIXED_POS_START = valueOf(10);

  /**
   * Shortcut to {@code valueOf(199)}.
   */
  public static final PbUnicodeCccv FIXED_POS_END = valueOf(199);

  /**
   * Shortcut to {@code valueOf(200)}.
   */
  public static final PbUnicodeCccv BELOW_LEFT_ATTACHED = valueOf(200);

  /**
   * Shortcut to {@code valueOf(202)}.
   */
  public static final PbUnicodeCccv BELOW_ATTACHED = valueOf(202);

  /**
   * Shortcut to {@code valueOf(204)}.
   */
  public static final PbUnicodeCccv BELOW_RIGHT_ATTACHED = valueOf(204);

  /**
   * Shortcut to {@code valueOf(208)}.
   */
  public static final PbUnicodeCccv LEFT_ATTACHED = valueOf(208);

  /**
   * Shortcut to {@code valueOf(210)}.
   */
  public static final PbUnicodeCccv RIGHT_ATTACHED = valueOf(210);

  /**
   * Shortcut to {@code valueOf(212)}.
   */
  public static final PbUnicodeCccv ABOVE_LEFT_ATTACHED = valueOf(212);

  /**
   * Shortcut to {@code valueOf(214)}.
   */
  public static final PbUnicodeCccv ABOVE_ATTACHED = valueOf(214);

  /**
   * Shortcut to {@code valueOf(216)}.
   */
  public static final PbUnicodeCccv ABOVE_RIGHT_ATTACHED = valueOf(216);

  /**
   * Shortcut to {@code valueOf(218)}.
   */
  public static final PbUnicodeCccv BELOW_LEFT = valueOf(218);

  /**
   * Shortcut to {@code valueOf(220)}.
   */
  public static final PbUnicodeCccv BELOW = valueOf(220);

  /**
   * Shortcut to {@code valueOf(222)}.
   */
  public static final PbUnicodeCccv BELOW_RIGHT = valueOf(222);

  /**
   * Shortcut to {@code valueOf(224)}.
   */
  public static final PbUnicodeCccv LEFT = valueOf(224);

  /**
   * Shortcut to {@code valueOf(226)}.
   */
  public static final PbUnicodeCccv RIGHT = valueOf(226);

  /**
   * Shortcut to {@code valueOf(228)}.
   */
  public static final PbUnicodeCccv ABOVE_LEFT = valueOf(228);

  /**
   * Shortcut to {@code valueOf(230)}.
   */
  public static final PbUnicodeCccv ABOVE = valueOf(230);

  /**
   * Shortcut to {@code valueOf(232)}.
   */
  public static final PbUnicodeCccv ABOVE_RIGHT = valueOf(232);

  /**
   * Shortcut to {@code valueOf(233)}.
   */
  public static final PbUnicodeCccv DOUBLE_BELOW = valueOf(233);

  /**
   * Shortcut to {@code valueOf(234)}.
   */
  public static final PbUnicodeCccv DOUBLE_ABOVE = valueOf(234);

  /**
   * Shortcut to {@code valueOf(240)}.
   */
  public static final PbUnicodeCccv BELOW_IOTA = valueOf(240);

  /**
   * @param value
   * @return An instance of given {@code value} in this enum-like resemblance.
   * @see #intValue()
   */
  public static PbUnicodeCccv valueOf(final int value)
  {
    // Values outside 0..255 are not cached and go to the constructor, which rejects them, so
    // valueOf never returns an instance outside that range.
    if (0 <= value && value < CACHE.length) {
      return CACHE[value];
    }
    return new PbUnicodeCccv(value);
  }

  /**
   * @param value
   * @return true if {@code value} is a valid canonical combining class value, otherwise false.
   */
  public static boolean isOk(final int value)
  {
    // Canonical combining class values fit in one byte, matching the 256-entry cache.
    return (0 <= value && 255 >= value);
  }

  /**
   * The canonical combining class value.
   */
  private final int value;

  /**
   * @throws IllegalArgumentException If {@code value} is not valid.
   */
  private PbUnicodeCccv(final int value)
  {
    if (!isOk(value)) {
      throw new IllegalArgumentException("Invalid unicode CCCV: " + value);
    }
    this.value = value;
  }

  /**
   * @return Integer-value of this canonical combining class.
   * @see #valueOf(int)
   */
  public int intValue()
  {
    return this.value;
  }

  /**
   * The value itself is the hash, consistent with equals comparing only the value.
   */
  @Override
  public int hashCode()
  {
    return this.value;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Since valid instances are cached, the identity check normally decides; the value comparison
    // below covers any other instance.
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbUnicodeCccv)) {
      return false;
    }
    PbUnicodeCccv other = (PbUnicodeCccv) obj;
    if (this.value != other.value) {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    return Integer.toString(this.value);
  }

  @Override
  public int compareTo(final PbUnicodeCccv o)
  {
    // Orders by the numeric class value; hasCccvFixedPos in PbUnicode depends on this ordering.
    return PbIntegers.compare(this.value, o.value);
  }
}
