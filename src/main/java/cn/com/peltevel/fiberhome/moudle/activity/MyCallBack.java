/*
 * Declares two callbacks that each report an int position.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

interface MyCallBack {
	void getPosition(int position);

	void getPosition2(int position);
}
