/*
 * Holds one instance method whose body is empty.
 */
package com.priririx;

public class Utils {
		
	public void getDeviceId() {
	}

}
