// Stand-in for BidMachine's AdRequestParameters: the parameters of one ad request.
package io.bidmachine;

public interface AdRequestParameters {
}
