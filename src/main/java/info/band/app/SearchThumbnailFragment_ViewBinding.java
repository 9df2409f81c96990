/*
 * Binds SearchThumbnailFragment to its layout. The constructor stores five view fields, forwards
 * grid item clicks to clickThumbnail with only the position, and wires btnNextSearch,
 * btnSearchSetting and btnFavorite to their click methods. unbind() nulls the same five fields and
 * detaches all four listeners, and it may be called only once.
 */
package info.band.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchThumbnailFragment_ViewBinding implements Unbinder {
    private SearchThumbnailFragment target;

    /**
     * These references exist so unbind() can clear listeners; btnSearchSetting and btnFavorite
     * have no fragment field of their own.
     */
    private View viewThumbnailGrid;
    private View viewBtnNextSearch;
    private View viewBtnSearchSetting;
    private View viewBtnFavorite;

    public SearchThumbnailFragment_ViewBinding(final SearchThumbnailFragment target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field from the description text, when the id is
        // missing or the view has the wrong type.
        target.captionFavorite = Utils.findRequiredViewAsType(source, R.id.captionFavorite, "field 'captionFavorite'", TextView.class);
        target.favoriteListLayout = Utils.findRequiredViewAsType(source, R.id.favoriteListLayout, "field 'favoriteListLayout'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The grid is found once as a View, then type-checked as a GridView for the field, while
        // the same view receives the item listener.
        View thumbnailGrid = Utils.findRequiredView(source, R.id.thumbnailGrid, "field 'thumbnailGrid' and method 'clickThumbnail'");
        target.thumbnailGrid = Utils.castView(thumbnailGrid, R.id.thumbnailGrid, "field 'thumbnailGrid'", GridView.class);
        viewThumbnailGrid = thumbnailGrid;
        ((AdapterView) thumbnailGrid).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the position is passed; the parent, row view and id are dropped.
                target.clickThumbnail(position);
            }
        });
        // btnNextSearch is both stored as a TextView field and given a click handler.
        View btnNextSearch = Utils.findRequiredView(source, R.id.btnNextSearch, "field 'btnNextSearch' and method 'clickBtnNextSearch'");
        target.btnNextSearch = Utils.castView(btnNextSearch, R.id.btnNextSearch, "field 'btnNextSearch'", TextView.class);
        viewBtnNextSearch = btnNextSearch;
        btnNextSearch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBtnNextSearch();
            }
        });
        // Bound only for its click; the fragment gets no reference to this button.
        View btnSearchSetting = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickBtnSearchSetting'");
        viewBtnSearchSetting = btnSearchSetting;
        btnSearchSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBtnSearchSetting();
            }
        });
        // Also bound only for its click, forwarding to clickBtnFavorite.
        View btnFavorite = Utils.findRequiredView(source, R.id.btnFavorite, "method 'clickBtnFavorite'");
        viewBtnFavorite = btnFavorite;
        btnFavorite.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBtnFavorite();
            }
        });
    }

    @Override
    public void unbind() {
        SearchThumbnailFragment target = this.target;
        // A null target means the bindings were already cleared, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.captionFavorite = null;
            target.favoriteListLayout = null;
            target.recyclerView = null;
            target.thumbnailGrid = null;
            target.btnNextSearch = null;
            ((AdapterView) viewThumbnailGrid).setOnItemClickListener(null);
            viewThumbnailGrid = null;
            viewBtnNextSearch.setOnClickListener(null);
            viewBtnNextSearch = null;
            viewBtnSearchSetting.setOnClickListener(null);
            viewBtnSearchSetting = null;
            viewBtnFavorite.setOnClickListener(null);
            viewBtnFavorite = null;
        }
    }
}
