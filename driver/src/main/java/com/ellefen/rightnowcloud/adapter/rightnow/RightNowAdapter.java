package com.ellefen.rightnowcloud.adapter.rightnow;

import java.util.logging.Logger;

/**
 * The RightNow adapter.
 */
public class RightNowAdapter
{
  /** The adapter's logger */
  public final Logger at = Logger.getLogger(RightNowAdapter.class.getName());
}
