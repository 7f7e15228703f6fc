/*
 * Read accessors of a protobuf lite message with four message fields, dynamic and static device
 * info, campaign state and session counters, each paired with a has check.
 */
package gateway.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface b_2 extends MessageLiteOrBuilder {

  boolean hasDynamicDeviceInfo();
  DynamicDeviceInfoOuterClass.DynamicDeviceInfo getDynamicDeviceInfo();

  boolean hasStaticDeviceInfo();
  StaticDeviceInfoOuterClass.StaticDeviceInfo getStaticDeviceInfo();

  boolean hasCampaignState();
  CampaignStateOuterClass.CampaignState getCampaignState();

  boolean hasSessionCounters();
  SessionCountersOuterClass.SessionCounters getSessionCounters();
}
