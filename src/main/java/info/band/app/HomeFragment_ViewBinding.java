/*
 * Wires HomeFragment to its view tree: it assigns the required ListView, routes every item click
 * to clickListItem with the raw adapter-view position, and loads the openLocations string array
 * from resources. unbind detaches the click listener and clears the references; calling it a
 * second time throws IllegalStateException.
 */
package info.band.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    private View listView;

    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
        target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
        listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position counts the header view that HomeFragment adds, so the header is
                // position 0 and menu items start at 1.
                target.clickListItem(position);
            }
        });
        target.openLocations = source.getContext().getResources().getStringArray(R.array.openLocations);
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

        ((AdapterView<?>) listView).setOnItemClickListener(null);
        listView = null;
    }
}
