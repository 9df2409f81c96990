/*
 * Connects a RegistFragment to its inflated layout. The constructor looks up six views and stores
 * them in the fragment's fields, and attaches click listeners to eight more that forward to the
 * fragment's handlers. It also copies two string arrays from the app resources into the fragment,
 * so the fragment can read those fields only after the constructor has run. unbind reverses the
 * binding: it clears the fields and listeners and drops every view and fragment reference this
 * object holds.
 */
package info.band.app;

import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * 初めます画面
 */
public class RegistFragment_ViewBinding implements Unbinder {

    /**
     * Fragment being bound, set to null by unbind; a null here is how a second unbind call is
     * detected.
     */
    private RegistFragment target;

    /**
     * Views held only so unbind can remove their click listeners; the fragment gets no field for
     * them.
     */
    private View nicknameLayoutView;
    private View birthdayLayoutView;
    private View addressLayoutView;
    private View prof2LayoutView;
    private View registButton;
    private View termsView;
    private View privacyView;
    private View lawView;

    public RegistFragment_ViewBinding(final RegistFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException when the id is missing from source or the view
        // is not of the requested class, and the quoted text names the field in that message.
        target.nicknameText = Utils.findRequiredViewAsType(source, R.id.nicknameText, "field 'nicknameText'", TextView.class);
        target.birthdayText = Utils.findRequiredViewAsType(source, R.id.birthdayText, "field 'birthdayText'", TextView.class);
        target.addressText = Utils.findRequiredViewAsType(source, R.id.addressText, "field 'addressText'", TextView.class);
        target.prof2Text = Utils.findRequiredViewAsType(source, R.id.prof2Text, "field 'prof2Text'", TextView.class);
        target.radioSexFemale = Utils.findRequiredViewAsType(source, R.id.radioSexFemale, "field 'radioSexFemale'", RadioButton.class);
        target.agreementCheckbox = Utils.findRequiredViewAsType(source, R.id.agreementCheckbox, "field 'agreementCheckbox'", CheckBox.class);
        // Clicks are wrapped in DebouncingOnClickListener, so taps on bound views in quick
        // succession produce only one handler call.
        nicknameLayoutView = Utils.findRequiredView(source, R.id.nicknameLayout, "method 'clickNicknameLayout'");
        nicknameLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickNicknameLayout(v);
            }
        });
        birthdayLayoutView = Utils.findRequiredView(source, R.id.birthdayLayout, "method 'clickBirthdayLayout'");
        birthdayLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBirthdayLayout();
            }
        });
        addressLayoutView = Utils.findRequiredView(source, R.id.addressLayout, "method 'clickAddressLayout'");
        addressLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAddressLayout();
            }
        });
        prof2LayoutView = Utils.findRequiredView(source, R.id.prof2Layout, "method 'clickProf2Layout'");
        prof2LayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickProf2Layout();
            }
        });
        registButton = Utils.findRequiredView(source, R.id.btnRegist, "method 'clickBtnRegist'");
        registButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBtnRegist();
            }
        });
        // The terms, privacy and law views all share clickArticle, and each one passes the clicked
        // view v, so a single handler receives all three kinds of tap.
        termsView = Utils.findRequiredView(source, R.id.terms, "method 'clickArticle'");
        termsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickArticle(v);
            }
        });
        privacyView = Utils.findRequiredView(source, R.id.privacy, "method 'clickArticle'");
        privacyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickArticle(v);
            }
        });
        lawView = Utils.findRequiredView(source, R.id.law, "method 'clickArticle'");
        lawView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickArticle(v);
            }
        });

        // リソースを取得
        Resources res = source.getContext().getResources();

        // 参照
        target.prefectures = res.getStringArray(R.array.prefectures);
        // Both arrays are read through the context of source, so they follow its current resource
        // configuration, such as locale.
        target.profileParams2 = res.getStringArray(R.array.profileParams2);
    }

    @Override
    public void unbind() {
        RegistFragment target = this.target;
        // Because target is nulled right below, any later unbind finds null here and fails instead
        // of touching views that are already cleared.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.nicknameText = null;
        target.birthdayText = null;
        target.addressText = null;
        target.prof2Text = null;
        target.radioSexFemale = null;
        target.agreementCheckbox = null;

        // The anonymous listeners capture target, so removing them stops the views from keeping
        // the fragment reachable.
        nicknameLayoutView.setOnClickListener(null);
        nicknameLayoutView = null;
        birthdayLayoutView.setOnClickListener(null);
        birthdayLayoutView = null;
        addressLayoutView.setOnClickListener(null);
        addressLayoutView = null;
        prof2LayoutView.setOnClickListener(null);
        prof2LayoutView = null;
        registButton.setOnClickListener(null);
        registButton = null;
        termsView.setOnClickListener(null);
        termsView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
        lawView.setOnClickListener(null);
        lawView = null;
    }
}
