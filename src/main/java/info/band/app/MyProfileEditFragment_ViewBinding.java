/*
 * Binds MyProfileEditFragment's profile views, click handlers and resource string arrays. The
 * constructor looks up each view under the source view and stores the twelve text and image views
 * in the fragment's fields. It attaches a debounced click listener to the thumbnail, the
 * self-introduction text, eight layout rows and two buttons, and loads five string arrays. unbind
 * clears the view fields, detaches every listener, and may run only once.
 */
package info.band.app;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyProfileEditFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, after which null marks the binding as cleared.
     */
    private MyProfileEditFragment target;

    /**
     * The clickable views are kept here only so unbind can remove their listeners. The layouts and
     * buttons have no matching field on the fragment.
     */
    private View thumbnailView;
    private View selfIntroductionView;
    private View nicknameLayout;
    private View birthdayLayout;
    private View addressLayout;
    private View heightLayout;
    private View prof1Layout;
    private View prof2Layout;
    private View prof3Layout;
    private View prof4Layout;
    private View saveButton;
    private View backButton;

    /**
     * Each lookup can fail: a missing id or a wrong view class throws with the quoted description,
     * naming the field or method that needed the view.
     */
    public MyProfileEditFragment_ViewBinding(final MyProfileEditFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.thumbnail, "field 'thumbnail' and method 'clickThumbnail'");
        target.thumbnail = Utils.castView(view, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        thumbnailView = view;
        // DebouncingOnClickListener drops a tap that follows another too closely, so a quick
        // double tap runs clickThumbnail once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                   target.clickThumbnail();
            }
        });
        // These views only show values set by the fragment and have no click handlers.
        target.attachmentSelectText = Utils.findRequiredViewAsType(source, R.id.attachmentSelectText, "field 'attachmentSelectText'", TextView.class);
        target.nicknameText = Utils.findRequiredViewAsType(source, R.id.nicknameText, "field 'nicknameText'", TextView.class);
        target.sexIcon = Utils.findRequiredViewAsType(source, R.id.sexIcon, "field 'sexIcon'", ImageView.class);
        target.birthdayText = Utils.findRequiredViewAsType(source, R.id.birthdayText, "field 'birthdayText'", TextView.class);
        target.addressText = Utils.findRequiredViewAsType(source, R.id.addressText, "field 'addressText'", TextView.class);
        target.heightText = Utils.findRequiredViewAsType(source, R.id.heightText, "field 'heightText'", TextView.class);
        target.prof1Text = Utils.findRequiredViewAsType(source, R.id.prof1Text, "field 'prof1Text'", TextView.class);
        target.prof2Text = Utils.findRequiredViewAsType(source, R.id.prof2Text, "field 'prof2Text'", TextView.class);
        target.prof3Text = Utils.findRequiredViewAsType(source, R.id.prof3Text, "field 'prof3Text'", TextView.class);
        target.prof4Text = Utils.findRequiredViewAsType(source, R.id.prof4Text, "field 'prof4Text'", TextView.class);
        // Bound both as a field and as a click source, and the tapped view is passed to the
        // handler.
        view = Utils.findRequiredView(source, R.id.selfIntroductionText, "field 'selfIntroductionText' and method 'clickSelfIntroductionText'");
        target.selfIntroductionText = Utils.castView(view, R.id.selfIntroductionText, "field 'selfIntroductionText'", TextView.class);
        selfIntroductionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickSelfIntroductionText(v);
            }
        });
        // The layout rows are tap targets only. The nickname and height handlers receive the
        // tapped view, while the birthday, address and four profile rows take no argument.
        view = Utils.findRequiredView(source, R.id.nicknameLayout, "method 'clickNicknameLayout'");
        nicknameLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                  target.clickNicknameLayout(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.birthdayLayout, "method 'clickBirthdayLayout'");
        birthdayLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickBirthdayLayout();
            }
        });
        view = Utils.findRequiredView(source, R.id.addressLayout, "method 'clickAddressLayout'");
        addressLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickAddressLayout();
            }
        });
        view = Utils.findRequiredView(source, R.id.heightLayout, "method 'clickHeightLayout'");
        heightLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickHeightLayout(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.prof1Layout, "method 'clickProf1Layout'");
        prof1Layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickProf1Layout();
            }
        });
        view = Utils.findRequiredView(source, R.id.prof2Layout, "method 'clickProf2Layout'");
        prof2Layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickProf2Layout();
            }
        });
        view = Utils.findRequiredView(source, R.id.prof3Layout, "method 'clickProf3Layout'");
        prof3Layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickProf3Layout();
            }
        });
        view = Utils.findRequiredView(source, R.id.prof4Layout, "method 'clickProf4Layout'");
        prof4Layout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickProf4Layout();
            }
        });
        // The save and back buttons use the same debouncing, so rapid taps on save call
        // clickBtnSave once.
        view = Utils.findRequiredView(source, R.id.btnSave, "method 'clickBtnSave'");
        saveButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                  target.clickBtnSave();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                 target.clickBtnBack();
            }
        });

        // The resources come from the source view's context, so they follow that context's
        // configuration, such as its locale.
        Context context = source.getContext();
        Resources res = context.getResources();
        // Loaded at bind time. unbind does not clear these arrays.
        target.prefectures = res.getStringArray(R.array.prefectures);
        target.profileParams1 = res.getStringArray(R.array.profileParams1);
        target.profileParams2 = res.getStringArray(R.array.profileParams2);
        target.profileParams3 = res.getStringArray(R.array.profileParams3);
        target.profileParams4 = res.getStringArray(R.array.profileParams4);

    }

    /**
     * Throws on a second call. The fragment's view fields are nulled first, then each listener is
     * detached and its kept view dropped, so none of the twelve views can call into the fragment
     * after unbind.
     */
    @Override
    public void unbind() {
        MyProfileEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.thumbnail = null;
        target.attachmentSelectText = null;
        target.nicknameText = null;
        target.sexIcon = null;
        target.birthdayText = null;
        target.addressText = null;
        target.heightText = null;
        target.prof1Text = null;
        target.prof2Text = null;
        target.prof3Text = null;
        target.prof4Text = null;
        target.selfIntroductionText = null;

        // Each kept view loses its listener before the reference is dropped, since the view itself
        // may outlive the binding.
        thumbnailView.setOnClickListener(null);
        thumbnailView = null;
        selfIntroductionView.setOnClickListener(null);
        selfIntroductionView = null;
        nicknameLayout.setOnClickListener(null);
        nicknameLayout = null;
        birthdayLayout.setOnClickListener(null);
        birthdayLayout = null;
        addressLayout.setOnClickListener(null);
        addressLayout = null;
        heightLayout.setOnClickListener(null);
        heightLayout = null;
        prof1Layout.setOnClickListener(null);
        prof1Layout = null;
        prof2Layout.setOnClickListener(null);
        prof2Layout = null;
        prof3Layout.setOnClickListener(null);
        prof3Layout = null;
        prof4Layout.setOnClickListener(null);
        prof4Layout = null;
        saveButton.setOnClickListener(null);
        saveButton = null;
        backButton.setOnClickListener(null);
        backButton = null;
    }
}
