/*
 * Drives MainActivity's search screens end to end against the stub server: the thumbnail grid with
 * its paging and favorites strip, the list and map tabs, the search conditions screen, the
 * favorites and visit-log pages, and the error dialogs. Each test seeds members through member(),
 * sets the server's state and stored preferences, then calls launch() to start the activity with a
 * one-time key for the current member. Interaction goes through the views and fragments the
 * activity exposes, and each step waits with idle(), idleUntil() or idleUntilDialog(), because
 * server replies arrive on other threads and reach the screens through the main looper.
 */
package info.band.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;



import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import info.band.app.model.NotificationItem;
import info.band.stub.PointRoutes;
import info.band.stub.SearchRoutes;
import info.band.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search grid, list, map and conditions, favorites and the visit log, from MainActivity. */
public class SearchScreensTest extends ServerTestBase {
    /**
     * Position of the current member and the point every other member's distance is measured from;
     * launch() stores it as the device position.
     */
    private static final double LAT = 35.6812, LNG = 139.7671;
    /**
     * The logged-in member, created fresh by seedMe() before each test and used for the one-time
     * key, favorites, blocks and points.
     */
    private StubServer.Member me;
    private MainActivity activity;

    /** A registered member north of the station by km, born years ago. */
    private StubServer.Member member(String nickname, int sex, double km, int years) {
        // The server exists here because JUnit runs the superclass @Before, startServer(), before
        // this class's own.
        StubServer.Member m = server.addMember();
        m.registCd = 2;
        m.nickname = nickname;
        m.sex = sex;
        // One degree of latitude is about 111.2 km, so moving only the latitude puts the member km
        // due north. For example, 0.25 km adds about 0.00225 degrees, which the list tab shows as
        // 250m.
        m.latitude = LAT + km / 111.2;
        m.longitude = LNG;
        // The extra day keeps the birthday strictly in the past, so the age comes out as exactly
        // years even if the app counts a birthday only after its day.
        m.birthday = java.time.LocalDate.now().minusYears(years).minusDays(1).toString();
        m.selfIntroduction = "Hi, I am " + nickname;
        return m;
    }

    @Before
    public void seedMe() {
        // Sex 0 and age 30 put the current member outside the filters the tests set, such as
        // SEARCH_SEX 2, so that it never shows up in its own results.
        me = member("Me", 0, 0, 30);
    }

    @After
    public void searchIsFreeAgain() {
        // PointRoutes.COSTS is static and outlives a test, so the search cost set by
        // listSearchShortOfPointsOffersPoints must go back to 0 or later searches would be
        // charged.
        PointRoutes.COSTS.put(PointRoutes.SEARCH, 0);
    }

    private void launch(int registCd) {
        // The server's member record and the REGIST_CD preference must agree. With 1 the app sends
        // users/provisionalSearch instead of users/thumbnailSearch.
        me.registCd = registCd;
        Context c = RuntimeEnvironment.getApplication();
        // The key is registered on the server for me.uid, and tests that clear server.keys later
        // make every request with it fail.
        AppUtils.setPref(c, "PREFS", "ONETIME_KEY", server.newKey(me.uid));
        AppUtils.setPref(c, "PREFS", "REGIST_CD", registCd);
        AppUtils.setPref(c, "PREFS", "LATITUDE", String.valueOf(LAT));
        AppUtils.setPref(c, "PREFS", "LONGITUDE", String.valueOf(LNG));
        // setup() runs the activity through create, start and resume, so its fragments and first
        // requests are already under way when this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // My page on top has shown the member's reply, so no error of it can come later.
        idleUntil(() -> at(R.id.rootLayout).getView() != null
                && ((TextView) at(R.id.rootLayout).getView().findViewById(R.id.pointText)).length() > 0);
    }

    private Fragment at(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due in that time,
        // including delayed posts that follow a click or a selection change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private void tapRow(AdapterView<?> list, int position) {
        // performItemClick needs the row's child view, and children are counted from the first
        // visible row. For example, with row 5 at the top, position 6 is child 1. The position is
        // also passed as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** The profile screen opened on top, for this member. */
    private void assertProfileOf(int userId) {
        Fragment f = at(R.id.rootLayout);
        // The fragment is used as the failure message so that a wrong screen names itself.
        assertTrue(String.valueOf(f), f instanceof ProfileFragment);
        // The profile is identified by the userId argument it was opened with.
        assertEquals(userId, f.getArguments().getInt("userId"));
    }

    private String nickname(int userId) {
        // Members are keyed by their uid as a string, while thumbnails carry it as an int.
        return server.members.get(String.valueOf(userId)).nickname;
    }

    private AlertDialog idleUntilDialog() {
        // This waits on whatever alert dialog is the latest, so a dialog still showing from an
        // earlier step satisfies it at once. Callers that expect a new dialog must first wait for
        // the old one to go.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void gridSearchesByTheStoredConditionsAndPosition_pagesOn_showsFavorites_opensProfiles() {
        // PAGE_SIZE + 1 matching members at 0.1 km steps, so the first page holds PAGE_SIZE of
        // them and exactly one is left for the next page, in order of distance.
        for (int i = 0; i <= SearchRoutes.PAGE_SIZE; i++) member("Near" + i, 1, 0.1 * (i + 1), 25);
        // Each of the next four fails exactly one condition: Far is beyond 10 km, Man has the
        // other sex, Quiet has an empty introduction that cannot contain the word, and Liked is
        // 40. Liked still appears, but only in the favorites strip.
        member("Far", 1, 30, 25);
        member("Man", 0, 0.1, 25);
        member("Quiet", 1, 0.1, 25).selfIntroduction = "";
        StubServer.Member liked = member("Liked", 1, 0.05, 40);
        me.extra.put("favorites", liked.uid);
        Context c = RuntimeEnvironment.getApplication();
        AppUtils.setPref(c, "PREFS", "SEARCH_SEX", 2);        // female
        AppUtils.setPref(c, "PREFS", "SEARCH_AGE2_INT", 30);  // up to 30
        AppUtils.setPref(c, "PREFS", "SEARCH_AREA", 3);       // within 10 km
        AppUtils.setPref(c, "PREFS", "SEARCH_WORD", "hi");
        launch(2);
        SearchThumbnailFragment grid = (SearchThumbnailFragment) at(R.id.container);
        // Waits for both loads: the first page of the grid and the one favorite in activity.items.
        idleUntil(() -> activity.thumbnails.size() == SearchRoutes.PAGE_SIZE && activity.items.size() == 1);
        assertEquals(View.VISIBLE, grid.favoriteListLayout.getVisibility());

        // The next-search button appears only once the grid has been scrolled to its last cell.
        grid.thumbnailGrid.setSelection(SearchRoutes.PAGE_SIZE - 1);
        idle();
        assertEquals(View.VISIBLE, grid.btnNextSearch.getVisibility());
        click(grid.btnNextSearch);
        idleUntil(() -> activity.thumbnails.size() == SearchRoutes.PAGE_SIZE + 1);
        // The grid keeps the first page and adds the second after it, so positions follow distance
        // with no repeats.
        for (int i = 0; i <= SearchRoutes.PAGE_SIZE; i++) assertEquals("Near" + i, nickname(activity.thumbnails.get(i).userId));

        tapRow(grid.thumbnailGrid, SearchRoutes.PAGE_SIZE);
        assertProfileOf(activity.thumbnails.get(SearchRoutes.PAGE_SIZE).userId);
        // Pops the profile so that the favorites strip on the grid can take the next tap.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Position 0 of the favorites recycler is Liked, the only favorite.
        grid.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        idle();
        assertProfileOf(Integer.parseInt(liked.uid));
    }

    /** Scrolls the grid to its last cell and tells whether the next-search button shows. */
    private boolean nextSearchOffered(SearchThumbnailFragment grid) {
        // Moving to the top first makes the move to the last cell a real change of position, even
        // when the grid already sat at the end.
        grid.thumbnailGrid.setSelection(0);
        idle();
        grid.thumbnailGrid.setSelection(activity.thumbnails.size() - 1);
        idle();
        return grid.btnNextSearch.getVisibility() == View.VISIBLE;
    }

    /** A grid of this many members nearby, its first page loaded and the next search offered. */
    private SearchThumbnailFragment gridOf(int members) {
        // With exactly PAGE_SIZE members the second page is empty. With PAGE_SIZE + 1 it holds one
        // member.
        for (int i = 0; i < members; i++) member("Near" + i, 1, 0.1 * (i + 1), 25);
        launch(2);
        SearchThumbnailFragment grid = (SearchThumbnailFragment) at(R.id.container);
        idleUntil(() -> activity.thumbnails.size() == SearchRoutes.PAGE_SIZE);
        assertTrue(nextSearchOffered(grid));
        return grid;
    }

    @Test
    public void afterTheLastPageNewSettingsPageOnAgain() {
        SearchThumbnailFragment grid = gridOf(SearchRoutes.PAGE_SIZE);
        click(grid.btnNextSearch);
        // The second request must have been answered and its progress dialog closed before
        // checking the button, or the check could run before the empty page has been handled.
        idleUntil(() -> calls("users/thumbnailSearch") == 2
                && !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // An empty page means the results are exhausted, so the button stays hidden at the end.
        assertFalse(nextSearchOffered(grid));

        click(grid.getView().findViewById(R.id.btnSearchSetting));
        // Running a search from the settings screen starts a new result set, and with it paging.
        click(at(R.id.rootLayout).getView().findViewById(R.id.btnSearch));
        idleUntil(() -> activity.thumbnails.size() == SearchRoutes.PAGE_SIZE);
        assertTrue(nextSearchOffered(grid));
    }

    @Test
    public void aFailedPageOffersTheNextSearchAgain() {
        SearchThumbnailFragment grid = gridOf(SearchRoutes.PAGE_SIZE + 1);
        synchronized (server) {
            // With no known keys the server rejects the next page request, which brings up an
            // error dialog. The lock is held because handler threads read the keys.
            server.keys.clear();
        }
        click(grid.btnNextSearch);
        idleUntilDialog();
        synchronized (server) {
            // The key is read back from the preferences rather than reused, so the server knows
            // whatever key the app currently holds.
            server.keys.put(AppUtils.getPrefString(RuntimeEnvironment.getApplication(), "PREFS", "ONETIME_KEY"), me.uid);
        }
        // After the failure, the button is offered again and the retry loads the one remaining
        // member.
        assertTrue(nextSearchOffered(grid));
        click(grid.btnNextSearch);
        idleUntil(() -> activity.thumbnails.size() == SearchRoutes.PAGE_SIZE + 1);
    }

    @Test
    public void provisionalMemberGetsTheDefaultGrid_andACellOffersTheProfileEditor() {
        member("Near", 1, 0.2, 25);
        launch(1);
        SearchThumbnailFragment grid = (SearchThumbnailFragment) at(R.id.container);
        idleUntil(() -> activity.thumbnails.size() == 1);
        // The provisional member's grid comes from its own endpoint and never from the conditions
        // search.
        assertTrue(called("users/provisionalSearch"));
        assertFalse(called("users/thumbnailSearch"));
        click(grid.getView().findViewById(R.id.btnSearchSetting));
        // The settings button gives a provisional member a dialog instead of the settings screen,
        // and its positive button leads to profile editing.
        idleUntilDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(String.valueOf(at(R.id.rootLayout)), at(R.id.rootLayout) instanceof MyProfileEditFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        tapRow(grid.thumbnailGrid, 0);
        // A grid cell does the same, instead of opening that member's profile.
        idleUntilDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(String.valueOf(at(R.id.rootLayout)), at(R.id.rootLayout) instanceof MyProfileEditFragment);
    }

    @Test
    public void provisionalMemberHidesAMember() {
        StubServer.Member a = member("Ann", 1, 0.2, 25);
        member("Bea", 1, 0.3, 25);
        launch(1);
        SearchThumbnailFragment grid = (SearchThumbnailFragment) at(R.id.container);
        idleUntil(() -> activity.thumbnails.size() == 2);
        tapRow(grid.thumbnailGrid, 0);
        AlertDialog action = idleUntilDialog();
        // Item 1 of the action dialog is the choice that leads to hiding the member.
        shadowOf(action).clickOnItem(1);
        action.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog confirm = idleUntilDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this wait, idleUntilDialog() could return the confirm dialog, still the latest,
        // instead of the dialog that follows it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        idleUntilDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid reloads without Ann, and the server records her in the current member's blocks.
        idleUntil(() -> activity.thumbnails.size() == 1 && nickname(activity.thumbnails.get(0).userId).equals("Bea"));
        assertTrue(me.extra.get("blocks").contains(a.uid));
    }

    /** The list tab, once its rows and the one favorite have loaded. */
    private SearchListFragment listWithFavorite(StubServer.Member liked, int rows) {
        me.extra.put("favorites", liked.uid);
        launch(2);
        // The favorite is loaded by the grid before the switch to the list tab.
        idleUntil(() -> activity.items.size() == 1);
        click(activity.findViewById(R.id.tabSearch));
        // rows counts the search results the list must show, which is every seeded member inside
        // the default conditions.
        idleUntil(() -> activity.searchResults.size() == rows);
        return (SearchListFragment) at(R.id.container);
    }

    @Test
    public void listShowsRowsWithDistance_andTheFavorites_andOpensProfiles() {
        StubServer.Member ann = member("Ann", 1, 0.25, 25), bea = member("Bea", 1, 3.7, 28);
        SearchListFragment list = listWithFavorite(ann, 2);
        assertEquals(View.VISIBLE, list.favoriteListLayout.getVisibility());
        View row = list.searchList.getAdapter().getView(0, null, list.searchList);
        assertEquals("Ann", text(row, R.id.nickname));
        // Distances under 1 km are shown in metres. The 3.7 km row expects "3km", so the whole
        // kilometres are kept and the fraction is dropped.
        assertEquals("250m", text(row, R.id.distance));
        assertEquals("Hi, I am Ann", text(row, R.id.selfIntroduction));
        row = list.searchList.getAdapter().getView(1, null, list.searchList);
        assertEquals("3km", text(row, R.id.distance));
        assertEquals(activity.getString(R.string.textAgeValue, 28), text(row, R.id.age));
        tapRow(list.searchList, 1);
        assertProfileOf(Integer.parseInt(bea.uid));
    }

    /**
     * On the open profile of the one favorite, turns the favorite off, taps Back and at once opens
     * the map tab; the favorites reload answers after that, and empties the favorites.
     */
    private void unfavoriteAndLeaveBeforeTheReloadAnswers() {
        View profile = at(R.id.rootLayout).getView();
        // The profile must first show the favorite as on, or the tap below could come before the
        // profile has loaded its state.
        idleUntil(() -> activity.getString(R.string.textFavoriteOn).equals(text(profile, R.id.tabFavoriteText)));
        click(profile.findViewById(R.id.tabFavorite));
        idleUntil(() -> activity.getString(R.string.textFavorite).equals(text(profile, R.id.tabFavoriteText)));
        // Holding the lock keeps the server from answering while both taps run, so the favorites
        // reload answers only after the search tab is gone.
        synchronized (server) {    // the favorites reply waits until the search tab has left
            click(profile.findViewById(R.id.btnBack));
            click(activity.findViewById(R.id.tabSearchMap));
        }
        // Passing means the late reply still reached activity.items after its screen had left.
        idleUntil(() -> activity.items.isEmpty());
    }

    @Test
    public void favoritesReloadAnsweredAfterLeavingTheListIsKept() {
        SearchListFragment list = listWithFavorite(member("Ann", 1, 0.25, 25), 1);
        tapRow(list.searchList, 0);
        unfavoriteAndLeaveBeforeTheReloadAnswers();
    }

    @Test
    public void gridFavoritesReloadAnsweredAfterLeavingTheGridIsKept() {
        me.extra.put("favorites", member("Ann", 1, 0.25, 25).uid);
        launch(2);
        SearchThumbnailFragment grid = (SearchThumbnailFragment) at(R.id.container);
        idleUntil(() -> activity.items.size() == 1);
        grid.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        idle();
        unfavoriteAndLeaveBeforeTheReloadAnswers();
    }

    @Test
    public void listSearchShortOfPointsOffersPoints() {
        member("Ann", 1, 0.25, 25);
        // Five points against a search cost of 10 leave the member short.
        me.points = 5;
        PointRoutes.COSTS.put(PointRoutes.SEARCH, 10);
        launch(2);
        click(activity.findViewById(R.id.tabSearch));
        SearchListFragment list = (SearchListFragment) at(R.id.container);
        idleUntil(() -> activity.searchResults.size() == 1);
        click(list.getView().findViewById(R.id.btnSearchSetting));
        SearchSettingFragment settings = (SearchSettingFragment) at(R.id.rootLayout);
        // The badge shows once the settings screen has learned the search cost, and the search
        // button is tapped only after that.
        idleUntil(() -> settings.searchBadge.getVisibility() == View.VISIBLE);
        click(settings.getView().findViewById(R.id.btnSearch));
        AlertDialog d = idleUntilDialog();
        assertEquals(activity.getString(R.string.dialogPointErrorMessage), shadowOf(d).getMessage().toString());
    }

    @Test
    public void mapMarksMembersAroundTheCentre_andAMarkerOpensTheProfile() {
        StubServer.Member shown = member("Shown", 1, 0.5, 25), hidden = member("Hidden", 1, 0.6, 25);
        // With openLocation set, Hidden is still a search result, which is why two results are
        // awaited, but it gets no marker.
        hidden.openLocation = 1;
        launch(2);
        click(activity.findViewById(R.id.tabSearchMap));
        SearchMapFragment mapScreen = (SearchMapFragment) at(R.id.container);
        idleUntil(() -> activity.searchResults.size() == 2);
        // A one-element array lets the callback hand out the map, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.mapLayout)).getMapAsync(m -> map[0] = m);
        idle();
        assertFalse(map[0].performMarkerClick(hidden.uid));
        // A click on an existing marker is consumed and opens that member's profile.
        assertTrue(map[0].performMarkerClick(shown.uid));
        idle();
        assertProfileOf(Integer.parseInt(shown.uid));
    }

    @Test
    public void conditionsAreSaved_showTheirRanges_andRunANewSearch() {
        String[] names = {"Young", "Younger", "Old", "Short", "Man", "Distant", "Chubby", "NoPhoto"};
        // Each row is sex, age, height, extra km and prof1 for the member of the same index. Each
        // member but Young and Younger differs from them in one column, so each is excluded by
        // exactly one of the conditions set below.
        int[][] sexAgeHeightKmProf = {{1, 22, 165, 0, 1}, {1, 21, 170, 0, 1}, {1, 45, 165, 0, 1}, {1, 22, 150, 0, 1},
                {0, 22, 165, 0, 1}, {1, 22, 165, 3, 1}, {1, 22, 165, 0, 4}, {1, 22, 165, 0, 1}};
        for (int i = 0; i < names.length; i++) {
            int[] v = sexAgeHeightKmProf[i];
            StubServer.Member m = member(names[i], v[0], v[3] + 0.5, v[1]);
            m.height = v[2];
            m.prof1 = v[4];
            // Only NoPhoto has an empty thumbnail, which the with-photo condition drops.
            m.thumbnail = names[i].equals("NoPhoto") ? "" : "p" + i + ".png";
        }
        launch(2);
        SearchThumbnailFragment grid = (SearchThumbnailFragment) at(R.id.container);
        idleUntil(() -> activity.thumbnails.size() == names.length);
        click(grid.getView().findViewById(R.id.btnSearchSetting));
        SearchSettingFragment settings = (SearchSettingFragment) at(R.id.rootLayout);

        choose(settings, 0, 2);                                // sex: female
        // The age range first gets both bounds and is later rewritten with only an upper bound.
        range(settings, 1, R.id.ageSelect1, R.id.age1, "20", R.id.age2, "30");
        choose(settings, 2, 1);                                // within 1 km
        // "tall" is not a number, so only the lower bound counts. The row then reads as from 160,
        // and HEIGHT2_INT is saved as 0.
        range(settings, 3, R.id.heightSelect1, R.id.height1, "160", R.id.height2, "tall");
        choose(settings, 4, 1);                                // first body type
        choose(settings, 8, 1);                                // with photo
        choose(settings, 9, 1);                                // newest first
        assertEquals(activity.getString(R.string.textSelectAgeBoth, 20, 30), rowValue(settings, 1));
        assertEquals(activity.getString(R.string.textSelectHeightLeft, 160), rowValue(settings, 3));
        // Clearing the lower bound turns the row into an upper-bound-only label and saves AGE1_INT
        // as 0.
        range(settings, 1, R.id.ageSelect1, R.id.age1, "", R.id.age2, "30");
        assertEquals(activity.getString(R.string.textSelectAgeRight, 30), rowValue(settings, 1));

        click(settings.getView().findViewById(R.id.btnSearch));
        Context c = RuntimeEnvironment.getApplication();
        // The values follow keys index by index: sex 2, ages 0 to 30, area 1, heights 160 to 0,
        // then the choices for body type, photo and order.
        int[] saved = {2, 0, 30, 1, 160, 0, 1, 1, 1};
        String[] keys = {"SEX", "AGE1_INT", "AGE2_INT", "AREA", "HEIGHT1_INT", "HEIGHT2_INT", "PARAM1", "ATTACHMENT", "ORDER"};
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], saved[i], AppUtils.getIntPref(c, "PREFS", "SEARCH_" + keys[i]));
        idleUntil(() -> activity.thumbnails.size() == 2);
        // Of the two survivors, Younger was added after Young and comes first under the
        // newest-first order.
        assertEquals("Younger", nickname(activity.thumbnails.get(0).userId));
        assertEquals("Young", nickname(activity.thumbnails.get(1).userId));
    }

    private void choose(SearchSettingFragment settings, int row, int item) {
        tapRow(settings.listView, row);
        AlertDialog d = idleUntilDialog();
        // item is the index of the choice inside the dialog's list, and row is the line of the
        // settings list that opened it.
        shadowOf(d).clickOnItem(item);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void range(SearchSettingFragment settings, int row, int rangeId, int fromId, String from, int toId, String to) {
        tapRow(settings.listView, row);
        AlertDialog d = idleUntilDialog();
        ((android.widget.RadioGroup) d.findViewById(R.id.radioGroup)).check(rangeId);
        ((TextView) d.findViewById(fromId)).setText(from);
        ((TextView) d.findViewById(toId)).setText(to);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String rowValue(SearchSettingFragment settings, int row) {
        // Builds a fresh row view from the adapter, so it reflects the saved value without any
        // scrolling.
        return text(settings.listView.getAdapter().getView(row, null, settings.listView), R.id.menuListValue);
    }

    @Test
    public void favoritesListTheKeptMembers_openProfiles_andTheTabOpensTheVisitLog() {
        StubServer.Member ann = member("Ann", 1, 1, 25), bea = member("Bea", 1, 2, 25);
        // The favorites value is a comma-separated list of uids.
        me.extra.put("favorites", ann.uid + "," + bea.uid);
        launch(2);
        idleUntil(() -> activity.items.size() == 2);
        click(((SearchThumbnailFragment) at(R.id.container)).getView().findViewById(R.id.btnFavorite));
        FavoriteFragment favorites = (FavoriteFragment) at(R.id.rootLayout);
        assertEquals(2, favorites.listView.getAdapter().getCount());
        View row = favorites.listView.getAdapter().getView(0, null, favorites.listView);
        // Row 0 is Bea, the favorite stored last, so the list puts later entries first and row 1
        // is Ann.
        assertEquals("Bea", text(row, R.id.nickname));
        assertEquals("Hi, I am Bea", text(row, R.id.selfIntroduction));
        tapRow(favorites.listView, 1);
        assertProfileOf(Integer.parseInt(ann.uid));
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The tab on the favorites page replaces it with the visit log on top.
        click(favorites.getView().findViewById(R.id.tabVisitLog));
        assertTrue(String.valueOf(at(R.id.rootLayout)), at(R.id.rootLayout) instanceof VisitLogFragment);
    }

    @Test
    public void visitLogListsVisitors_opensProfiles_andTheTabOpensFavorites() {
        StubServer.Member ann = member("Ann", 1, 1, 25);
        // A visit entry pairs a visitor's uid and a time with "=".
        me.extra.put("visits", ann.uid + "=2026/01/02 10:20:30");
        launch(2);
        click(activity.findViewById(R.id.tabHistory));
        VisitLogFragment visits = (VisitLogFragment) at(R.id.rootLayout);
        idleUntil(() -> visits.listView.getAdapter().getCount() == 1);
        View row = visits.listView.getAdapter().getView(0, null, visits.listView);
        assertEquals("Ann", text(row, R.id.nickname));
        // The row shows the time as AppUtils.formatDatetime formats it, not the raw server string.
        assertEquals(AppUtils.formatDatetime("2026/01/02 10:20:30", activity), text(row, R.id.datetime));
        assertEquals(View.VISIBLE, row.findViewById(R.id.datetimeIcon).getVisibility());
        tapRow(visits.listView, 0);
        assertProfileOf(Integer.parseInt(ann.uid));
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(visits.getView().findViewById(R.id.tabFavoriteList));
        assertTrue(String.valueOf(at(R.id.rootLayout)), at(R.id.rootLayout) instanceof FavoriteFragment);
    }

    @Test
    public void visitLogShowsTheServersMessage() {
        member("Ann", 1, 1, 25);
        launch(2);
        idleUntil(() -> activity.thumbnails.size() == 1);
        synchronized (server) {
            // Clearing the keys makes the visit-log request fail, which brings up the dialog the
            // test then reads.
            server.keys.clear();
        }
        click(activity.findViewById(R.id.tabHistory));
        assertEquals("Please start the app again.", shadowOf(idleUntilDialog()).getMessage().toString());
    }

    @Test
    public void listSearchWithoutTheServerShowsTheErrorMessage() {
        member("Ann", 1, 1, 25);
        launch(2);
        idleUntil(() -> activity.thumbnails.size() == 1);
        // With the server stopped the request cannot connect, and the app shows its own error text
        // instead of a server message.
        server.stop();
        click(activity.findViewById(R.id.tabSearch));
        assertEquals(activity.getString(R.string.dialogErrorMessage), shadowOf(idleUntilDialog()).getMessage().toString());
    }

    private static String text(View row, int id) {
        // Reads the text of one TextView inside a row or screen.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
