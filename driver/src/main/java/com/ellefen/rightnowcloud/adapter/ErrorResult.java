/*
 * Records one error against a row and column of a result table; the position is fixed at
 * construction, while the code, message and detail stay 0 and null until their setters are called.
 */
package com.ellefen.rightnowcloud.adapter;

/**
 * An error recorded in a result table for a row and column.
 */
public class ErrorResult
{
  private final int row;
  private final int column;
  private int       code;
  private String    message;
  private String    detail;

  public ErrorResult(int row, int column)
  {
    this.row    = row;
    this.column = column;
  }

  public int getRow()
  {
    return row;
  }

  public int getColumn()
  {
    return column;
  }

  public int getCode()
  {
    return code;
  }

  public void setCode(int code)
  {
    this.code = code;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getDetail()
  {
    return detail;
  }

  public void setDetail(String detail)
  {
    this.detail = detail;
  }
}
