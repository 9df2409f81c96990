/*
 * Lets the user pick an overall profile display choice and, when that choice is index 1, a
 * separate choice for each field in ServerConfig.OPEN_SETTING_FIELDS, then sends them to the
 * server. onCreateView reads the stored choices from the PREFS preferences into openCdIndex and
 * itemValues. ListAdapter then renders one row per field from itemValues. Tapping the top text or
 * a row opens a single-choice dialog that edits pendingIndex and commits it only on OK.
 * clickBtnRegist posts every value through apiService, and on a SUCCESS reply saveOpenSettings
 * writes them back to preferences.
 */
package info.band.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 프로필 체크정보 표시 설정
public class ProfileOpenSettingFragment extends android.support.v4.app.Fragment {
    public final static String TAG = "ProfileOpenSettingFragment";
    /**
     * Fragment for choosing how profile details are shown: one overall choice plus, for choice 1,
     * a per-field choice for each entry in OPEN_SETTING_FIELDS.
     */
    private ApiService apiService;
    /**
     * Holds the bindings made in onCreateView so onDestroyView can release the view fields.
     */
    private Unbinder unbinder;
    /**
     * Application context set in onCreateView. It serves the preference reads and writes and the
     * ONETIME_KEY lookup for the request, so those calls need onCreateView to have run with an
     * activity attached.
     */
    private Context context;
    /**
     * Index into profileOpenCds for the overall choice. Index 1 shows the per-field list and is
     * the only value that makes saveOpenSettings write per-field keys. It is loaded from
     * PROFILE_OPEN and changed only by the OK button of the top dialog.
     */
    private int openCdIndex;

    @BindView(R.id.openCdText)
    TextView openCdText;

    @BindArray(R.array.profileOpenCds)
    String[] profileOpenCds;

    @BindArray(R.array.profileCustomOpenCds)
    String[] profileCustomOpenCds;

    @BindView(R.id.customHeadline)
    TextView customHeadline;

    @BindView(R.id.listView)
    ListView listView;
    /**
     * Created in onCreateView after itemValues is filled, and refreshed after each per-field edit.
     */
    private ListAdapter adapter;

    /**
     * Scratch selection shared by both dialogs. It is set to the current value when a dialog opens
     * and updated on each radio tap. It is copied into openCdIndex or itemValues only on OK, so
     * Cancel leaves the real values as they were.
     */
    private int pendingIndex = 0;
    /**
     * One entry per OPEN_SETTING_FIELDS entry, in the same order, so list row i edits
     * itemValues[i]. Each value is an index into profileCustomOpenCds.
     */
    private int[] itemValues = new int[ServerConfig.OPEN_SETTING_FIELDS.length];
    /**
     * Row being edited by the per-field dialog; its OK handler reads this to know which itemValues
     * slot to write.
     */
    private int selectedItem = 0;

    /**
     * Always writes openCdIndex to PROFILE_OPEN. Only when it is 1 does it also write each field's
     * itemValues entry under that field's OPEN_ key; with any other choice the per-field keys keep
     * their earlier values. Names not in the switch are skipped. It is called only after the
     * server answers SUCCESS.
     */
    private void saveOpenSettings() {
        AppUtils.saveIntPreference(context, "PREFS", "PROFILE_OPEN", openCdIndex);

        if (openCdIndex == 1) {
            for (int i = 0; i < ServerConfig.OPEN_SETTING_FIELDS.length; i++) {
                switch (ServerConfig.OPEN_SETTING_FIELDS[i]) {
                    case "nickName":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_NICK_NAME", itemValues[i]);
                        break;

                    case "area":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_AREA", itemValues[i]);
                        break;

                    case "age":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_AGE", itemValues[i]);
                        break;

                    case "height":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_HEIGHT", itemValues[i]);
                        break;

                    case "param1":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_PARAM1", itemValues[i]);
                        break;

                    case "param2":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_PARAM2", itemValues[i]);
                        break;

                    case "param3":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_PARAM3", itemValues[i]);
                        break;

                    case "param4":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_PARAM4", itemValues[i]);
                        break;

                    case "param5":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_PARAM5", itemValues[i]);
                        break;

                    case "image":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_IMAGE", itemValues[i]);
                        break;

                    case "movie":
                        AppUtils.saveIntPreference(context, "PREFS", "OPEN_MOVIE", itemValues[i]);
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_open_setting_fragment, container, false);
        // Binding happens before the activity check, so unbinder is set even on the early return
        // and onDestroyView can still unbind.
        unbinder = ButterKnife.bind(this, view);

        // Without an activity there is no application or context to read, so the view is returned
        // unfilled and apiService, context and adapter stay unset.
        if (getActivity() == null) return view;

        apiService = ((AppController) getActivity().getApplication()).getAppService();

        context = getActivity().getApplicationContext();

        // The stored value indexes profileOpenCds directly, so it must lie within that array. For
        // example, a stored 1 shows profileOpenCds[1] and reveals the per-field list below.
        openCdIndex = AppUtils.loadIntPreference(context, "PREFS", "PROFILE_OPEN");
        openCdText.setText(profileOpenCds[openCdIndex]);

        // Loading in OPEN_SETTING_FIELDS order keeps itemValues[i] aligned with list row i. A
        // name not in the switch keeps its default 0.
        for (int i = 0; i < ServerConfig.OPEN_SETTING_FIELDS.length; i++) {
            switch (ServerConfig.OPEN_SETTING_FIELDS[i]) {
                case "nickName":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_NICK_NAME");
                    break;

                case "area":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_AREA");
                    break;

                case "age":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_AGE");
                    break;

                case "height":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_HEIGHT");
                    break;

                case "param1":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_PARAM1");
                    break;

                case "param2":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_PARAM2");
                    break;

                case "param3":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_PARAM3");
                    break;

                case "param4":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_PARAM4");
                    break;

                case "param5":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_PARAM5");
                    break;

                case "image":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_IMAGE");
                    break;

                case "movie":
                    itemValues[i] = AppUtils.loadIntPreference(context, "PREFS", "OPEN_MOVIE");
                    break;
            }
        }

        // getView reads itemValues on every call, so the adapter is attached only after the loop
        // above has filled them.
        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        // Only choice 1 changes visibility here; for any other choice the headline and list keep
        // whatever visibility the layout gives them.
        if (openCdIndex == 1) {
            customHeadline.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Turns each field's value into a decimal string, e.g. itemValues[i] = 2 for "age" sends age
     * "2". Fields missing from OPEN_SETTING_FIELDS stay null in the request.
     */
    @OnClick(R.id.btnRegist)
    public void clickBtnRegist() {
        String nickName = null;
        String area = null;
        String age = null;
        String height = null;
        String param1 = null;
        String param2 = null;
        String param3 = null;
        String param4 = null;
        String param5 = null;
        String image = null;
        String movie = null;

        // Values are read by position, so a name listed twice in OPEN_SETTING_FIELDS ends up with
        // the later entry's value.
        for (int i = 0; i < ServerConfig.OPEN_SETTING_FIELDS.length; i++) {
            switch (ServerConfig.OPEN_SETTING_FIELDS[i]) {
                case "nickName":
                    nickName = String.valueOf(itemValues[i]);
                    break;

                case "area":
                    area = String.valueOf(itemValues[i]);
                    break;

                case "age":
                    age = String.valueOf(itemValues[i]);
                    break;

                case "height":
                    height = String.valueOf(itemValues[i]);
                    break;

                case "param1":
                    param1 = String.valueOf(itemValues[i]);
                    break;

                case "param2":
                    param2 = String.valueOf(itemValues[i]);
                    break;

                case "param3":
                    param3 = String.valueOf(itemValues[i]);
                    break;

                case "param4":
                    param4 = String.valueOf(itemValues[i]);
                    break;

                case "param5":
                    param5 = String.valueOf(itemValues[i]);
                    break;

                case "image":
                    image = String.valueOf(itemValues[i]);
                    break;

                case "movie":
                    movie = String.valueOf(itemValues[i]);
                    break;
            }
        }

        ((MainActivity) getActivity()).showLoading();

        // 개별 설정(1)일 때 공개 코드 2를 전송
        apiService.registProfileOpenCds(AppUtils.loadStringPreference(context, "PREFS", "ONETIME_KEY"), openCdIndex == 1 ? 2 : 0, nickName, area, age, height, param1, param2, param3, param4, param5, image, movie).enqueue(new Callback<String>() {
            // Both callbacks hide the loading indicator shown before the call, unless the screen
            // has left by then. Settings are saved locally only after the server answers SUCCESS,
            // so a failed request leaves the stored values as they were.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply can arrive after the fragment has detached. Returning here skips
                // hideLoading and the dialogs, which need a MainActivity.
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    // The body is parsed into a list whose first entry is the status word; an
                    // empty list falls through to the generic error at the end.
                    ArrayList<String> list = AppUtils.parseResponse(response.body());
                    if (list.size() != 0) {
                        // For example, a body parsed to SUCCESS saves openCdIndex and, when it is
                        // 1, each per-field value, then shows the confirmation and returns before
                        // the generic error.
                        if (list.get(0).equals("SUCCESS")) {
                            saveOpenSettings();

                            AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage25, R.string.dialogOk);
                            return;
                        } else if (list.get(0).equals("FAILED")) {
                            // FAILED with a second entry shows that entry as the message. FAILED
                            // alone, an unknown status or an unsuccessful HTTP response all reach
                            // the generic error below.
                            if (list.size() > 1) {
                                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, list.get(1), R.string.dialogOk);
                                return;
                            }
                        }
                    }
                }

                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Logging comes before the activity check, so failures are recorded even when the
                // screen is gone.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).hideLoading();

                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * The position indexes OPEN_SETTING_FIELDS and itemValues directly, because the adapter
     * uses the position as both item and id.
     */
    @OnItemClick(R.id.listView)
    public void clickListItem(int position) {
        int titleResId = 0;

        switch (ServerConfig.OPEN_SETTING_FIELDS[position]) {
            case "nickName":
                titleResId = R.string.titleNickname;
                break;

            case "area":
                titleResId = R.string.titleAddress;
                break;

            case "age":
                titleResId = R.string.textAge;
                break;

            case "height":
                titleResId = R.string.textHeight;
                break;

            case "param1":
                titleResId = R.string.textParam1;
                break;

            case "param2":
                titleResId = R.string.textParam2;
                break;

            case "param3":
                titleResId = R.string.textParam3;
                break;

            case "param4":
                titleResId = R.string.textParam4;
                break;

            case "image":
                titleResId = R.string.textImage;
                break;

            case "movie":
                titleResId = R.string.textMovie;
                break;
        }

        // Both fields are set before the dialog is shown because its handlers run later and read
        // them.
        selectedItem = position;
        // Preselects the row's current choice. For example, itemValues[2] = 1 opens the dialog
        // with profileCustomOpenCds[1] checked.
        pendingIndex = itemValues[position];

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(titleResId))
                .setSingleChoiceItems(profileCustomOpenCds, pendingIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the tap; the row's real value changes on OK.
                        pendingIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedItem, not the handler's which argument, names the row, because
                        // which here identifies the button.
                        itemValues[selectedItem] = pendingIndex;
                        // Reruns getView so the row's value text shows the new choice.
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    @OnClick(R.id.openCdText)
    public void clickOpenCdText() {
        // Starts the dialog on the current overall choice so Cancel and OK without a tap both keep
        // it.
        pendingIndex = openCdIndex;

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.titleProfileOpen)
                .setSingleChoiceItems(profileOpenCds, pendingIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the overall choice changes here. itemValues is left alone, so
                        // switching back to 1 shows the earlier per-field choices again.
                        openCdIndex = pendingIndex;
                        openCdText.setText(profileOpenCds[openCdIndex]);

                        // INVISIBLE hides the list but keeps its layout space; only index 1 shows
                        // it.
                        int visibility = openCdIndex == 1 ? View.VISIBLE : View.INVISIBLE;
                        customHeadline.setVisibility(visibility);
                        listView.setVisibility(visibility);
                    }
                })
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields; calling unbind a second time on the same binder would
        // throw.
        unbinder.unbind();
    }

    /**
     * One row per field name, so the count always follows OPEN_SETTING_FIELDS.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per field name, so a longer OPEN_SETTING_FIELDS means more rows without
            // other adapter changes.
            return ServerConfig.OPEN_SETTING_FIELDS.length;
        }

        @Override
        public Object getItem(int i) {
            // The position serves as both item and id, so clickListItem can use it straight as an
            // array index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // Recycled rows reuse the holder kept in the tag, so the views are looked up once per
            // inflated row rather than on every call.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.menu_list_item, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // The headline string is chosen by field name for this position.
            switch (ServerConfig.OPEN_SETTING_FIELDS[i]) {
                case "nickName":
                    holder.menuListHeadline.setText(R.string.titleNickname);
                    break;

                case "area":
                    holder.menuListHeadline.setText(R.string.titleAddress);
                    break;

                case "age":
                    holder.menuListHeadline.setText(R.string.textAge);
                    break;

                case "height":
                    holder.menuListHeadline.setText(R.string.textHeight);
                    break;

                case "param1":
                    holder.menuListHeadline.setText(R.string.textParam1);
                    break;

                case "param2":
                    holder.menuListHeadline.setText(R.string.textParam2);
                    break;

                case "param3":
                    holder.menuListHeadline.setText(R.string.textParam3);
                    break;

                case "param4":
                    holder.menuListHeadline.setText(R.string.textParam4);
                    break;

                case "image":
                    holder.menuListHeadline.setText(R.string.textImage);
                    break;

                case "movie":
                    holder.menuListHeadline.setText(R.string.textMovie);
                    break;
            }

            // itemValues[i] indexes profileCustomOpenCds, so each loaded or chosen value must be
            // below that array's length.
            holder.menuListValue.setText(profileCustomOpenCds[itemValues[i]]);

            return view;
        }

        /**
         * Holds one row's two text views, filled when the holder is constructed.
         */
        public class ViewHolder {
            @BindView(R.id.menuListHeadline)
            TextView menuListHeadline;

            @BindView(R.id.menuListValue)
            TextView menuListValue;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
