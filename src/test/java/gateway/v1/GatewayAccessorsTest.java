package gateway.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GatewayAccessorsTest {
    @Test
    public void parsedMessagesAnswerTheirAccessorInterfaces() throws Exception {
        byte[] androidInfo = GatewayProto.StaticDeviceInfo.newBuilder()
                .setAndroid(GatewayProto.StaticDeviceInfo.Android.getDefaultInstance()).build().toByteArray();
        c1 info = GatewayProto.StaticDeviceInfo.parseFrom(androidInfo);
        assertTrue(info.hasAndroid());
        assertFalse(info.hasIos());
        StaticDeviceInfoOuterClass$StaticDeviceInfo.Android android = info.getAndroid();
        assertEquals(GatewayProto.StaticDeviceInfo.Android.getDefaultInstance(), android);

        byte[] request = GatewayProto.UniversalRequest.newBuilder()
                .setPayload(GatewayProto.UniversalRequest.Payload.getDefaultInstance()).build().toByteArray();
        m1_2 read = GatewayProto.UniversalRequest.parseFrom(request);
        assertTrue(read.hasPayload());
        assertFalse(read.hasSharedData());
        UniversalRequestOuterClass$UniversalRequest.SharedData unset = read.getSharedData();
        assertEquals(GatewayProto.UniversalRequest.SharedData.getDefaultInstance(), unset);
    }

    @Test
    public void settingOnePlatformClearsTheOther() {
        c1 info = GatewayProto.StaticDeviceInfo.newBuilder()
                .setAndroid(GatewayProto.StaticDeviceInfo.Android.getDefaultInstance())
                .setIos(GatewayProto.StaticDeviceInfo.Ios.getDefaultInstance())
                .build();
        assertTrue(info.hasIos());
        assertFalse(info.hasAndroid());
    }
}
