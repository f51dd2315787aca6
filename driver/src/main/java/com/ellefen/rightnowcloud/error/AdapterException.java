/*
 * A checked error that carries a numeric code and the server's detail text; Exception holds the
 * message and the cause.
 */
package com.ellefen.rightnowcloud.error;

/**
 * An error raised by the adapter, with its code and the detail the server gave.
 */
public class AdapterException extends Exception
{
  private final int    code;
  private final String detail;

  public AdapterException(int code, String message, String detail, Throwable cause)
  {
    super(message, cause);
    this.code   = code;
    this.detail = detail;
  }

  public int getCode()
  {
    return code;
  }

  public String getDetail()
  {
    return detail;
  }
}
