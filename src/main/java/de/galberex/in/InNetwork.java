/*
 * Represents an address optionally paired with a prefix length, read from and written as text of
 * the form address or address/length. When a length is present, the private constructor replaces
 * the address with address.keepOnlyFirstBits(length), so getAddress, equals, hashCode and
 * compareTo all work on that result rather than on the argument. fromString returns an empty
 * optional instead of throwing for malformed text.
 */
package de.galberex.in;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.in.InAddress;

public final class InNetwork implements Comparable<InNetwork> {

  public static InNetwork newInstance(final InAddress address) {
    return newInstance(address, PbOptional.<PbIntUnsigned>empty());
  }

  public static InNetwork newInstance(final InAddress address, final PbIntUnsigned prefixLength) {
    return newInstance(address, PbOptional.of(prefixLength));
  }

  public static InNetwork newInstance(final InAddress address, final int prefixLength) {
    return newInstance(address, PbIntUnsigned.valueOf(prefixLength));
  }

  public static InNetwork newInstance(final InAddress address, final PbOptional<PbIntUnsigned> prefixLength) {
    return new InNetwork(address, prefixLength);
  }

  /**
   * Splits on "/" and accepts one or two parts; more parts, an address InAddress.fromString cannot
   * read, or a bad length give an empty result. String.split drops trailing empty strings, so "x/"
   * yields one part and is read as having no prefix length.
   */
  public static PbOptional<InNetwork> fromString(final String str) {
    PbArguments.checkNotNull(str, "str");
    final String[] parts = str.split("/");
    if (parts.length > 2) {
      return PbOptional.empty();
    }
    PbAsserts.assertGreater(parts.length, "parts.length", 0, "0");
    final PbOptional<InAddress> address = InAddress.fromString(parts[0]);
    if (!address.isPresent()) {
      return PbOptional.empty();
    }

    PbOptional<PbIntUnsigned> prefixLength;
    if (parts.length == 2) {
      final PbOptional<PbIntegers.ParseResult> prefixLengthResult = PbIntegers.parse(parts[1], 10);
      if (!prefixLengthResult.isPresent()) {
        return PbOptional.empty();
      }
      // The parse must consume the whole suffix, so text such as "24x" is rejected rather than
      // read as 24.
      if (prefixLengthResult.get().getCharsRead() != parts[1].length()) {
        return PbOptional.empty();
      }
      final int prefixLengthInt = prefixLengthResult.get().intValue();
      // A length beyond the address's bitLength is rejected; with a bitLength of 32, "/33" returns
      // empty while "/32" is kept.
      if (prefixLengthInt > address.get().bitLength()) {
        return PbOptional.empty();
      }
      // Values accepted by PbIntUnsigned.isOk become the stored length; any other value except -1
      // makes the whole parse fail.
      if (PbIntUnsigned.isOk(prefixLengthInt)) {
        prefixLength = PbOptional.of(PbIntUnsigned.valueOf(prefixLengthInt));
      } else {
        // a prefix length of -1 stands for "no prefix length"
        if (prefixLengthInt != -1) {
          return PbOptional.empty();
        }
        prefixLength = PbOptional.empty();
      }
    } else {
      prefixLength = PbOptional.empty();
    }

    return PbOptional
        .of(newInstance(address.get(), prefixLength));
  }

  public static PbOptional<InNetwork> fromString(final PbOptional<String> str) {
    PbArguments.checkNotNull(str, "str");
    if (!str.isPresent()) {
      return PbOptional.empty();
    }
    return fromString(str.get());
  }

  private final InAddress address;
  private final PbOptional<PbIntUnsigned> prefixLength;

  /**
   * Both arguments must be non-null. Two different addresses that give the same keepOnlyFirstBits
   * result under the same length produce equal networks.
   */
  private InNetwork(
          final InAddress address,
          final PbOptional<PbIntUnsigned> prefixLength) {
    PbArguments.checkNotNull(address, "address");
    PbArguments.checkNotNull(prefixLength, "prefixLength");
    if (prefixLength.isPresent()) {
      this.address = address.keepOnlyFirstBits(prefixLength.get());
    } else {
      this.address = address;
    }
    this.prefixLength = prefixLength;
  }

  public InAddress getAddress() {
    return address;
  }

  public PbOptional<PbIntUnsigned> getPrefixLength() {
    return prefixLength;
  }

  /**
   * With a length, an address is contained when getMatchingBits returns at least that length, e.g.
   * a /24 network needs a count of 24 or more; without a length only an equal address is
   * contained.
   */
  public boolean containsAddress(final InAddress address) {
    if (prefixLength.isPresent()) {
      return this.address.getMatchingBits(address) >= prefixLength.get().intValue();
    }
    return this.address.equals(address);
  }

  public String toStringShrink() {
    if (prefixLength.isPresent()) {
      return address.toStringShrink() + "/" + prefixLength.get().intValue();
    }
    return address.toStringShrink();
  }

  public String toStringExpand() {
    if (prefixLength.isPresent()) {
      return address.toStringExpand() + "/" + prefixLength.get().intValue();
    }
    return address.toStringExpand();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + address.hashCode();
    result = prime * result + prefixLength.hashCode();
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof InNetwork)) {
      return false;
    }
    final InNetwork other = (InNetwork)obj;
    if (!address.equals(other.address)) {
      return false;
    }
    if (!prefixLength.equals(other.prefixLength)) {
      return false;
    }
    return true;
  }


  /**
   * Orders by address first, then by the optional length through PbOptional.compare, using the
   * same two fields as equals.
   */
  @Override
  public int compareTo(final InNetwork o) {
    int result = address.compareTo(o.address);
    if (result != 0) {
      return result;
    }
    return PbOptional.compare(prefixLength, o.prefixLength);
  }

  /**
   * This shrink form is what InNetworkList.store writes for each element.
   */
  @Override
  public String toString() {
    return toStringShrink();
  }

}
