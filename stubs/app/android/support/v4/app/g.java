// Stands in for the obfuscated build's short names of android.support.v4.app.Fragment (support-fragment 28.0.0).
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Fragment under its short name: each short member that fragments call is a one-line delegate to
 * the real Fragment member.
 */
public class g extends Fragment {
    public final FragmentActivity o() { return getActivity(); }

    public final FragmentManager q() { return getFragmentManager(); }

    public final FragmentManager r() { return getChildFragmentManager(); }

    public final boolean t() { return isRemoving(); }

    public final Bundle i() { return getArguments(); }

    public final Fragment k() { return getTargetFragment(); }

    public final int l() { return getTargetRequestCode(); }

    public final LayoutInflater v() { return getLayoutInflater(); }

    public final String a(int resId) { return getString(resId); }

    public final String a(int resId, Object... formatArgs) { return getString(resId, formatArgs); }

    public final void g(Bundle args) { setArguments(args); }

    public final void a(Intent intent) { startActivity(intent); }

}
