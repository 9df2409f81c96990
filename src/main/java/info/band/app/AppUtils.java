/*
 * Collects the static helpers the screens share: reading and writing named SharedPreferences
 * files, splitting comma-separated server replies into rows and fields, one-button dialogs, hiding
 * the soft keyboard, the values attached to requests, and reading dates. Each role has one
 * implementation, and the alias methods delegate to it, so a change to a role goes in that
 * implementation. No state is kept between calls.
 */
package info.band.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers the screens share. The screens call the same helper under several names; each
 * extra name is a one-line delegate to the one implementation of its role.
 */
public class AppUtils {

    // Preferences: strings read "" and ints 0 when missing.

    private static SharedPreferences prefs(Context context, String file) {
        // Every preference helper opens its file here in private mode, so only this app can read
        // it; a file that does not exist yet reads as empty.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getPref(Context context, String file, String key) {
        // A key must be read with the getter of the type it was written with: reading an int key
        // here, or a string key with getIntPref, makes SharedPreferences throw ClassCastException
        // instead of returning the default.
        return prefs(context, file).getString(key, "");
    }

    public static int getIntPref(Context context, String file, String key) {
        return prefs(context, file).getInt(key, 0);
    }

    public static void setPref(Context context, String file, String key, String value) {
        // apply updates the in-memory values at once, so a read right after sees the new value,
        // and it writes the file to disk in the background without reporting failure.
        prefs(context, file).edit().putString(key, value).apply();
    }

    /**
     * Strings and ints share one key space; writing an int under a key that held a string replaces
     * it, and the string getter then throws.
     */
    public static void setPref(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    /**
     * Aliases of getPref; a missing key gives an empty string under every name.
     */
    public static String getPrefString(Context c, String f, String k) { return getPref(c, f, k); }
    public static String getPreference(Context c, String f, String k) { return getPref(c, f, k); }
    public static String getPreferenceString(Context c, String f, String k) { return getPref(c, f, k); }
    public static String getStringPref(Context c, String f, String k) { return getPref(c, f, k); }
    public static String getStringPreference(Context c, String f, String k) { return getPref(c, f, k); }
    public static String loadPreference(Context c, String f, String k) { return getPref(c, f, k); }
    public static String loadString(Context c, String f, String k) { return getPref(c, f, k); }
    public static String loadStringPreference(Context c, String f, String k) { return getPref(c, f, k); }

    /**
     * Aliases of getIntPref, so a missing key reads 0 and cannot be told apart from a stored 0.
     */
    public static int getPrefInt(Context c, String f, String k) { return getIntPref(c, f, k); }
    public static int getIntPreference(Context c, String f, String k) { return getIntPref(c, f, k); }
    public static int getPreferenceInt(Context c, String f, String k) { return getIntPref(c, f, k); }
    public static int loadInt(Context c, String f, String k) { return getIntPref(c, f, k); }
    public static int loadIntPreference(Context c, String f, String k) { return getIntPref(c, f, k); }

    public static void putPrefString(Context c, String f, String k, String v) { setPref(c, f, k, v); }
    public static void putStringPref(Context c, String f, String k, String v) { setPref(c, f, k, v); }
    public static void savePreference(Context c, String f, String k, String v) { setPref(c, f, k, v); }
    public static void setPreference(Context c, String f, String k, String v) { setPref(c, f, k, v); }

    public static void putPrefInt(Context c, String f, String k, int v) { setPref(c, f, k, v); }
    public static void putIntPref(Context c, String f, String k, int v) { setPref(c, f, k, v); }
    public static void setPrefInt(Context c, String f, String k, int v) { setPref(c, f, k, v); }
    public static void saveIntPreference(Context c, String f, String k, int v) { setPref(c, f, k, v); }

    // Replies: rows split by "\n", fields by ",", RFC 4180 quoting. An empty body gives an empty list.

    public static ArrayList<ArrayList<String>> parseRows(String body) {
        // Walks the body once as a small state machine: quoted tells whether the cursor is inside
        // double quotes, where commas and newlines are kept as text; outside quotes a comma ends a
        // field and a newline ends a row. For example SUCCESS,"a,""b""" followed by a newline
        // gives one row with the fields SUCCESS and a,"b".
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        // A null body is treated like an empty one and gives an empty list.
        if (body == null) return rows;
        ArrayList<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        // rowStart records where the current row began, so the check after the loop can tell
        // whether any text follows the last newline.
        int rowStart = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (quoted) {
                // Inside quotes a doubled quote stands for one literal quote and consumes both
                // characters; a single quote closes the quoted part, and any text after it still
                // joins the same field.
                if (c != '"') field.append(c);
                else if (i + 1 < body.length() && body.charAt(i + 1) == '"') field.append(body.charAt(++i));
                else quoted = false;
            } else if (c == '"') {
                // A quote outside quotes opens a quoted part even in mid-field, so ab"c,d"e reads
                // as the single field abc,de.
                quoted = true;
            } else if (c == ',' || c == '\n') {
                // A comma or newline ends the field, and the builder is emptied for reuse.
                row.add(field.toString());
                field.setLength(0);
                if (c == '\n') {
                    rows.add(row);
                    row = new ArrayList<>();
                    // Points past the newline: if the body ends here, rowStart equals its length
                    // and no extra empty row is added.
                    rowStart = i + 1;
                }
            } else if (c != '\r') {
                // A carriage return outside quotes is dropped, so CRLF line ends split like plain
                // newlines; inside quotes it is kept.
                field.append(c);
            }
        }
        // The last row is added only when something follows the final newline, even an empty field
        // after a trailing comma: a,b with no newline adds the row a, b, and a, adds a and an
        // empty field. A body ending in a newline has already added its last row.
        if (rowStart < body.length()) {
            row.add(field.toString());
            rows.add(row);
        }
        return rows;
    }

    /**
     * Most replies are one line, so only the first row is returned and later rows are dropped; an
     * empty or null body gives an empty list, which is why callers check the size before get.
     */
    public static ArrayList<String> parseResponse(String body) {
        ArrayList<ArrayList<String>> rows = parseRows(body);
        return rows.isEmpty() ? new ArrayList<String>() : rows.get(0);
    }

    /**
     * Aliases that return only the first row, like parseResponse.
     */
    public static ArrayList<String> parseResult(String body) { return parseResponse(body); }
    public static ArrayList<String> parseList(String body) { return parseResponse(body); }
    public static ArrayList<String> parseRow(String body) { return parseResponse(body); }
    public static ArrayList<String> splitResponse(String body) { return parseResponse(body); }
    public static ArrayList<String> parseFields(String body) { return parseResponse(body); }

    /**
     * Aliases that keep every row, like parseRows.
     */
    public static ArrayList<ArrayList<String>> parseResponseRows(String body) { return parseRows(body); }
    public static ArrayList<ArrayList<String>> parseResultRows(String body) { return parseRows(body); }
    public static ArrayList<ArrayList<String>> parseNestedList(String body) { return parseRows(body); }
    public static ArrayList<ArrayList<String>> parseCsv(String body) { return parseRows(body); }

    // Dialogs with one button that closes them; a title of 0 shows none.

    public static void showDialog(Activity activity, int title, String message, int button) {
        // The button gets a null listener, so pressing it only closes the dialog. Title 0 can mean
        // no title because Android resource ids are never 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(button, null);
        if (title != 0) builder.setTitle(title);
        builder.show();
    }

    /**
     * Resolves the message resource through the activity and then delegates; an unknown id makes
     * getString throw Resources.NotFoundException.
     */
    public static void showDialog(Activity a, int title, int message, int button) { showDialog(a, title, a.getString(message), button); }
    /**
     * Aliases for a message given as a resource id.
     */
    public static void showAlert(Activity a, int t, int m, int b) { showDialog(a, t, m, b); }
    public static void showAlertDialog(Activity a, int t, int m, int b) { showDialog(a, t, m, b); }
    public static void showMessageResDialog(Activity a, int t, int m, int b) { showDialog(a, t, m, b); }
    public static void showResMessageDialog(Activity a, int t, int m, int b) { showDialog(a, t, m, b); }

    /**
     * Aliases for a message given as text.
     */
    public static void showAlert(Activity a, int t, String m, int b) { showDialog(a, t, m, b); }
    public static void showAlertDialog(Activity a, int t, String m, int b) { showDialog(a, t, m, b); }
    public static void showAlertText(Activity a, int t, String m, int b) { showDialog(a, t, m, b); }
    public static void showMessageDialog(Activity a, int t, String m, int b) { showDialog(a, t, m, b); }
    public static void showDialogMessage(Activity a, int t, String m, int b) { showDialog(a, t, m, b); }
    public static void showDialogWithMessage(Activity a, int t, String m, int b) { showDialog(a, t, m, b); }

    public static void hideKeyboard(Activity activity, View view) {
        // The keyboard is hidden for the window that the given view belongs to, so the view must
        // be attached to a window; flags 0 puts no restriction on hiding.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Values sent to the server: language, identification id, app version, one-time password, user agent.

    public static String getLanguage() {
        // Only the language part of the default locale, such as ja or en, without the country.
        return Locale.getDefault().getLanguage();
    }

    public static String getIdentificationId(Activity activity) {
        // Reads the ANDROID_ID secure setting through the activity's content resolver.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            // The lookup is for this app's own package; the checked NameNotFoundException is
            // turned into an empty string rather than passed on.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String encodeValue(String value, int times) {
        // Each pass Base64-encodes the UTF-8 bytes of the previous result without line breaks, so
        // times 2 encodes the encoding. Every pass turns each 3 bytes into 4 characters: a
        // 3-character ASCII value becomes 4 characters after one pass and 8 after two. A times of
        // 0 or less returns the value unchanged.
        for (int i = 0; i < times; i++) {
            value = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        return value;
    }

    public static String encodeString(String value, int times) { return encodeValue(value, times); }

    public static String getUserAgent(Context context) {
        // A non-empty USER_AGENT pref overrides the system http.agent property; if both are
        // missing the result is empty.
        String userAgent = getPref(context, "PREFS", "USER_AGENT");
        return userAgent.length() > 0 ? userAgent : System.getProperty("http.agent", "");
    }

    // Dates: a birth date "yyyy-MM-dd" gives the age in whole years; a server stamp
    // "yyyy/MM/dd HH:mm:ss" gives the date and time in the device's format.

    public static String calcAge(String birthDate) throws ParseException {
        // Parses with a fixed pattern and the US locale so that digits read the same on every
        // device; a string that does not match throws ParseException to the caller.
        Calendar birth = Calendar.getInstance();
        birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthDate));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month and day are compared as month*100 + day, which keeps their order because a day is
        // at most 31. Calendar months are 0-based on both sides, so month 5 day 15 is 515 and
        // month 5 day 14 is 514; on the day before the birthday the year difference is reduced by
        // one.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) age--;
        return String.valueOf(age);
    }

    public static String getAge(String birthDate) throws ParseException { return calcAge(birthDate); }

    /**
     * The server stamp is read with a fixed pattern and the US locale, then printed with the
     * device's own date format and time format, joined by one space.
     */
    public static String formatDateTime(String datetime, Context context) {
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(datetime);
            return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
        } catch (ParseException e) {
            // A stamp that does not match is returned unchanged, so the screen still shows the raw
            // text.
            return datetime;
        }
    }

    public static String formatDatetime(String datetime, Context context) { return formatDateTime(datetime, context); }
}
