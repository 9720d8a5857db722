package com.jaltalin.linkus.vo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * Parses the generic value objects, whose type argument fastjson can't see at run time.
 */
public class VoParseUtils {

    /**
     * Parses one device of the call-device list, with the given class as the device's type argument.
     */
    public static <T> CallDeviceVo<T> parseCallDeviceVo(String json, Class<T> clazz) {
        return JSON.parseObject(json, new TypeReference<CallDeviceVo<T>>(clazz) {
        });
    }
}
