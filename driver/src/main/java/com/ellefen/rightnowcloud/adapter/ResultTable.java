/*
 * Holds the values an operation fills, in a rowCount-by-columnCount grid that starts all null,
 * plus the errors it records; getErrors returns the live list, which nothing here clears, so
 * errors from successive operations pile up.
 */
package com.ellefen.rightnowcloud.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows an operation fills, and the errors it records.
 */
public class ResultTable
{
  /** The rows, each holding one value per column */
  public final Object[][] rows;

  /** The columns the operation's values are mapped to */
  public final int[] columnIndexes;

  private final List<ErrorResult> errors = new ArrayList<>();

  public ResultTable(int rowCount, int columnCount, int... columnIndexes)
  {
    this.rows          = new Object[rowCount][columnCount];
    this.columnIndexes = columnIndexes;
  }

  public int getRowCount()
  {
    return rows.length;
  }

  public void addError(ErrorResult error)
  {
    errors.add(error);
  }

  public List<ErrorResult> getErrors()
  {
    return errors;
  }
}
