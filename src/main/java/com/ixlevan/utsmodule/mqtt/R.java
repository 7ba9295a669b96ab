package com.ixlevan.utsmodule.mqtt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
