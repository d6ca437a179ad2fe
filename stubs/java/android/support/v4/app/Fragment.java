// Exists only so javac can resolve the overloads of the served AndPermission 2.0.0-rc12
// (com.yanzhenjie:permission) that take android.support.v4.app.Fragment, e.g.
// AndPermission.with(Fragment) next to with(Context). The app never uses this class.
package android.support.v4.app;

public class Fragment {
}
