// Stand-in for SpinKit's loading style Wave (not served here): the plain circle of Sprite.
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Wave extends Sprite {
}
