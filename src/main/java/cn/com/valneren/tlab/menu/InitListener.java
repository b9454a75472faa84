/*
 * Declares one callback, initData, for classes that load or reload their data on request.
 */
package cn.com.valneren.tlab.menu;

public interface InitListener {
	public void initData();
}
