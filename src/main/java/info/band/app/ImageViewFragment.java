package info.band.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.b.a.t;

public class ImageViewFragment extends Fragment {
    public static final String TAG = "ImageViewFragment";

    @BindView
    ImageView imageView;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugWithTag(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.image_view_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Without an activity, q() or arguments, the view is returned without loading any image.
        if (getActivity() == null || q() == null || getArguments() == null) {
            return rootView;
        }

        // A missing imageUrl defaults to "", which the check below treats as empty and answers
        // with q().b().
        String url = getArguments().getString("imageUrl", "");
        if (TextUtils.isEmpty(url)) {
            q().b();
        }

        Logger.debugWithTag("imageUrl", url);
        t.a(getActivity())
                .a(url)
                .a(imageView);

        return rootView;
    }

    @Override
    public void g() {
        super.g();
        unbinder.unbind();
    }

    @OnTouch
    public boolean touchLayout() {
        if (q() == null) {
            return false;
        }

        q().b();
        return false;
    }
}
