/*
 * Shows search results as markers on a Google map and runs the search request that fills them.
 * onCreateView embeds a SupportMapFragment. Its onMapReady centres the camera, places the
 * own-position marker, and then either calls search() or redraws the results already held in
 * MainActivity.searchResults. search() reads the filters from the "PREFS" preferences and sends
 * them through ApiService. On success, addSearchResults and addMarkersToMap replace the shared
 * list and the markers. Marker clicks open ProfileFragment for the userId in the marker title. The
 * settings button opens SearchSettingFragment, and a RESULT_OK with request code 0 in
 * onActivityResult stores the returned point and reruns search().
 */
package info.band.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.band.app.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchMapFragment extends android.support.v4.app.g implements OnMapReadyCallback {
    public final static String TAG = "SearchMapFragment";
    private ApiService apiService;
    private Context context;
    private GoogleMap map;
    /**
     * Created in onMapReady and read by addMarkersToMap: a result with sex 0 gets this icon, and
     * any other sex value gets femaleMarkerIcon.
     */
    private BitmapDescriptor maleMarkerIcon;
    private BitmapDescriptor femaleMarkerIcon;
    /**
     * Camera target saved when a result marker is clicked; onMapReady centres on it in preference
     * to the stored LATITUDE/LONGITUDE preferences.
     */
    private LatLng lastLatLng;
    /**
     * Holds only result markers; the own-position marker is never added, so clearMarkers leaves it
     * on the map.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Starts at 16 and is overwritten with the current camera zoom on each result-marker click;
     * onMapReady applies it when building the camera position.
     */
    private float zoomLevel = 16f;
    /**
     * Point value sent with the next search. It is set from the settings result and reset to 0 only
     * after a successful search.
     */
    private int searchPoint = 0;
    private Unbinder unbinder;

    /**
     * Container whose content is replaced by the SupportMapFragment in onCreateView.
     */
    @BindView(R.id.mapLayout) FrameLayout mapLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_map_fragment, container, false);
        // Binding happens before the o() check so that onDestroyView always has an unbinder, even
        // when the early return leaves the other fields unset.
        unbinder = ButterKnife.bind(this, view);
        if (o() == null) {
            return view;
        }
        // Skipped when o() is null, which leaves apiService and context null for later calls.
        apiService = ((AppController) o().getApplication()).getAppService();
        context = o().getApplicationContext();
        ((MainActivity) o()).updateTabs(2);
        // map stays null until onMapReady stores it, so a new map fragment is created only while
        // no map is held.
        if (map == null) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // Registers this fragment; onMapReady runs later, once the map is available.
            mapFragment.getMapAsync(this);
            // This transaction goes through r(), while the profile and settings screens are added
            // through q().
            FragmentTransaction transaction = r().beginTransaction();
            transaction.replace(R.id.mapLayout, mapFragment);
            transaction.commit();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugWithTag(TAG, "onActivityResult");
        // Results are ignored when t() is true or o() or q() is null; request code 0 is the one
        // set by clickBtnSearchSetting.
        if (!t() && o() != null && q() != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 0) {
                    // A missing extra gives 0, which search() sends as 0.
                    searchPoint = data.getIntExtra("SEARCH_POINT", 0);
                    search();
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (o() == null) {
            return;
        }
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        LatLng latLng;
        // A saved camera target wins over the stored location; the own marker is placed at the
        // same point either way.
        if (lastLatLng != null) {
            latLng = lastLatLng;
        } else {
            String strLatitude = AppUtils.getPrefString(context, "PREFS", "LATITUDE");
            String strLongitude = AppUtils.getPrefString(context, "PREFS", "LONGITUDE");
            latLng = new LatLng(Double.valueOf(strLatitude), Double.valueOf(strLongitude));
        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoomLevel)
                .build();
        // Moves the camera at once, without animation, before any marker is added.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // The own position marker carries "0" so that clicks on it are ignored
        MarkerOptions myLocationMarker = new MarkerOptions();
        myLocationMarker.position(latLng);
        myLocationMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.menu_icon_location_s));
        myLocationMarker.title("0");
        // This marker is kept out of the markers list, so it survives clearMarkers.
        map.addMarker(myLocationMarker);

        maleMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.gps_male);
        femaleMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.gps_female);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (q() == null) {
                    // Returning true consumes the click, so the map's default marker handling,
                    // such as showing the title, never runs.
                    return true;
                }
                // The title is parsed back to an int. The own marker's "0" skips the profile, and
                // result markers carry a userId.
                if (Integer.valueOf(marker.getTitle()) != 0) {
                    // Camera target and zoom are saved before leaving so that a later onMapReady
                    // restores the same view.
                    lastLatLng = map.getCameraPosition().target;
                    zoomLevel = map.getCameraPosition().zoom;

                    FragmentTransaction transaction = q().beginTransaction();
                    ProfileFragment newFragment = new ProfileFragment();
                    // Request code 1 marks results coming back from the profile; onActivityResult
                    // acts only on code 0.
                    newFragment.setTargetFragment(SearchMapFragment.this, 1);
                    Bundle args = new Bundle();
                    args.putInt("userId", Integer.valueOf(marker.getTitle()));
                    newFragment.setArguments(args);
                    // The profile is added on top of rootLayout rather than replacing it, and the
                    // back-stack entry lets back remove it.
                    transaction.add(R.id.rootLayout, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                return true;
            }
        });

        // An empty shared list triggers a fresh search; otherwise the results kept by MainActivity
        // are redrawn without a request.
        if (((MainActivity) o()).searchResults.size() == 0) {
            search();
        } else {
            addMarkersToMap();
        }
    }

    @OnClick(R.id.btnSearchSetting)
    public void clickBtnSearchSetting() {
        if (o() != null && q() != null) {
            Fragment newFragment = new SearchSettingFragment();
            // Request code 0 is the code onActivityResult checks before rerunning the search.
            newFragment.setTargetFragment(this, 0);

            q().beginTransaction().add(R.id.rootLayout, newFragment).addToBackStack(null).commit();
        }
    }

    private void search() {
        ((MainActivity) o()).showLoading();
        int point = 0;
        // Zero or negative values are both sent as 0.
        if (searchPoint > 0) {
            point = searchPoint;
        }

        int searchSex = AppUtils.getPrefInt(context, "PREFS", "SEARCH_SEX");
        int searchAge1 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AGE1_INT");
        int searchAge2 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AGE2_INT");
        int searchArea = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AREA");
        int searchHeight1 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_HEIGHT1_INT");
        int searchHeight2 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_HEIGHT2_INT");
        int searchParam1 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM1");
        int searchParam2 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM2");
        int searchParam3 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM3");
        int searchParam4 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM4");
        int searchParam5 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM5");
        int searchAttachment = AppUtils.getPrefInt(context, "PREFS", "SEARCH_ATTACHMENT");
        String searchWord = AppUtils.getPrefString(context, "PREFS", "SEARCH_WORD");
        String oneTimeKey = AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY");
        int searchOrder = AppUtils.getPrefInt(context, "PREFS", "SEARCH_ORDER");

        // A stored value of 0 means "not set"; list selections are sent zero-based
        String sex = null;
        if (searchSex > 0) {
            sex = String.valueOf(searchSex - 1);
        }
        // Ages and heights are sent unshifted: a stored 25 goes out as "25", while a stored sex of
        // 2 above goes out as "1".
        String age1 = null;
        if (searchAge1 > 0) {
            age1 = String.valueOf(searchAge1);
        }
        String age2 = null;
        if (searchAge2 > 0) {
            age2 = String.valueOf(searchAge2);
        }
        String area = null;
        if (searchArea > 0) {
            area = String.valueOf(searchArea - 1);
        }
        String height1 = null;
        if (searchHeight1 > 0) {
            height1 = String.valueOf(searchHeight1);
        }
        String height2 = null;
        if (searchHeight2 > 0) {
            height2 = String.valueOf(searchHeight2);
        }
        String param1 = null;
        if (searchParam1 > 0) {
            param1 = String.valueOf(searchParam1 - 1);
        }
        String param2 = null;
        if (searchParam2 > 0) {
            param2 = String.valueOf(searchParam2 - 1);
        }
        String param3 = null;
        if (searchParam3 > 0) {
            param3 = String.valueOf(searchParam3 - 1);
        }
        String param4 = null;
        if (searchParam4 > 0) {
            param4 = String.valueOf(searchParam4 - 1);
        }
        String param5 = null;
        if (searchParam5 > 0) {
            param5 = String.valueOf(searchParam5 - 1);
        }
        String attachment = null;
        if (searchAttachment > 0) {
            attachment = String.valueOf(searchAttachment - 1);
        }
        // An empty word is sent as null, like the other unset filters.
        if (searchWord.length() <= 0) {
            searchWord = null;
        }

        String latitude = AppUtils.getPrefString(context, "PREFS", "LATITUDE");
        String longitude = AppUtils.getPrefString(context, "PREFS", "LONGITUDE");

        // Arguments follow the API's positional order, and the last two are always null here.
        apiService.search(oneTimeKey, point, searchOrder, sex, age1, age2, area, height1,
                height2, param1, param2, param3, param4, param5, attachment, searchWord, latitude, longitude, null, null
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply can arrive after the view is gone; when t() is true or o() is null, it
                // is dropped without touching the UI.
                if (t() || o() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Each row is a list of fields, and the first row doubles as the status row:
                    // field 0 "FAILED" with field 2 "GERROR" shows the point error dialog, while
                    // any other "FAILED" shows field 1 as the message.
                    ArrayList<ArrayList<String>> responses = AppUtils.parseRows(response.body());
                    if (responses.size() > 0 && responses.get(0).get(0).equals("FAILED") && responses.get(0).get(2).equals("GERROR")) {
                        ((MainActivity) o()).hideLoading();
                        ((MainActivity) o()).showPointErrorDialog(false);
                    } else if (responses.size() > 0 && responses.get(0).get(0).equals("FAILED")) {
                        ((MainActivity) o()).hideLoading();
                        AppUtils.showMessageDialog(o(), R.string.dialogError, responses.get(0).get(1), R.string.dialogOk);
                    } else {
                        // Reset only here, so a failed search keeps the chosen point for the next
                        // search().
                        searchPoint = 0;

                        ((MainActivity) o()).searchResults.clear();
                        // Old result markers are removed before new ones are drawn, since
                        // addMarkersToMap only adds.
                        clearMarkers();
                        addSearchResults(responses);

                        ((MainActivity) o()).hideLoading();
                    }
                } else {
                    ((MainActivity) o()).hideLoading();
                    AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.debugWithTag("onFailure", " Throwable " + throwable.toString());
                if (t() || o() == null) {
                    return;
                }
                ((MainActivity) o()).hideLoading();
                AppUtils.showDialog(o(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Turns every row into a SearchItem appended to MainActivity.searchResults, then draws them.
     */
    private void addSearchResults(ArrayList<ArrayList<String>> responses) {
        if (o() == null) {
            return;
        }
        for (ArrayList<String> response : responses) {
            SearchItem searchItem = new SearchItem();
            // Fields are read by position: 0 userId, 1 nickname, 2 sex, 3 age, 4
            // self-introduction, 5 thumbnail URL, 6 latitude, 7 longitude, 8 distance, 9 map flag,
            // so each row needs at least ten fields.
            searchItem.userId = Integer.valueOf(response.get(0));
            searchItem.nickname = response.get(1).trim();
            searchItem.sex = Integer.valueOf(response.get(2));
            searchItem.age = response.get(3);
            searchItem.selfIntroduction = response.get(4).trim();
            searchItem.thumbnailUrl = response.get(5);
            searchItem.latitude = Double.valueOf(response.get(6));
            searchItem.longitude = Double.valueOf(response.get(7));
            searchItem.distance = Double.valueOf(response.get(8));
            // Only the exact text "1" sets showOnMap; any other value leaves the field unchanged.
            if (response.get(9).equals("1")) {
                searchItem.showOnMap = true;
            }

            ((MainActivity) o()).searchResults.add(searchItem);
        }

        addMarkersToMap();
    }

    /**
     * Adds a marker for each shared result with showOnMap set, without removing existing ones, so
     * callers clear first when they replace results.
     */
    private void addMarkersToMap() {
        if (o() == null) {
            return;
        }
        for (SearchItem searchItem : ((MainActivity) o()).searchResults) {
            if (searchItem.showOnMap) {
                LatLng latLng = new LatLng(searchItem.latitude, searchItem.longitude);
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                if (searchItem.sex == 0) {
                    options.icon(maleMarkerIcon);
                } else {
                    options.icon(femaleMarkerIcon);
                }
                // The title is the userId as text, which the click listener parses back.
                options.title(String.valueOf(searchItem.userId));
                Marker marker = map.addMarker(options);
                // Kept so clearMarkers can remove it later.
                markers.add(marker);
            }
        }
    }

    /**
     * Removes every tracked result marker from the map, then empties the list so the same markers
     * are not removed twice.
     */
    private void clearMarkers() {
        int markersSize = markers.size();
        for (int i = 0; i < markersSize; i++) {
            markers.get(i).remove();
        }
        markers.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding; calling it a second time throws IllegalStateException.
        unbinder.unbind();
    }
}
