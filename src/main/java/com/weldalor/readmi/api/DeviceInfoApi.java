/*
 * Declares one endpoint that sends a DTO DeviceInfo to api/user/collect_user_device_info and
 * returns a string result inside a MessageEnvelope.
 */
package com.weldalor.readmi.api;

import b.b.o;

import com.weldalor.readmi.model.dto.DeviceInfo;
import com.weldalor.readmi.model.dto.MessageEnvelope;
import com.weldalor.readmi.model.dto.SimpleResult;

public interface DeviceInfoApi {
    @o(a = "api/user/collect_user_device_info")
    b.b_2<MessageEnvelope<SimpleResult<String>>> collectUserDeviceInfo(@b.b.a_2 DeviceInfo deviceInfo);
}
