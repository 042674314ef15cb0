package com.netease.house.util;

import java.util.regex.Pattern;

/**
 * Format checks for what the user types in the login and registration forms.
 */
public class TypeValidateUtil {

    private static final Pattern MAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 6 to 16 visible ASCII characters: letters, digits and symbols, no spaces. */
    private static final Pattern PASSWD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");
    /** 11 digits starting with 1, the mainland mobile format. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * A login account: URS accounts are e-mail addresses.
     */
    public static boolean isAccount(String account) {
        return isMail(account);
    }

    public static boolean isPasswd(String passwd) {
        // A null argument throws NullPointerException in matcher; the other checks behave the same
        // way.
        return PASSWD.matcher(passwd).matches();
    }

    public static boolean isMail(String mail) {
        return MAIL.matcher(mail).matches();
    }

    public static boolean isMobileNum(String number) {
        return MOBILE.matcher(number).matches();
    }
}
