/*
 * Empty base class that several models here extend; it adds no fields.
 */
package com.weldalor.readmi.api.model;

public class BaseResponse {
  public BaseResponse() {
  }
}
