/*
 * Names the request element for each operation; SoapTransport also sends that name as the
 * SOAPAction header.
 */
package com.ellefen.rightnowcloud.adapter.rightnow.soap;

/**
 * The operations on RightNow objects, with the request element each is sent as.
 */
public enum OperationType
{
  CREATE("Create"),
  UPDATE("Update"),
  DESTROY("Destroy");

  final String elementName;

  OperationType(String elementName)
  {
    this.elementName = elementName;
  }
}
