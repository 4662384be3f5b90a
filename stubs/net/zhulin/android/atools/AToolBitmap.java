// Stand-in for AToolBitmap, the image loader of the renamed afinal library (net.zhulin.android.atools,
// afinal's FinalBitmap), which no registry serves. The app only calls create(Context) and never
// displays anything through it.
package net.zhulin.android.atools;

import android.content.Context;

public class AToolBitmap {
	private AToolBitmap() {
	}

	public static AToolBitmap create(Context context) {
		return new AToolBitmap();
	}
}
