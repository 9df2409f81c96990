/*
 * Shows a Google map centred on coordinates passed in as arguments and lets the user pan it to
 * choose a point. onCreateView reads latitude and longitude strings from the arguments. If either
 * is absent or empty, it calls q().popBackStack(). Otherwise it places a SupportMapFragment into
 * the map container and requests the map asynchronously. When the map arrives, onMapReady stores
 * it and centres the camera on those coordinates. Pressing OK reads the camera centre, pops the
 * back stack and passes the coordinates to k().onActivityResult.
 */
package info.band.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * 住所選択画面
 */
public class RegistMapFragment extends android.support.v4.app.g implements OnMapReadyCallback {

    /** タグ名 */
    public static final String TAG = "RegistMapFragment";

    /** 座標 */
    private LatLng location;

    /** Googlemap */
    private GoogleMap googleMap;

    /** Unbinder */
    private Unbinder unbinder;

    /** map */
    @BindView(R.id.map)
    FrameLayout map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // レイアウトを生成
        View view = inflater.inflate(R.layout.regist_map_fragment, container, false);

        // Unbinder
        unbinder = ButterKnife.bind(this, view);

        // 引数の取得
        Bundle args = getArguments();

        // 引数がなければ閉じる
        if (args == null) {
            // 閉じる
            if (q() != null) {
                q().popBackStack();
            }
            // The view is still returned on this path, but no map fragment is created, so
            // onMapReady is never registered and never runs.
            return view;
        }

        // A missing key yields the empty-string default, so the emptiness check below treats
        // absent and empty values alike.
        String strLat = args.getString("latitude", "");
        String strLng = args.getString("longitude", "");

        // 呼び出し元から緯度、経度がなければ閉じる
        if (TextUtils.isEmpty(strLat) || TextUtils.isEmpty(strLng)) {
            // 閉じる
            if (q() != null) {
                q().popBackStack();
            }
            return view;
        }

        // Fragment生成
        SupportMapFragment frag = SupportMapFragment.newInstance();
        // OnMapReadyCallbackのセット
        frag.getMapAsync(this);
        // バックスタック無しでマップを配置
        FragmentTransaction transaction = r()
                .beginTransaction();
        // replace discards anything already inside the R.id.map container before adding the map
        // fragment.
        transaction.replace(R.id.map, frag);
        transaction.commit();

        // Both strings must parse as numbers: for example "12.5" becomes 12.5, while a non-numeric
        // value makes Double.valueOf throw NumberFormatException.
        Double latitude = Double.valueOf(strLat);
        Double longitude = Double.valueOf(strLng);

        // 位置を取得（引数から）
        location = new LatLng(latitude, longitude);

        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // 保存
        googleMap = map;

        // UIセッティング
        UiSettings settings = googleMap.getUiSettings();
        // The toolbar is hidden and zoom buttons are shown, and the user picks a point by panning,
        // because OK reads the camera centre.
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(true);

        // マップタイプを変更します 通常
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // マップの中央を位置に変更します
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(this.location)
                .zoom(13)
                .build();
        // moveCamera jumps straight to the position without animation.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the bindings made in onCreateView; every path there binds before returning, so
        // unbinder is set whenever this view exists.
        unbinder.unbind();
    }

    @OnClick(R.id.btnClose)
    public void clickBtnClose() {
        // 閉じる
        if (q() != null) {
            q().popBackStack();
        }
    }

    @OnClick(R.id.btnOk)
    public void clickBtnOk() {
        // Both are used below. If either is null, or the map is not ready yet, nothing happens.
        if (q() == null || k() == null || googleMap == null)
            return;

        // 座標を取得
        LatLng location = googleMap.getCameraPosition()
                .target;

        // 閉じる
        q().popBackStack();

        Bundle bundle = new Bundle();
        // データをセット
        bundle.putString("latitude", String.valueOf(location.latitude));
        bundle.putString("longitude", String.valueOf(location.longitude));

        // The coordinates go back as decimal strings under the same latitude and longitude keys
        // that onCreateView reads, with l() and RESULT_OK as the first two arguments.
        k().onActivityResult(l(), Activity.RESULT_OK, new Intent().putExtras(bundle));
    }
}
