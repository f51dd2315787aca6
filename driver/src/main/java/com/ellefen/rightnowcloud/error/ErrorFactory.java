/*
 * Builds AdapterExceptions without server detail, taking the message and cause from the argument.
 */
package com.ellefen.rightnowcloud.error;

/**
 * Creates the adapter's errors.
 */
public class ErrorFactory
{
  /**
   * Returns the error for the code. A Throwable argument becomes its cause and gives its
   * message; any other argument is the message.
   */
  public static AdapterException newError(int code, Object arg)
  {
    if (arg instanceof Throwable) {
      Throwable cause = (Throwable) arg;
      return new AdapterException(code, cause.getMessage(), null, cause);
    }
    // Anything else is turned into a string, so newError(40, null) gives the message "null", since
    // null is not a Throwable.
    return new AdapterException(code, String.valueOf(arg), null, null);
  }
}
