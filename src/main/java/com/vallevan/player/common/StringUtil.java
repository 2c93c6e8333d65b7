package com.vallevan.player.common;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * True when the whole input matches the regular expression.
     */
    public static boolean matched(String regex, String input) {
        return Pattern.matches(regex, input);
    }
}
