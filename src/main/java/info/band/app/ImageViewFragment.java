/*
 * Shows one image whose URL comes from the imageUrl argument, loaded into the bound ImageView with
 * Picasso, and leaves through q().popBackStack() when the layout is touched. The bindings made in
 * onCreateView are released in onDestroyView.
 */
package info.band.app;

import android.os.Bundle;
import android.support.v4.app.g;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

public class ImageViewFragment extends g {
    public static final String TAG = "ImageViewFragment";

    @BindView(R.id.imageView)
    ImageView imageView;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugWithTag(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.image_view_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Without an activity, q() or arguments, the view is returned with no image requested.
        if (getActivity() == null || q() == null || getArguments() == null) {
            return rootView;
        }

        // A missing imageUrl defaults to "", which the check below treats as empty and answers
        // with q().popBackStack().
        String url = getArguments().getString("imageUrl", "");
        if (TextUtils.isEmpty(url)) {
            q().popBackStack();
        }

        Logger.debugWithTag("imageUrl", url);
        Picasso.with(getActivity())
                .load(url)
                .into(imageView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind must run once for each created view; a second call throws IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Returning false leaves the touch unconsumed; popBackStack is requested for each touch event
     * that reaches this method.
     */
    @OnTouch
    public boolean touchLayout() {
        if (q() == null) {
            return false;
        }

        q().popBackStack();
        return false;
    }
}
