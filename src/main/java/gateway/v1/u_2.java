/*
 * Marker interface for a protobuf lite message with no declared accessors.
 */
package gateway.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface u_2 extends
    MessageLiteOrBuilder {
}
