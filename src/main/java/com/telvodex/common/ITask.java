/*
 * Callback that BlueTask.run calls with a successful, parsed JSON reply.
 */
package com.telvodex.common;

public interface ITask {
	
	public void taskToDo(MyJson result);

}
