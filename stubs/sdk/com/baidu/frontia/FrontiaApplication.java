/*
 * Stand-in for the Baidu Frontia SDK's FrontiaApplication: a plain android.app.Application that
 * the app's Application extends. It adds nothing.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
