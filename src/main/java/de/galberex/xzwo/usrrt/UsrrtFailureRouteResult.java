/*
 * Enum of three actions to take when call forwarding fails during routing. Each constant carries a
 * fixed external string, and toString returns that string instead of the constant name. fromString
 * scans all constants for an exact, case-sensitive match with that string and returns empty when
 * nothing matches. The PbOptional overload passes a present value on and turns an absent one into
 * empty.
 */
package de.galberex.xzwo.usrrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * <p>
 * ルーティングでコール転送の失敗時のアクションを表す列挙型です。
 */
public enum UsrrtFailureRouteResult
{
    /** 呼処理を切断する */
    ABORT("USRRT_FAILURE_ROUTE_RESULT_ABORT"),

    /** 転送処理を無視して次のルーティング処理を続行する */
    IGNORE("USRRT_FAILURE_ROUTE_RESULT_IGNORE"),

    /** 次の転送先でルーティング処理を続行する */
    CONTINUE("USRRT_FAILURE_ROUTE_RESULT_CONTINUE");

    /**
     * 列挙値を生成します。
     */
    private UsrrtFailureRouteResult(String name)
    {
        this.name = name;
    }

    /**
     * 文字列表現を返します。
     */
    @Override
    public String toString()
    {
        // Returns the external string, which is also the only form fromString accepts.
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
     * @return UsrrtFailureRouteResultオプション。マッチする列挙値が有れば含む。
     */
    public static PbOptional<UsrrtFailureRouteResult> fromString(String value)
    {
        PbArguments.checkNotNull(value, "value");

        // The search is linear over the three constants. For example,
        // "USRRT_FAILURE_ROUTE_RESULT_IGNORE" gives IGNORE, while the constant name "IGNORE" gives
        // empty because it is compared with toString and not with name().
        for (UsrrtFailureRouteResult e : UsrrtFailureRouteResult.values()) {
            if (e.toString().equals(value)) {
                return PbOptional.of(e);
            }
        }
        return PbOptional.empty();
    }

    /**
     * 文字列から{@link UsrrtFailureRouteResult}を生成します。<br>
     * optionalがnullの場合はNullPointerExceptionを発生させます。<br>
     * マッチするものが無い場合、emptyを返却します。
     *
     * @param value
     *            オブジェクトの作成に使うoptionalとしての文字列。
     *
     * @return UsrrtFailureRouteResultオプション。マッチする列挙値が有れば含む。
     */
    public static PbOptional<UsrrtFailureRouteResult> fromString(PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");

        // An absent input gives empty without raising an error; only a null optional is rejected.
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return PbOptional.empty();

    }

    /** 文字列表現 */
    private final String name;

}
