/*
 * Pairs a CustomBufferHead with a raw byte payload; both start null.
 */
package com.calvemex.smarthome.bean;

public class CustomBufferData {

	public CustomBufferHead head;
	public byte data[];

}
