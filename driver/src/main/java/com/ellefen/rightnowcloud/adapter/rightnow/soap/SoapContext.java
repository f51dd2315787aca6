/*
 * Holds one session's endpoint and credentials, which SoapTransport reads directly, and a single
 * mutable ProcessingOptions whose flags apply to requests sent after they are set.
 */
package com.ellefen.rightnowcloud.adapter.rightnow.soap;

/**
 * A session with the RightNow SOAP service: its endpoint, credentials and processing options.
 */
public class SoapContext
{
  final String url;
  final String userName;
  final String password;

  private final ProcessingOptions processingOptions = new ProcessingOptions();

  public SoapContext(String url, String userName, String password)
  {
    this.url      = url;
    this.userName = userName;
    this.password = password;
  }

  public ProcessingOptions getProcessingOptions()
  {
    return processingOptions;
  }
}
