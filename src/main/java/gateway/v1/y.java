/*
 * Protobuf lite accessor for an optional Timestamps message and its presence.
 */
package gateway.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface y extends MessageLiteOrBuilder {

  boolean hasTimestamps();
  TimestampsOuterClass.Timestamps getTimestamps();
}
