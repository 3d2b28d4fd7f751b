/*
 * Stand-in for the GizWifiSDK (the appliance maker's SDK, served by no registry here): the result
 * codes that the stand-in device in com.gizwits.gizwifisdk.api answers with.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
	GIZ_SDK_SUCCESS,
	/** The device is offline or unavailable, so the request did not reach it. */
	GIZ_SDK_DEVICE_NOT_REACHABLE
}
