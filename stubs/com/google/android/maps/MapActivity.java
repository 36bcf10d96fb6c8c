// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapActivity): a plain Activity
// whose subclasses say whether a route is shown.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
