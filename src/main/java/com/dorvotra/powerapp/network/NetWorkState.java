/*
 * Connection kinds a device can be in: Wi-Fi, GPRS or none.
 */
package com.dorvotra.powerapp.network;

public enum NetWorkState {
	WIFI, GPRS, NONE
}
