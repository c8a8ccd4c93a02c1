/*
 * Declares an empty public class in the data package, with no fields or methods.
 */
package com.cyvarix.next.data;

public class ThirdPartyContentFetcher
{
}
