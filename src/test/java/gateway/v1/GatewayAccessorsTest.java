/*
 * Checks generated protobuf messages through their c1 and m1_2 interfaces. A message serialized
 * with one field set is parsed back and queried through the interface. The second test shows that
 * the two platform fields act as a oneof.
 */
package gateway.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GatewayAccessorsTest {
    @Test
    public void parsedMessagesAnswerTheirAccessorInterfaces() throws Exception {
        byte[] androidInfo = StaticDeviceInfoOuterClass.StaticDeviceInfo.newBuilder()
                .setAndroid(StaticDeviceInfoOuterClass.StaticDeviceInfo.Android.getDefaultInstance()).build().toByteArray();
        // Presence here comes from the parsed bytes, so an explicitly set default sub-message is
        // present and the unset one is not.
        c1 info = StaticDeviceInfoOuterClass.StaticDeviceInfo.parseFrom(androidInfo);
        assertTrue(info.hasAndroid());
        assertFalse(info.hasIos());
        StaticDeviceInfoOuterClass.StaticDeviceInfo.Android android = info.getAndroid();
        assertEquals(StaticDeviceInfoOuterClass.StaticDeviceInfo.Android.getDefaultInstance(), android);

        byte[] request = UniversalRequestOuterClass.UniversalRequest.newBuilder()
                .setPayload(UniversalRequestOuterClass.UniversalRequest.Payload.getDefaultInstance()).build().toByteArray();
        m1_2 read = UniversalRequestOuterClass.UniversalRequest.parseFrom(request);
        assertTrue(read.hasPayload());
        assertFalse(read.hasSharedData());
        // Reading an unset message field returns its default instance, not null.
        UniversalRequestOuterClass.UniversalRequest.SharedData unset = read.getSharedData();
        assertEquals(UniversalRequestOuterClass.UniversalRequest.SharedData.getDefaultInstance(), unset);
    }

    @Test
    public void settingOnePlatformClearsTheOther() {
        // The later setIos wins and clears android, because only one platform field can be set at
        // a time.
        c1 info = StaticDeviceInfoOuterClass.StaticDeviceInfo.newBuilder()
                .setAndroid(StaticDeviceInfoOuterClass.StaticDeviceInfo.Android.getDefaultInstance())
                .setIos(StaticDeviceInfoOuterClass.StaticDeviceInfo.Ios.getDefaultInstance())
                .build();
        assertTrue(info.hasIos());
        assertFalse(info.hasAndroid());
    }
}
