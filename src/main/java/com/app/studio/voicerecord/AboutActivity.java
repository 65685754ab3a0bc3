package com.app.studio.voicerecord;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutActivity extends Activity {

    private TextView versionView;
    private TextView projectNameView;
    String packageName = "";
    Context context;
    RatingBar ratingBar;
    AdView adView;

    private static String getVersionName(Context context) {
        // Stays empty when getPackageInfo throws before the assignment.
        String version = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("log", e.getMessage());
        }
        return version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature has to be requested before setContentView; the title layout
        // itself is supplied right after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bar_activity);
        // Listeners created below read this field, so it is set before any of them exists.
        context = this;
        packageName = getApplicationContext().getPackageName();

        //Cliked bar gift
        ImageView btn_bar_gift = (ImageView) findViewById(R.id.img_bar_gift);
        btn_bar_gift.setOnClickListener(new AboutGiftListener(this));

        //Cliked bar settings
        ImageView btn_bar_settings = (ImageView) findViewById(R.id.img_bar_settings);
        btn_bar_settings.setOnClickListener(new AboutBackClickListener(this));

        projectNameView = (TextView) findViewById(R.id.project_name);
        projectNameView.setText(getResources().getString(R.string.app_name));
        versionView = (TextView) findViewById(R.id.version);
        // Example: an app_version string of "Version" and a versionName of "1.2" give "Version
        // 1.2".
        versionView.setText(getResources().getString(R.string.app_version) + " " + getVersionName(this));

        TextView app_website = (TextView) findViewById(R.id.app_website);
        String text = getString(R.string.about_new_app);
        SpannableString content = new SpannableString(text);
        // All three spans run from index 0 to the full length, so the whole text gets each style.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
        content.setSpan(new StyleSpan(Typeface.ITALIC), 0, content.length(), 0);
        app_website.setText(content);
        // The link text and the gift button share the same listener type, so both do the same
        // thing.
        app_website.setOnClickListener(new AboutGiftListener(this));

        TextView copyrights_one = (TextView) findViewById(R.id.copyrights_one);
        copyrights_one.setText(getResources().getString(R.string.app_name) + ", " + getResources().getString(R.string.app_copyright));
        TextView copyrights_two = (TextView) findViewById(R.id.copyrights_two);
        copyrights_two.setText(getResources().getString(R.string.app_copyright_year));

        ratingBar = (RatingBar) findViewById(R.id.rating_5_stars);
        ratingBar.setOnRatingBarChangeListener(new AboutRatingListener(this));

        // Any exception while setting up the banner, such as a missing adView, is dropped, so the
        // rest of the screen still works.
        try {
            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AboutAdListener(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Returning true for KEYCODE_SEARCH marks the key as handled, so the default search action
     * does not run; every other key goes to Activity's own handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
