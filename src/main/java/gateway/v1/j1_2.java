/*
 * Protobuf lite accessors for dynamic and static device info messages, each paired with a has
 * method.
 */
package gateway.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface j1_2 extends MessageLiteOrBuilder {

  boolean hasDynamicDeviceInfo();
  DynamicDeviceInfoOuterClass.DynamicDeviceInfo getDynamicDeviceInfo();

  boolean hasStaticDeviceInfo();
  StaticDeviceInfoOuterClass.StaticDeviceInfo getStaticDeviceInfo();
}
