/*
 * A Thread subclass whose run does nothing, so it ends at once.
 */
package com.brinofen.mwuaah.homepage;

public class BehaveThread extends Thread{
	@Override
	public void run() {
	}
}
