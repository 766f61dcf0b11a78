/*
 * Two public int fields, startcode and length, which both start at zero.
 */
package com.calvemex.smarthome.bean;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
