// Stand-in for one of SpinKit's loading styles (not served here; the app names it c.f): the plain circle of b.q.
package com.github.ybq.android.spinkit.c;

import com.github.ybq.android.spinkit.b.q;

public class f extends q {
}
