/*
 * Keeps two checkboxes in step with integer preferences in the "PREFS" file: each box opens ticked
 * only when its stored value is 1, and every toggle writes 1 or 0 back at once, so there is no
 * separate save step.
 */
package info.band.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Notification settings: NOTIFICATION and NOTIFICATION_SOUND (1 on, 0 off), stored as soon as a
 * box is ticked. MyFcmListenerService reads NOTIFICATION_SOUND.
 */
public class OtherSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.other_setting_fragment, container, false);
        // Without an activity there is no context to read preferences from, so the boxes are
        // returned unbound.
        if (getActivity() == null) {
            return rootView;
        }
        bind(getActivity().getApplicationContext(), (CheckBox) rootView.findViewById(R.id.notificationCheck), "NOTIFICATION");
        bind(getActivity().getApplicationContext(), (CheckBox) rootView.findViewById(R.id.notificationSoundCheck), "NOTIFICATION_SOUND");
        return rootView;
    }

    private void bind(final Context context, CheckBox checkBox, final String key) {
        // Any stored value other than 1 shows the box unticked.
        checkBox.setChecked(AppUtils.getIntPref(context, "PREFS", key) == 1);
        // The listener is attached after setChecked, so setting the initial state is not written
        // back as a user change.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.setPref(context, "PREFS", key, isChecked ? 1 : 0);
            }
        });
    }
}
