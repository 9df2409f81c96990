/*
 * Hosts the first screen. On a fresh launch onCreate places StartupFragment2 in the container and,
 * on Android O and later, registers a notification channel. The window is marked secure, which
 * keeps its content out of screenshots. Activity results are forwarded only to a RegistFragment or
 * StartupFragment2 in the container. A single progress dialog is created on demand and released by
 * hideProgressDialog, which onDestroy also calls.
 */
package info.band.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

public class StartupActivity extends FragmentActivity {

    public static final String TAG = "StartupActivity";

    /**
     * Set only by showProgressDialog and cleared only by hideProgressDialog; while it is non-null,
     * no second dialog is created.
     */
    private CustomProgressDialog progressDialog = null;

    /**
     * 通知チャンネルの作成
     */
    private void createNotificationChannel() {

        // NotificationChannel exists only from API 26, so older versions return without creating
        // one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not add a duplicate, so repeating this
        // call leaves one channel.
        String id = "channel1";

        // The user-visible name of the channel.
        CharSequence name = getString(R.string.notificationChannelName);

        // Create the notification channel
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);

        // Light color for notifications from this channel
        notificationChannel.setLightColor(Color.GREEN);

        // Set whether notifications from these channel should be visible on the lockscreen
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        if (nm != null) {
            nm.createNotificationChannel(notificationChannel);
        }

    }

    /*
     * 進行中ダイアログを開始
     */
    void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /*
     * 進行中ダイアログを解放
     */
    void hideProgressDialog() {
        // The reference is cleared only together with a dismiss, which happens only while the
        // dialog is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugWithTag(TAG, "onActivityResult - " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two fragment types below receive the result; any other fragment in the
        // container does not.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            if (fragment instanceof RegistFragment ||
                fragment instanceof StartupFragment2) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);
        // FLAG_SECURE is set before any fragment is added, which covers every screen this activity
        // hosts, including its recent-apps thumbnail.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 初回画面表示時の処理
        if (savedInstanceState == null) {

            // On recreation the fragment manager restores the existing fragment, so adding
            // StartupFragment2 outside this branch would stack a second copy.
            Logger.debugWithTag(TAG, "Start");

            Fragment fragment = new StartupFragment2();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();

            // 通知チャンネルの作成
            createNotificationChannel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive its window.
        hideProgressDialog();
        super.onDestroy();
    }
}
