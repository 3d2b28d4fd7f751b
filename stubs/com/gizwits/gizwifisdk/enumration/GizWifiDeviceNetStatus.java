/*
 * Stand-in for the GizWifiSDK (the appliance maker's SDK, served by no registry here): the net
 * states of the stand-in device in com.gizwits.gizwifisdk.api.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
	GizDeviceOffline,
	GizDeviceOnline,
	GizDeviceControlled,
	GizDeviceUnavailable
}
