/*
 * Lets the user edit a set of search filters as a list of rows that open dialogs, and saves them
 * only when search is pressed. onCreateView loads twelve int settings from the "PREFS" preferences
 * into fields, attaches SettingListAdapter, and starts an asynchronous request for the point
 * balance shown in searchBadge. Dialog OK handlers write the chosen value into the matching field
 * and call adapter.notifyDataSetChanged, and getView turns those fields back into row text, so the
 * fields are the state that dialogs and rows share. clickBtnSearch writes all twelve fields back,
 * clears MainActivity's thumbnail and result lists and reports RESULT_OK with the balance to k(),
 * while clickBtnBack leaves without saving.
 */
package info.band.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchSettingFragment extends android.support.v4.app.g {

    public static final String TAG = "SearchSettingFragment";

    /**
     * Application context taken in onCreateView and used for every preference read and write. It
     * stays null when o() was null at that time.
     */
    private Context context;

    @BindView(R.id.listView)  ListView listView;
    /**
     * Shown only by the balance callback, and only when a SUCCESS reply carries a balance above
     * zero.
     */
    @BindView(R.id.searchBadge)  TextView searchBadge;

    /**
     * Label arrays indexed by the stored selection ints. getView reads searchXArray[searchX] with
     * no range check, so each stored index must be below its array's length or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    @BindArray(R.array.searchSex) String[] searchSexArray;
    /**
     * The area and profile-param dialogs pass these same R.array ids straight to
     * setSingleChoiceItems, so the dialog choices and the row text come from one resource and the
     * index means the same item in both.
     */
    @BindArray(R.array.searchArea) String[] searchAreaArray;
    @BindArray(R.array.searchProfileParams1) String[] searchParam1Array;
    @BindArray(R.array.searchProfileParams2) String[] searchParam2Array;
    @BindArray(R.array.searchProfileParams3) String[] searchParam3Array;
    @BindArray(R.array.searchProfileParams4) String[] searchParam4Array;
    @BindArray(R.array.searchAttachment) String[] searchAttachmentArray;
    @BindArray(R.array.searchOrder) String[] searchOrderArray;

    private Unbinder unbinder;
    /**
     * One list row per key, in the order of ServerConfig.SEARCH_SETTING_FIELDS. Only the ten keys
     * matched in clickListItem and getView get a dialog and a value. Any other key gives a row
     * with no text set that does nothing when clicked.
     */
    private List<String> settingKeys = new ArrayList<>(Arrays.asList(ServerConfig.SEARCH_SETTING_FIELDS));

    /**
     * Working copies of the saved settings. They are filled in onCreateView, changed only by
     * dialog OK buttons, and written back only in clickBtnSearch, so a change dropped by going
     * back never reaches the preferences.
     */
    private int searchSex;
    /**
     * Age bounds in which 0 means that side is unset. When both are 0 there is no age filter, and
     * the age dialog and getView both read the pair this way.
     */
    private int searchAge1;
    private int searchAge2;
    private int searchArea;
    /**
     * Height bounds follow the same rule as the age pair: 0 means unset, and both 0 means no
     * height filter.
     */
    private int searchHeight1;
    private int searchHeight2;
    private int searchParam1;
    private int searchParam2;
    private int searchParam3;
    private int searchParam4;
    private int searchAttachment;
    private int searchOrder;
    /**
     * Balance from the server reply. It stays 0 until a SUCCESS reply arrives, and clickBtnSearch
     * sends whatever value it holds at that moment as SEARCH_POINT.
     */
    private int pointCount = 0;

    /**
     * Created in onCreateView after the fields are loaded. Every dialog OK handler calls
     * notifyDataSetChanged on it so the rows are redrawn from the fields.
     */
    private SettingListAdapter adapter;
    /**
     * Pending choice of whichever single-choice dialog is open, shared by all eight of them. It is
     * seeded from the field when the dialog opens and copied back only on OK, so Cancel leaves the
     * field as it was.
     */
    private int dialogSelection = 0;

    /**
     * Builds the view, then fills the fields and the list before the balance request returns. The
     * request runs in the background, so the view is returned at once and the badge is filled in
     * later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        Logger.debugWithTag(TAG, "onCreateView");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.search_setting_fragment, container, false);
        // Bound before the o() check so that unbinder is always set; onDestroyView calls unbind()
        // without a null check.
        unbinder = ButterKnife.bind(this, rootView);

        // With o() null the root view is returned bare: no settings are loaded, no adapter is set
        // and no balance is requested.
        if (o() == null) {
            return rootView;
        }

        context = o().getApplicationContext();
        // The cast requires the application object to be an AppController, or it throws
        // ClassCastException.
        ApiService apiService = ((AppController) o().getApplication()).getAppService();

        // get previous setting
        searchOrder = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_ORDER");
        searchSex = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_SEX");
        searchAge1 = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_AGE1_INT");
        searchAge2 = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_AGE2_INT");
        searchArea = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_AREA");
        searchHeight1 = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_HEIGHT1_INT");
        searchHeight2 = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_HEIGHT2_INT");
        searchParam1 = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_PARAM1");
        searchParam2 = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_PARAM2");
        searchParam3 = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_PARAM3");
        searchParam4 = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_PARAM4");
        searchAttachment = AppUtils.getPrefInt(context,
                "PREFS", "SEARCH_ATTACHMENT");

        // The adapter is attached only after every field is loaded, so the first getView calls
        // show the stored values and not zeros.
        adapter = new SettingListAdapter();
        listView.setAdapter(adapter);

        // get action point balance
        final Call<String> call =
                apiService.getActionPointByType(
                        AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                        1);
        // enqueue returns at once and delivers onResponse or onFailure later. Retrofit on Android
        // delivers them on the main thread by default, which is why the callback can touch
        // searchBadge directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply can arrive after this screen has gone, so the callback does nothing
                // when t() is true or o() is null.
                if (t() ||
                        o() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Index 0 is read as the status and index 1 as the balance. A SUCCESS reply
                    // must carry a second element holding a decimal integer, or get(1) or
                    // Integer.valueOf throws. For example, a parsed reply of [SUCCESS, 5] sets
                    // pointCount to 5 and shows the badge.
                    ArrayList<String> result = AppUtils.parseResult(response.body());
                    if (result.size() > 0 &&
                            result.get(0).equals("SUCCESS")) {
                        pointCount = Integer.valueOf(result.get(1));
                        // A zero balance leaves the badge as the layout defines it. searchBadge is
                        // checked because unbind in onDestroyView clears bound fields.
                        if (pointCount > 0 &&
                                searchBadge != null) {
                            searchBadge.setText(SearchSettingFragment.this.a(R.string.textPointBadgeValue, pointCount));
                            searchBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request only logs. pointCount keeps its value, which is 0 unless an
                // earlier reply set it.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());
            }
        });

        return rootView;
    }

    /**
     * Leaves without saving. The edited fields are dropped and the preferences keep their old
     * values, because only clickBtnSearch writes them.
     */
    @OnClick(R.id.btnBack)
    public void clickBtnBack() {
        if (q() == null) {
            return;
        }
        q().popBackStack();
    }

    /**
     * Commits the edits: saves all twelve fields, clears the cached results, calls
     * q().popBackStack() and then passes l(), RESULT_OK and an Intent holding SEARCH_POINT to
     * k().onActivityResult.
     */
    @OnClick(R.id.btnSearch)
    public void clickBtnSearch() {
        // All three of o(), q() and k() are used below, so a null in any of them returns before
        // anything is written and the preferences stay unchanged.
        if (o() == null ||
                q() == null ||
                k() == null) {
            return;
        }

        // write setting to preference
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_SEX", searchSex);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_AGE1_INT", searchAge1);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_AGE2_INT", searchAge2);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_AREA", searchArea);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_HEIGHT1_INT", searchHeight1);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_HEIGHT2_INT", searchHeight2);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_PARAM1", searchParam1);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_PARAM2", searchParam2);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_PARAM3", searchParam3);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_PARAM4", searchParam4);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_ATTACHMENT", searchAttachment);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_ORDER", searchOrder);

        ((MainActivity) o()).thumbnails.clear();
        ((MainActivity) o()).searchResults.clear();

        Bundle bundle = new Bundle();
        // If the balance reply has not arrived yet, SEARCH_POINT is sent as 0.
        bundle.putInt("SEARCH_POINT", pointCount);
        q().popBackStack();
        k().onActivityResult(l(), Activity.RESULT_OK, new Intent().putExtras(bundle));
    }

    /**
     * Maps the clicked row's key to a case number and opens the dialog for that setting. The
     * key-to-number chain must match the one in getView, since both switches use these numbers to
     * pick the same setting.
     */
    @OnItemClick(R.id.listView)
    public void clickListItem(int position, final View view) {
        // position comes from the list, whose row count is settingKeys.size() through getCount, so
        // it is always a valid index here.
        String key = settingKeys.get(position);

        int id = -1;
        if (key.equals("sex")) {
            id = 0;
        } else if (key.equals("age")) {
            id = 1;
        } else if (key.equals("area")) {
            id = 2;
        } else if (key.equals("height")) {
            id = 3;
        } else if (key.equals("param1")) {
            id = 4;
        } else if (key.equals("param2")) {
            id = 5;
        } else if (key.equals("param3")) {
            id = 6;
        } else if (key.equals("param4")) {
            id = 7;
        } else if (key.equals("attachment")) {
            id = 8;
        } else if (key.equals("order")) {
            id = 9;
        }

        switch (id) {
            // Seeding dialogSelection with the current value checks that item in advance and makes
            // OK without a new tap keep the old value. For example, with searchSex = 1, tapping
            // item 2 and pressing Cancel keeps 1, while tapping 2 and pressing OK stores 2.
            case 0: {
                dialogSelection = searchSex;
                // setCancelable(false) stops the back key and outside touches from dismissing the
                // dialog, so it closes only through OK or Cancel.
                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleSex)
                        .setSingleChoiceItems(
                                searchSexArray,
                                dialogSelection,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogSelection = which;
                                    }
                                })
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchSex = dialogSelection;
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            // Range dialog: a radio choice between no filter and a pair of min and max text
            // fields.
            case 1: {
                final View dialogView = v().inflate(
                        R.layout.dialog_age,
                        (ViewGroup) view.findViewById(R.id.dialogAge));
                final EditText editText1 = (EditText) dialogView.findViewById(R.id.age1);
                final EditText editText2 = (EditText) dialogView.findViewById(R.id.age2);
                RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
                // Both bounds at 0 is read as no filter: the first button is checked and both
                // fields are disabled and left empty. Any nonzero side checks the second button
                // and fills both fields, so a stored 20 and 0 shows "20" and "0".
                if (searchAge1 == 0 &&
                        searchAge2 == 0) {
                    radioGroup.check(R.id.ageSelect0);
                    editText1.setEnabled(false);
                    editText2.setEnabled(false);
                } else {
                    radioGroup.check(R.id.ageSelect1);
                    editText1.setEnabled(true);
                    editText2.setEnabled(true);
                    editText1.setText(String.valueOf(searchAge1));
                    editText2.setText(String.valueOf(searchAge2));
                }
                // The listener is attached after the initial check, so that check does not fire
                // it. This is why the block above sets the enabled state itself. From here on, any
                // checked id other than ageSelect0 enables both fields.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        boolean enabled = false;
                        if (checkedId == R.id.ageSelect0) {
                            enabled = false;
                        } else {
                            enabled = true;
                        }
                        dialogView.findViewById(R.id.age1).setEnabled(enabled);
                        dialogView.findViewById(R.id.age2).setEnabled(enabled);
                    }
                });

                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleAge)
                        .setView(dialogView)
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String age1 = editText1.getText().toString();
                                        String age2 = editText2.getText().toString();
                                        // The radio state is read when OK is pressed and not
                                        // tracked in a field, so the last checked button decides
                                        // the result.
                                        RadioGroup radioGroup = (RadioGroup) dialogView
                                                .findViewById(R.id.radioGroup);
                                        int radioButtonId = radioGroup.getCheckedRadioButtonId();
                                        // Each side is parsed only if it passes
                                        // NumberUtils.isDigits, and it becomes 0 otherwise. For
                                        // example, "20" and "" give searchAge1 = 20 and searchAge2
                                        // = 0, which getView shows in the left-only format.
                                        if (radioButtonId == R.id.ageSelect1) {
                                            // isDigits accepts only a non-empty run of digits, so
                                            // "-5", "3.5" or "" become 0. It does not limit
                                            // length, so a digit string beyond int range reaches
                                            // Integer.valueOf, which throws NumberFormatException.
                                            // Nothing keeps the lower bound at or below the upper,
                                            // so 40 and 20 are stored as typed.
                                            if (NumberUtils.isDigits(age1)) {
                                                searchAge1 = Integer.valueOf(age1);
                                            } else {
                                                searchAge1 = 0;
                                            }
                                            if (NumberUtils.isDigits(age2)) {
                                                searchAge2 = Integer.valueOf(age2);
                                            } else {
                                                searchAge2 = 0;
                                            }
                                        } else {
                                            // Choosing no filter clears both sides even if digits
                                            // remain in the disabled fields.
                                            searchAge1 = 0;
                                            searchAge2 = 0;
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            // Same single-choice flow as sex, with the items taken from the searchArea resource.
            case 2: {
                dialogSelection = searchArea;
                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleSearchArea)
                        .setSingleChoiceItems(
                                R.array.searchArea,
                                dialogSelection,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogSelection = which;
                                    }
                                })
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchArea = dialogSelection;
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            // Same flow as the age case, using the height layout, ids and fields.
            case 3: {
                final View dialogView = v().inflate(
                        R.layout.dialog_height,
                        (ViewGroup) view.findViewById(R.id.dialogHeight));
                final EditText editText1 = (EditText) dialogView.findViewById(R.id.height1);
                final EditText editText2 = (EditText) dialogView.findViewById(R.id.height2);
                RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
                if (searchHeight1 == 0 &&
                        searchHeight2 == 0) {
                    radioGroup.check(R.id.heightSelect0);
                    editText1.setEnabled(false);
                    editText2.setEnabled(false);
                } else {
                    radioGroup.check(R.id.heightSelect1);
                    editText1.setEnabled(true);
                    editText2.setEnabled(true);
                    editText1.setText(String.valueOf(searchHeight1));
                    editText2.setText(String.valueOf(searchHeight2));
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        boolean enabled = false;
                        if (checkedId == R.id.heightSelect0) {
                            enabled = false;
                        } else {
                            enabled = true;
                        }
                        dialogView.findViewById(R.id.height1).setEnabled(enabled);
                        dialogView.findViewById(R.id.height2).setEnabled(enabled);
                    }
                });

                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleHeight)
                        .setView(dialogView)
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String height1 = editText1.getText().toString();
                                        String height2 = editText2.getText().toString();
                                        RadioGroup radioGroup = (RadioGroup) dialogView
                                                .findViewById(R.id.radioGroup);
                                        int radioButtonId = radioGroup.getCheckedRadioButtonId();
                                        // For example, "150" and "abc" store 150 and 0, which
                                        // getView shows in the textSelectHeightLeft format.
                                        if (radioButtonId == R.id.heightSelect1) {
                                            if (NumberUtils.isDigits(height1)) {
                                                searchHeight1 = Integer.valueOf(height1);
                                            } else {
                                                searchHeight1 = 0;
                                            }
                                            if (NumberUtils.isDigits(height2)) {
                                                searchHeight2 = Integer.valueOf(height2);
                                            } else {
                                                searchHeight2 = 0;
                                            }
                                        } else {
                                            searchHeight1 = 0;
                                            searchHeight2 = 0;
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            // Cases 4 to 7 repeat the sex pattern for searchParam1 to searchParam4, each with its
            // own title and its own profile-param array.
            case 4: {
                dialogSelection = searchParam1;
                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleProf1)
                        .setSingleChoiceItems(
                                R.array.searchProfileParams1,
                                dialogSelection,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogSelection = which;
                                    }
                                })
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchParam1 = dialogSelection;
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            case 5: {
                dialogSelection = searchParam2;
                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleProf2)
                        .setSingleChoiceItems(
                                R.array.searchProfileParams2,
                                dialogSelection,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogSelection = which;
                                    }
                                })
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchParam2 = dialogSelection;
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            case 6: {
                dialogSelection = searchParam3;
                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleProf3)
                        .setSingleChoiceItems(
                                R.array.searchProfileParams3,
                                dialogSelection,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogSelection = which;
                                    }
                                })
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchParam3 = dialogSelection;
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            case 7: {
                dialogSelection = searchParam4;
                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleProf4)
                        .setSingleChoiceItems(
                                R.array.searchProfileParams4,
                                dialogSelection,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogSelection = which;
                                    }
                                })
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchParam4 = dialogSelection;
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            // Attachment and order repeat the same single-choice pattern, with items from the
            // bound searchAttachment and searchOrder arrays.
            case 8: {
                dialogSelection = searchAttachment;
                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleSearchAttachment)
                        .setSingleChoiceItems(
                                searchAttachmentArray,
                                dialogSelection,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogSelection = which;
                                    }
                                })
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchAttachment = dialogSelection;
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
            case 9: {
                dialogSelection = searchOrder;
                new AlertDialog.Builder(o())
                        .setCancelable(false)
                        .setTitle(R.string.titleSort)
                        .setSingleChoiceItems(
                                searchOrderArray,
                                dialogSelection,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogSelection = which;
                                    }
                                })
                        .setPositiveButton(
                                a(R.string.dialogOk),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        searchOrder = dialogSelection;
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(
                                a(R.string.dialogCancel),
                                null)
                        .show();
                break;
            }
        }
    }

    /**
     * unbind runs without a null check, so onCreateView must have set unbinder before this is
     * called. It also nulls the bound views, so a late balance reply finds searchBadge null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The adapter is a non-static inner class, so getView reads the fragment's current fields
     * directly. notifyDataSetChanged re-runs getView, and the rows then show the new values.
     */
    public class SettingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return settingKeys.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions. Row content comes from settingKeys and the fields,
            // not from getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in convertView's tag when a row is recycled. Otherwise it
         * inflates menu_list_item and tags the new row with a fresh holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingListAdapter.ViewHolder holder;
            View rowView;

            if (convertView != null) {
                rowView = convertView;
                // The cast assumes every recycled row was created below, since only those rows
                // carry a ViewHolder tag.
                holder = (SettingListAdapter.ViewHolder) convertView.getTag();
            } else {
                rowView = v().inflate(R.layout.menu_list_item, parent, false);
                holder = new SettingListAdapter.ViewHolder(rowView);
                rowView.setTag(holder);
            }

            // Must map keys to the same numbers as clickListItem, so that a row's text and the
            // dialog it opens refer to the same setting.
            int id = -1;
            String key = settingKeys.get(position);
            if (key.equals("sex")) {
                id = 0;
            } else if (key.equals("age")) {
                id = 1;
            } else if (key.equals("area")) {
                id = 2;
            } else if (key.equals("height")) {
                id = 3;
            } else if (key.equals("param1")) {
                id = 4;
            } else if (key.equals("param2")) {
                id = 5;
            } else if (key.equals("param3")) {
                id = 6;
            } else if (key.equals("param4")) {
                id = 7;
            } else if (key.equals("attachment")) {
                id = 8;
            } else if (key.equals("order")) {
                id = 9;
            }

            String value;
            switch (id) {
                case 0: {
                    holder.menuListHeadline.setText(R.string.titleSex);
                    // For example, searchSex = 1 shows searchSexArray[1].
                    value = searchSexArray[searchSex];
                    break;
                }
                case 1: {
                    holder.menuListHeadline.setText(R.string.titleAge);
                    // For example, 20 and 30 use textSelectAgeBoth with both numbers, 20 and 0 use
                    // textSelectAgeLeft with 20, 0 and 30 use textSelectAgeRight with 30, and 0
                    // and 0 show textNonSelect.
                    if (searchAge1 > 0 &&
                            searchAge2 > 0) {
                        value = a(R.string.textSelectAgeBoth, searchAge1, searchAge2);
                    } else if (searchAge1 > 0) {
                        value = a(R.string.textSelectAgeLeft, searchAge1);
                    } else if (searchAge2 > 0) {
                        value = a(R.string.textSelectAgeRight, searchAge2);
                    } else {
                        // The no-filter text is set from a resource id and the method returns
                        // here, because value holds only formatted strings for the shared setText
                        // below.
                        holder.menuListValue.setText(R.string.textNonSelect);
                        return rowView;
                    }
                    break;
                }
                case 2: {
                    holder.menuListHeadline.setText(R.string.titleSearchArea);
                    value = searchAreaArray[searchArea];
                    break;
                }
                case 3: {
                    holder.menuListHeadline.setText(R.string.titleHeight);
                    if (searchHeight1 > 0 &&
                            searchHeight2 > 0) {
                        value = a(R.string.textSelectHeightBoth, searchHeight1, searchHeight2);
                    } else if (searchHeight1 > 0) {
                        value = a(R.string.textSelectHeightLeft, searchHeight1);
                    } else if (searchHeight2 > 0) {
                        value = a(R.string.textSelectHeightRight, searchHeight2);
                    } else {
                        holder.menuListValue.setText(R.string.textNonSelect);
                        return rowView;
                    }
                    break;
                }
                case 4: {
                    holder.menuListHeadline.setText(R.string.titleProf1);
                    value = searchParam1Array[searchParam1];
                    break;
                }
                case 5: {
                    holder.menuListHeadline.setText(R.string.titleProf2);
                    value = searchParam2Array[searchParam2];
                    break;
                }
                case 6: {
                    holder.menuListHeadline.setText(R.string.titleProf3);
                    value = searchParam3Array[searchParam3];
                    break;
                }
                case 7: {
                    holder.menuListHeadline.setText(R.string.titleProf4);
                    value = searchParam4Array[searchParam4];
                    break;
                }
                case 8: {
                    holder.menuListHeadline.setText(R.string.titleSearchAttachment);
                    value = searchAttachmentArray[searchAttachment];
                    break;
                }
                case 9: {
                    holder.menuListHeadline.setText(R.string.titleSort);
                    value = searchOrderArray[searchOrder];
                    break;
                }
                // For any other key the method returns before either text view is set.
                default: {
                    return rowView;
                }
            }

            // The one place where the string-valued cases write their text to the row.
            holder.menuListValue.setText(value);
            return rowView;
        }

        /**
         * Keeps the two row text views so getView can fill a reused row without looking them up
         * again. The generated binding fills them in the constructor.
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
