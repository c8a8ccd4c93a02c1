package com.ixrovex.authentication.subscription.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public class Validation
{


	/**
     * Validate password format.  Password must be 6 to 300 non-whitespace characters and include a number and a letter
     *
     * @param password
     * @return true if password is valid
     */
    public static boolean password(String password)
    {
        boolean ret = false;
        if (!TextUtils.isEmpty(password))
        {

            final String ptn = "^(?=.*[\\d])(?=.*[A-Za-z])[\\S]{6,300}$";

            ret = Pattern.matches(ptn, password.trim());
        }

        return ret;
    }

    /**
     * Validate email address format.
     *
     * @param email
     * @return true if email is valid
     */
    public static boolean email(String email)
    {
        boolean isValid = false;
        try
        {
            isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        catch (NullPointerException e)
        {
            // null email is not valid
        }

        return isValid;
    }

}
