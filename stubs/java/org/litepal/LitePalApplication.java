// Stand-in for LitePal's LitePalApplication (org.litepal), which no registry here serves: the app's
// Application superclass; the app stores nothing through LitePal.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {
}
