package com.ixlevan.utsmodule.mqtt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixlevan.utsmodule.mqtt";
  public static final String BUILD_TYPE = "release";

  /** 生产环境 */
  public static final String PRODUCE_HOST="https://prod.service-two.example:28080";
  /** 公测环境 */
  public static final String BETA_HOST="https://beta.service-one.example";
  /** 测试环境（开发测试） */
  public static final String TEST_HOST="https://devops.service-one.example:18080";
  /** 研发环境 */
  public static final String DEV_HOST="http://172.16.11.220:28080";
}
