/*
 * Builds a hex MD5 token from a pass phrase and a date-time string, which APIURIFactory uses as
 * the partner key of its signed URLs.
 */
package com.ixrovex.authentication.subscription.util;

import java.security.MessageDigest;

public class HttpClientHelper
{

	public static String md5Hash(String strDateTime, String strPassPhrase) throws Exception
	{
		final StringBuilder hexValue = new StringBuilder();
		final MessageDigest digester = MessageDigest.getInstance("MD5");
		// The pass phrase comes first, and the bytes use the platform default charset.
		digester.update((strPassPhrase + strDateTime).getBytes());
		final byte[] internalMd5sum = digester.digest();
		for (final byte value : internalMd5sum)
		{
			// Bytes below 0x10 get a leading 0, so the 16-byte digest always yields 32 lowercase
			// hex characters; for example 0x0A becomes "0a" and -1 becomes "ff".
			if ((0xFF & value) < 0x10)
			{
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(0xFF & value));
		}
		final String token = hexValue.toString();
		return token;
	}

}
