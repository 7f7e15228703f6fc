/*
 * Protobuf lite accessor for an optional Error field and its presence.
 */
package gateway.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface d_2 extends MessageLiteOrBuilder {

  boolean hasError();
  ErrorOuterClass.Error getError();
}
