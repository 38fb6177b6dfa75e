/*
 * Callback that BlueTask calls with the raw response text after a successful request.
 */
package com.telvodex.common;

public interface LTask {
	
	public void taskToDo(String result);

}
