/*
 * Protobuf lite accessors for an Android and an iOS sub-message, each with a has check.
 */
package gateway.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface c1 extends MessageLiteOrBuilder {

  boolean hasAndroid();
  StaticDeviceInfoOuterClass.StaticDeviceInfo.Android getAndroid();

  boolean hasIos();
  StaticDeviceInfoOuterClass.StaticDeviceInfo.Ios getIos();
}
