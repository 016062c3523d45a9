/*
 * Enum naming which address of a call-control SIP message routing should match against:
 * destination, source, P-Asserted-ID, Referred-By or ELIN. Each of the five constants carries a
 * fixed external string that toString returns. fromString scans all constants for an exact,
 * case-sensitive match with that string and returns empty when none matches. The PbOptional
 * overload passes a present value on and turns an absent one into empty.
 */
package de.galberex.xzwo.usrrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * <p>
 * ルーティングで照合対象とするSIPメッセージのアドレスの種類を表す列挙型です。
 * </p>
 */
public enum UsrrtTelAddressMatchType
{
    /** 呼制御メッセージの被呼アドレスを対象にする */
    DESTINATION("USRRT_TEL_ADDRESS_MATCH_TYPE_DESTINATION"),

    /** 呼制御メッセージの発呼アドレスを対象にする */
    SOURCE("USRRT_TEL_ADDRESS_MATCH_TYPE_SOURCE"),

    /** 呼制御メッセージのP-Asserted-IDアドレスを対象にする */
    ASSERTED("USRRT_TEL_ADDRESS_MATCH_TYPE_ASSERTED"),

    /** 呼制御メッセージのReferred-Byアドレスを対象にする */
    TRANSFERRER("USRRT_TEL_ADDRESS_MATCH_TYPE_TRANSFERRER"),

    /** 呼制御メッセージのELINアドレスを対象にする */
    ELIN("USRRT_TEL_ADDRESS_MATCH_TYPE_ELIN");

    /**
     * 列挙値を生成します。
     */
    private UsrrtTelAddressMatchType(String name)
    {
        this.name = name;
    }

    /**
     * 文字列表現を返します。
     */
    @Override
    public String toString()
    {
        // Returns the external string, not the constant name, and fromString compares only against
        // this.
        return (name);
    }

    /**
     * 文字列からオブジェクトを生成します。<br>
     * nullの場合はNullpointerexceptionを発生させます。<br>
     * マッチするものが無い場合、emptyを返却します。
     *
     * @param value
     *            オブジェクトの作成に使う文字列。
     *
     * @return UsrrtTelAddressMatchTypeオプション。マッチする列挙値が有れば含む。
     */
    public static PbOptional<UsrrtTelAddressMatchType> fromString(String value)
    {
        PbArguments.checkNotNull(value, "value");

        // The search is linear over the five constants. For example,
        // "USRRT_TEL_ADDRESS_MATCH_TYPE_ELIN" gives ELIN, while "ELIN" or a lower-case variant
        // gives empty because the comparison is exact against the external string.
        for (UsrrtTelAddressMatchType e : UsrrtTelAddressMatchType.values()) {
            if (e.toString().equals(value)) {
                return PbOptional.of(e);
            }
        }
        return PbOptional.empty();
    }

    /**
     * 文字列から{@link UsrrtTelAddressMatchType}を生成します。<br>
     * optionalがnullの場合はNullPointerExceptionを発生させます。<br>
     * マッチするものが無い場合、emptyを返却します。
     *
     * @param value
     *            オブジェクトの作成に使うoptionalとしての文字列。
     *
     * @return UsrrtTelAddressMatchTypeオプション。マッチする列挙値が有れば含む。
     */
    public static PbOptional<UsrrtTelAddressMatchType> fromString(PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");

        // An absent value gives empty without raising an error; a null optional is rejected by the
        // check above.
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return PbOptional.empty();

    }

    /** 文字列表現 */
    private final String name;

}
