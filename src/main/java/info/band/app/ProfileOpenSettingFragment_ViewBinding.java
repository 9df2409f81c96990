/*
 * Binds the fragment to its inflated view. It assigns the three view fields and routes taps on
 * openCdText and btnRegist to clickOpenCdText and clickBtnRegist through debouncing listeners. It
 * sends list item clicks to clickListItem with the row position and loads the two string arrays
 * from resources. unbind nulls the view fields and detaches all three listeners, and throws
 * IllegalStateException if called twice.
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

public class ProfileOpenSettingFragment_ViewBinding implements Unbinder {
  private ProfileOpenSettingFragment target;

  /**
   * The clicked views are kept so unbind can remove each listener after target has been cleared.
   */
  private View viewOpenCdText;

  private View viewListView;

  private View viewBtnRegist;

  public ProfileOpenSettingFragment_ViewBinding(final ProfileOpenSettingFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.openCdText, "field 'openCdText' and method 'clickOpenCdText'");
    target.openCdText = Utils.castView(view, R.id.openCdText, "field 'openCdText'", TextView.class);
    viewOpenCdText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOpenCdText();
      }
    });
    target.customHeadline = Utils.findRequiredViewAsType(source, R.id.customHeadline, "field 'customHeadline'", TextView.class);
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed on; clickListItem uses it as the index into itemValues and
        // OPEN_SETTING_FIELDS.
        target.clickListItem(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegist, "method 'clickBtnRegist'");
    viewBtnRegist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnRegist();
      }
    });
    // The arrays come from the view's context resources, and unbind does not clear them.
    Resources res = source.getContext().getResources();
    target.profileOpenCds = res.getStringArray(R.array.profileOpenCds);
    target.profileCustomOpenCds = res.getStringArray(R.array.profileCustomOpenCds);
  }

  @Override
  public void unbind() {
    ProfileOpenSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openCdText = null;
    target.customHeadline = null;
    target.listView = null;

    viewOpenCdText.setOnClickListener(null);
    viewOpenCdText = null;
    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    viewListView = null;
    viewBtnRegist.setOnClickListener(null);
    viewBtnRegist = null;
  }
}
