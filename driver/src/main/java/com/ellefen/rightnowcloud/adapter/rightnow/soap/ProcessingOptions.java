/*
 * Holds a session's suppression bit flags; the default 0 suppresses nothing, and flags combine
 * with |, as the tests do.
 */
package com.ellefen.rightnowcloud.adapter.rightnow.soap;

/**
 * A session's flags (ObjectOperations.EXTERNAL_EVENTS_FLAG, RULES_FLAG) that suppress processing.
 */
public class ProcessingOptions
{
  private int optionFlags;

  public int getOptionFlags()
  {
    return optionFlags;
  }

  public void setOptionFlags(int optionFlags)
  {
    this.optionFlags = optionFlags;
  }
}
