/*
 * Protobuf lite accessors for an optional Error and a WebView configuration, each with a presence
 * check.
 */
package gateway.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface g extends MessageLiteOrBuilder {

  boolean hasError();
  ErrorOuterClass.Error getError();

  boolean hasWebviewConfiguration();
  WebviewConfiguration.WebViewConfiguration getWebviewConfiguration();
}
