/*
 * Supplies twenty distinct marker types, Nr0 through Nr19, each with a single shared constant. An
 * extra parameter of one of these types tells apart method signatures that would otherwise be
 * identical. A caller picks an overload by passing the matching constant, such as NR3. Each marker
 * class is final with a private constructor, so its constant is its only instance and it has no
 * subclass.
 */
package de.galberex.pb;

/**
 * Marker types for telling apart overloaded methods that would otherwise share a signature.
 */
public final class PbOverload {
  /**
   * Only the enclosing class can call this constructor, and it does so once, for NR0. The other
   * markers follow the same pattern.
   */
  public static final class Nr0 {
    private Nr0() {
    }
  }

  public static final class Nr1 {
    private Nr1() {
    }
  }

  public static final class Nr2 {
    private Nr2() {
    }
  }

  public static final class Nr3 {
    private Nr3() {
    }
  }

  public static final class Nr4 {
    private Nr4() {
    }
  }

  public static final class Nr5 {
    private Nr5() {
    }
  }

  public static final class Nr6 {
    private Nr6() {
    }
  }

  public static final class Nr7 {
    private Nr7() {
    }
  }

  public static final class Nr8 {
    private Nr8() {
    }
  }

  public static final class Nr9 {
    private Nr9() {
    }
  }

  public static final class Nr10 {
    private Nr10() {
    }
  }

  public static final class Nr11 {
    private Nr11() {
    }
  }

  public static final class Nr12 {
    private Nr12() {
    }
  }

  public static final class Nr13 {
    private Nr13() {
    }
  }

  public static final class Nr14 {
    private Nr14() {
    }
  }

  public static final class Nr15 {
    private Nr15() {
    }
  }

  public static final class Nr16 {
    private Nr16() {
    }
  }

  public static final class Nr17 {
    private Nr17() {
    }
  }

  public static final class Nr18 {
    private Nr18() {
    }
  }

  public static final class Nr19 {
    private Nr19() {
    }
  }

  public static final Nr0 NR0 = new Nr0();
  public static final Nr1 NR1 = new Nr1();
  public static final Nr2 NR2 = new Nr2();
  public static final Nr3 NR3 = new Nr3();
  public static final Nr4 NR4 = new Nr4();
  public static final Nr5 NR5 = new Nr5();
  public static final Nr6 NR6 = new Nr6();
  public static final Nr7 NR7 = new Nr7();
  public static final Nr8 NR8 = new Nr8();
  public static final Nr9 NR9 = new Nr9();
  public static final Nr10 NR10 = new Nr10();
  public static final Nr11 NR11 = new Nr11();
  public static final Nr12 NR12 = new Nr12();
  public static final Nr13 NR13 = new Nr13();
  public static final Nr14 NR14 = new Nr14();
  public static final Nr15 NR15 = new Nr15();
  public static final Nr16 NR16 = new Nr16();
  public static final Nr17 NR17 = new Nr17();
  public static final Nr18 NR18 = new Nr18();
  public static final Nr19 NR19 = new Nr19();

  /**
   * The holder itself is never instantiated; it only groups the markers and their constants.
   */
  private PbOverload() {
  }
}
