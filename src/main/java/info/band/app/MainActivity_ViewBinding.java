/*
 * Binds MainActivity's layout: the frame container, the drawer and its list, the tab images, texts
 * and underline views, and the unread markers go into the activity's fields. Clicks on five tabs,
 * the header logo, the system message button and the menu button are forwarded to the activity,
 * and drawer list taps go to onDrawerItemClick. All five tabs share the one handler clickTab,
 * which gets the tapped view so it can tell them apart. Each listened-to view is kept in a field
 * so unbind can remove its listener. unbind throws if it is called a second time.
 */
package info.band.app;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Stored as a plain View and cast to AdapterView both when the item listener is set and when it
   * is removed.
   */
  private View viewDrawerListView;

  private View viewTabPoint;

  private View viewTabSearch;

  private View viewTabSearchMap;

  private View viewTabMessage;

  private View viewTabHistory;

  private View viewHeaderLogo;

  private View viewBtnSystemMessage;

  private View viewBtnMenu;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    // One lookup fills the drawerListView field and also takes the item click listener, so the
    // field and the listener refer to the same list.
    view = Utils.findRequiredView(source, R.id.drawerListView, "field 'drawerListView' and method 'onDrawerItemClick'");
    target.drawerListView = Utils.castView(view, R.id.drawerListView, "field 'drawerListView'", ListView.class);
    viewDrawerListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is forwarded. The row view and the row id are dropped.
        target.onDrawerItemClick(position);
      }
    });
    target.tabSearchImage = Utils.findRequiredViewAsType(source, R.id.tabSearchImage, "field 'tabSearchImage'", ImageView.class);
    target.tabSearchText = Utils.findRequiredViewAsType(source, R.id.tabSearchText, "field 'tabSearchText'", TextView.class);
    target.tabSearchMapText = Utils.findRequiredViewAsType(source, R.id.tabSearchMapText, "field 'tabSearchMapText'", TextView.class);
    target.tabMessageText = Utils.findRequiredViewAsType(source, R.id.tabMessageText, "field 'tabMessageText'", TextView.class);
    // The three underline views are bound as plain Views, with no type check, unlike the text and
    // image fields above.
    target.tabSearchLine = Utils.findRequiredView(source, R.id.tabSearchLine, "field 'tabSearchLine'");
    target.tabSearchMapLine = Utils.findRequiredView(source, R.id.tabSearchMapLine, "field 'tabSearchMapLine'");
    target.tabMessageLine = Utils.findRequiredView(source, R.id.tabMessageLine, "field 'tabMessageLine'");
    target.messageUnread = Utils.findRequiredViewAsType(source, R.id.messageUnread, "field 'messageUnread'", ImageView.class);
    target.systemUnread = Utils.findRequiredViewAsType(source, R.id.systemUnread, "field 'systemUnread'", ImageView.class);
    // tabPoint and tabHistory get no field on the activity, only a listener. Like the other tabs,
    // they pass the tapped view to clickTab.
    view = Utils.findRequiredView(source, R.id.tabPoint, "method 'clickTab'");
    viewTabPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTab(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabSearch, "method 'clickTab'");
    viewTabSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTab(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabSearchMap, "method 'clickTab'");
    viewTabSearchMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTab(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabMessage, "method 'clickTab'");
    viewTabMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTab(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabHistory, "method 'clickTab'");
    viewTabHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTab(v);
      }
    });
    // The header logo, system message button and menu button call handlers that take no argument,
    // so the tapped view is not passed on.
    view = Utils.findRequiredView(source, R.id.headerLogo, "method 'clickHeaderLogo'");
    viewHeaderLogo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHeaderLogo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSystemMessage, "method 'clickBtnSystemMessage'");
    viewBtnSystemMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSystemMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMenu, "method 'clickBtnMenu'");
    viewBtnMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnMenu();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second call fails at the check above, before any view is
    // touched.
    this.target = null;

    // The activity's view fields are set to null before the listeners are detached. After unbind,
    // the activity must not use these fields.
    target.container = null;
    target.drawerLayout = null;
    target.drawerListView = null;
    target.tabSearchImage = null;
    target.tabSearchText = null;
    target.tabSearchMapText = null;
    target.tabMessageText = null;
    target.tabSearchLine = null;
    target.tabSearchMapLine = null;
    target.tabMessageLine = null;
    target.messageUnread = null;
    target.systemUnread = null;

    ((AdapterView<?>) viewDrawerListView).setOnItemClickListener(null);
    viewDrawerListView = null;
    viewTabPoint.setOnClickListener(null);
    viewTabPoint = null;
    viewTabSearch.setOnClickListener(null);
    viewTabSearch = null;
    viewTabSearchMap.setOnClickListener(null);
    viewTabSearchMap = null;
    viewTabMessage.setOnClickListener(null);
    viewTabMessage = null;
    viewTabHistory.setOnClickListener(null);
    viewTabHistory = null;
    viewHeaderLogo.setOnClickListener(null);
    viewHeaderLogo = null;
    viewBtnSystemMessage.setOnClickListener(null);
    viewBtnSystemMessage = null;
    viewBtnMenu.setOnClickListener(null);
    viewBtnMenu = null;
  }
}
