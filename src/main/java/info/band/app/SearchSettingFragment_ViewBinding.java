/*
 * Binds SearchSettingFragment to its layout and loads its option lists. The constructor finds each
 * required view, casts listView, and routes item clicks with position and row view to
 * clickListItem. Clicks on btnSearch and btnBack go to clickBtnSearch and clickBtnBack, and eight
 * string arrays are filled from resources. unbind() nulls the view fields and detaches every
 * listener, using the saved View references only for that purpose.
 */
package info.band.app;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchSettingFragment_ViewBinding implements Unbinder {
    private SearchSettingFragment target;

    /**
     * Views kept only so unbind() can remove the listeners set on them.
     */
    private View viewListView;
    private View viewBtnSearch;
    private View viewBtnBack;

    public SearchSettingFragment_ViewBinding(final SearchSettingFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the item-click handler; the description text names
        // both for the error thrown when the id is missing.
        view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
        // castView checks that the found view really is a ListView before storing it.
        target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
        viewListView = view;
        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Forwards both the tapped position and the row view, so clickListItem can work
                // with the view itself.
                target.clickListItem(position, itemView);
            }
        });
        target.searchBadge = Utils.findRequiredViewAsType(source, R.id.searchBadge, "field 'searchBadge'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnSearch, "method 'clickBtnSearch'");
        viewBtnSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickBtnSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickBtnBack();
            }
        });

        // Arrays are read through the source view's context; unbind() leaves these fields in
        // place, since they hold no views.
        Resources res = source.getContext().getResources();
        target.searchOrderArray = res.getStringArray(R.array.searchOrder);
        target.searchSexArray = res.getStringArray(R.array.searchSex);
        target.searchAreaArray = res.getStringArray(R.array.searchArea);
        target.searchParam1Array = res.getStringArray(R.array.searchProfileParams1);
        target.searchParam2Array = res.getStringArray(R.array.searchProfileParams2);
        target.searchParam3Array = res.getStringArray(R.array.searchProfileParams3);
        target.searchParam4Array = res.getStringArray(R.array.searchProfileParams4);
        target.searchAttachmentArray = res.getStringArray(R.array.searchAttachment);
    }

    @Override
    public void unbind() {
        SearchSettingFragment target = this.target;
        // A null target means the bindings were already cleared, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.listView = null;
            target.searchBadge = null;
            ((AdapterView) viewListView).setOnItemClickListener(null);
            viewListView = null;
            viewBtnSearch.setOnClickListener(null);
            viewBtnSearch = null;
            viewBtnBack.setOnClickListener(null);
            viewBtnBack = null;
        }
    }
}
