// Stand-in for the tax base module: string checks, handed on to commons-lang3.
package kd.taxc.bdtaxr.common.util.string;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return StringUtils.isNotBlank(text);
    }

    public static boolean equalsIgnoreCase(CharSequence left, CharSequence right) {
        return StringUtils.equalsIgnoreCase(left, right);
    }
}
