/*
 * Holder for two cash amounts that both start at 0, reachable through public fields and plain
 * getters and setters.
 */
package com.priririx.struct;


public class WithDrawData {
	 
	public int holdCash = 0;
	public int possibleCash = 0;
	
	public int getHoldCash() {
		return holdCash;
	}
	public void setHoldCash(int holdCash) {
		this.holdCash = holdCash;
	}
	public int getPossibleCash() {
		return possibleCash;
	}
	public void setPossibleCash(int possibleCash) {
		this.possibleCash = possibleCash;
	}
}
