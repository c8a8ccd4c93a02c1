// Stand-in for the Millennial Media SDK's MMException (not served by any registry): the checked
// exception MMSDK.initialize declares.
package com.millennialmedia;

public class MMException extends Exception {
}
