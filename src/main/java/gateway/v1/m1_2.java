/*
 * Protobuf lite accessors for a UniversalRequest's shared data and payload, each with a has check.
 */
package gateway.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface m1_2 extends MessageLiteOrBuilder {

  boolean hasSharedData();
  UniversalRequestOuterClass.UniversalRequest.SharedData getSharedData();

  boolean hasPayload();
  UniversalRequestOuterClass.UniversalRequest.Payload getPayload();
}
