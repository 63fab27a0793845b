/*
 * Declares the two callbacks an implementer supplies for one refresh cycle.
 */
package com.priririx.interfaceclass;

public interface IrefreshData {
	
	public void refreshData();//인터넷으로부터 값을 가져올   때 
	public void refreshView();//화면을 redraw할  때
	
}
