package de.galberex.anfe.csv;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;

/**
 * Immutable content of one CSV field, after the parser removed the delimiters and resolved the
 * doubled delimiter characters. The content may be empty.
 */
public final class CsvRecordField {

  private final String content;

  public static CsvRecordField newInstance(final String content) {
    return new CsvRecordField(content);
  }

  /**
   * Gives the field for a stored value, as written by CsvRecord.store(). A null value yields no
   * field.
   */
  public static PbOptional<CsvRecordField> fromString(final String value) {
    // A null value gives no field, while an empty string gives a field with empty content, so
    // absent and empty stay distinct.
    if (value == null) {
      return PbOptional.empty();
    }
    return PbOptional.of(newInstance(value));
  }

  private CsvRecordField(final String content) {
    // With null rejected here, getContent, isEmpty, hashCode and equals never meet null content.
    checkNotNull(content, "content");
    this.content = content;
  }

  public String getContent() {
    return content;
  }

  public boolean isEmpty() {
    return content.isEmpty();
  }

  @Override
  public int hashCode() {
    return content.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CsvRecordField)) {
      return false;
    }
    return content.equals(((CsvRecordField)obj).content);
  }

  /**
   * The content itself, so that CsvRecord.store() writes the plain field value.
   */
  @Override
  public String toString() {
    return content;
  }
}
