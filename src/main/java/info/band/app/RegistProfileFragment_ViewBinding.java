/*
 * Connects a RegistProfileFragment to its inflated layout. Eight views are both stored in fragment
 * fields and given listeners. Three EditTexts report focus changes to focusChange, and five
 * TextViews forward debounced clicks to their own handlers. The register button, the root layout
 * and the scroll view get listeners but no field. The constructor also copies the prefecture array
 * from resources into the fragment. unbind undoes all of this and may be called only once.
 */
package info.band.app;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * プロフィール
 */
public class RegistProfileFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, so a second call sees null and throws.
     */
    private RegistProfileFragment target;

    /**
     * Views that carry listeners, held so unbind can detach each listener it attached.
     */
    private View nicknameTextView;
    private View birthdayTextView;
    private View addressTextView;
    private View heightTextView;
    private View prof1TextView;
    private View prof2TextView;
    private View profileImageTextView;
    private View selfIntroductionTextView;
    private View btnRegistView;
    private View layoutView;
    private View scrollViewContainer;

    /**
     * Suppresses the lint check raised when touch listeners are set that never call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public RegistProfileFragment_ViewBinding(final RegistProfileFragment target, View source) {
        this.target = target;

        // Lookup and cast are split so one View reference can both carry the listener and, through
        // castView, fill the typed field; castView throws IllegalStateException if the view is not
        // the requested class.
        nicknameTextView = Utils.findRequiredView(source, R.id.nicknameText, "field 'nicknameText' and method 'focusChange'");
        target.nicknameText = Utils.castView(nicknameTextView, R.id.nicknameText, "field 'nicknameText'",
                EditText.class);
        // Focus listeners are not debounced; focusChange runs on both gaining and losing focus,
        // and hasFocus tells which.
        nicknameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.focusChange(v, hasFocus);
            }
        });
        birthdayTextView = Utils.findRequiredView(source, R.id.birthdayText, "field 'birthdayText' and method 'clickBirthdayText'");
        target.birthdayText = Utils.castView(birthdayTextView, R.id.birthdayText, "field 'birthdayText'",
                TextView.class);
        // Debounced, so taps on bound views in quick succession reach the handler only once.
        birthdayTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBirthdayText();
            }
        });
        addressTextView = Utils.findRequiredView(source, R.id.addressText, "field 'addressText' and method 'clickAddressText'");
        target.addressText = Utils.castView(addressTextView, R.id.addressText, "field 'addressText'",
                TextView.class);
        addressTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAddressText();
            }
        });
        heightTextView = Utils.findRequiredView(source, R.id.heightText, "field 'heightText' and method 'focusChange'");
        target.heightText = Utils.castView(heightTextView, R.id.heightText, "field 'heightText'",
                EditText.class);
        // Shares focusChange with the nickname and self-introduction fields, and receives the
        // changed view as v.
        heightTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.focusChange(v, hasFocus);
            }
        });
        prof1TextView = Utils.findRequiredView(source, R.id.prof1Text, "field 'prof1Text' and method 'clickProf1Text'");
        target.prof1Text = Utils.castView(prof1TextView, R.id.prof1Text, "field 'prof1Text'",
                TextView.class);
        prof1TextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickProf1Text();
            }
        });
        prof2TextView = Utils.findRequiredView(source, R.id.prof2Text, "field 'prof2Text' and method 'clickProf2Text'");
        target.prof2Text = Utils.castView(prof2TextView, R.id.prof2Text, "field 'prof2Text'",
                TextView.class);
        prof2TextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickProf2Text();
            }
        });
        profileImageTextView = Utils.findRequiredView(source, R.id.profileImageText,
                "field 'profileImageText' and method 'clickProfileImageText'");
        target.profileImageText = Utils.castView(profileImageTextView, R.id.profileImageText, "field 'profileImageText'",
                TextView.class);
        profileImageTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickProfileImageText();
            }
        });
        selfIntroductionTextView = Utils.findRequiredView(source, R.id.selfIntroductionText, "field 'selfIntroductionText' and method 'focusChange'");
        target.selfIntroductionText = Utils.castView(selfIntroductionTextView, R.id.selfIntroductionText,
                "field 'selfIntroductionText'", EditText.class);
        selfIntroductionTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.focusChange(v, hasFocus);
            }
        });
        // The register button needs only a listener, so findRequiredView is used without castView.
        btnRegistView = Utils.findRequiredView(source, R.id.btnRegist, "method 'clickBtnRegist'");
        btnRegistView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnRegist();
            }
        });
        layoutView = Utils.findRequiredView(source, R.id.layout, "method 'touchLayout'");
        // The value from touchLayout is returned to Android, and true consumes the touch, so the
        // view's own onTouchEvent is skipped for that event.
        layoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.touchLayout(event);
            }
        });
        // The scroll view is bound to the same touchLayout, so touches on it and on the root
        // layout reach one handler.
        scrollViewContainer = Utils.findRequiredView(source, R.id.scrollView, "method 'touchLayout'");
        scrollViewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.touchLayout(event);
            }
        });

        // リソースを取得
        Resources res = source.getContext().getResources();

        // 都道府県
        target.prefectures = res.getStringArray(R.array.prefectures);
    }

    @Override
    public void unbind() {
        RegistProfileFragment target = this.target;
        // Checked before anything is cleared, so a repeated unbind fails here without touching the
        // already-null views.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.nicknameText = null;
        target.birthdayText = null;
        target.addressText = null;
        target.heightText = null;
        target.prof1Text = null;
        target.prof2Text = null;
        target.profileImageText = null;
        target.selfIntroductionText = null;

        // Each listener is removed with the same setter that attached it: focus, click or touch.
        nicknameTextView.setOnFocusChangeListener(null);
        nicknameTextView = null;
        birthdayTextView.setOnClickListener(null);
        birthdayTextView = null;
        addressTextView.setOnClickListener(null);
        addressTextView = null;
        heightTextView.setOnFocusChangeListener(null);
        heightTextView = null;
        prof1TextView.setOnClickListener(null);
        prof1TextView = null;
        prof2TextView.setOnClickListener(null);
        prof2TextView = null;
        profileImageTextView.setOnClickListener(null);
        profileImageTextView = null;
        selfIntroductionTextView.setOnFocusChangeListener(null);
        selfIntroductionTextView = null;
        btnRegistView.setOnClickListener(null);
        btnRegistView = null;
        // The touch listeners also captured target, and clearing them stops the layout and the
        // scroll view from holding the fragment.
        layoutView.setOnTouchListener(null);
        layoutView = null;
        scrollViewContainer.setOnTouchListener(null);
        scrollViewContainer = null;
    }
}
