/*
 * Shows one article's title and content in two TextViews bound by ButterKnife. Both strings are
 * read from i() under the "title" and "content" keys, which ArticleFragment stores in the Bundle
 * it passes to g().
 */
package info.band.app;

import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

public class ArticleDetailFragment extends g {
    public static final String TAG = "ArticleDetailFragment";

    private Unbinder unbinder;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.content)
    TextView content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_detail_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);

        // When o() is null, the inflated view is returned with no text set and no dialog shown.
        if(o() == null) {
            return view;
        }

        // Both strings must be present. If i() is null or either key is missing, an error dialog
        // is shown and the views keep their layout defaults.
        if(i() != null && i().getString("title") != null && i().getString("content") != null) {
            title.setText(i().getString("title"));
            content.setText(i().getString("content"));
        } else {
            AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is only set in onCreateView(), so this relies on onCreateView() having run first.
        unbinder.unbind();
    }
}
