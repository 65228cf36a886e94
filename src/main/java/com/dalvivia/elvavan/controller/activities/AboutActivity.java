/*
 * Shows the about screen and connects each link, icon and button in its layout to a listener that
 * logs an analytics event and then hands the user to another app through an implicit intent.
 * Social icons carry their target URI in the view tag, while the site and mail entries use their
 * displayed text, so editing the layout text or tags changes where a tap leads. Four of the five
 * listeners catch ActivityNotFoundException and do nothing more, so a tap with no matching app has
 * no visible effect. The analytics session is started in onStart and stopped in onStop.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.model.utils.Analytics;

import java.util.List;
import java.util.Stack;

/** Activity с информацей о приложении. */
public class AboutActivity extends Activity {

    /**
     * Вызывается, когда нажата ссылка на социальную сеть.
     */
    private final View.OnClickListener _onClickSocialProfileLinkListener = v -> {
        final Uri socialProfileUri;
        // The view is cast to ImageView, so this listener must only be set on image views whose
        // tag holds a full profile URI. The same tag string is both the analytics label and the
        // target.
        final ImageView button = (ImageView) v;
        Analytics.sendEvent("Экран о приложении",
                "Переход по ссылке",
                button.getTag().toString());
        socialProfileUri = Uri.parse(button.getTag().toString());
        final Intent socialIntent = new Intent(Intent.ACTION_VIEW, socialProfileUri);
        try {
            // If no installed app can view the URI, the exception is caught and the tap is
            // dropped.
            startActivity(socialIntent);
        } catch (final ActivityNotFoundException e) {
        }
    };

    /**
     * Вызывается, когда нажата ссылка сайта.
     */
    private final View.OnClickListener _onClickLinkListener = v -> {
        final Uri srcUri;
        // The link is the view's visible text itself, so that text has to parse as a URI that a
        // browser can handle.
        final TextView linkText = (TextView) v;
        Analytics.sendEvent("Экран о приложении",
                "Переход по ссылке", linkText.getText().toString());
        srcUri = Uri.parse(linkText.getText().toString());
        final Intent srcIntent = new Intent(Intent.ACTION_VIEW, srcUri);
        try {
            startActivity(srcIntent);
        } catch (final ActivityNotFoundException e) {
        }

    };

    /**
     * Вызывается, когда нажата ссылка на email.
     */
    private final View.OnClickListener _onClickMailListener = v -> {
        // The displayed text becomes the recipient and goes into EXTRA_EMAIL as a one-element
        // array, which is the form that extra expects.
        final TextView linkText = (TextView) v;

        Analytics.sendEvent("Экран о приложении",
                "Нажатие кнопки", "Напишите нам на почту");

        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The wildcard type by itself would match many sharing apps. createEmailOnlyChooserIntent
        // narrows the choice to mail clients.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{linkText.getText().toString()});
        try {
            startActivity(createEmailOnlyChooserIntent(intent,
                    getString(R.string.send_via_email)));
        } catch (ActivityNotFoundException ex) {

        }
    };

    /**
     * Вызывается, когда нажата ссылка для поделиться приложением.
     */
    private final View.OnClickListener _onClickShareListener = v -> {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        Analytics.sendEvent("Экран о приложении",
                "Нажатие кнопки", "Поделиться");

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_theme));
        // The shared text is the share message, then a blank line, then the home page URL.
        intent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_text) + "\n\n" + getString(R.string.home_page_url));

        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (final ActivityNotFoundException e) {
        }
    };

    /**
     * Вызывается, когда нажата кнопка для написания отзыва на маркете.
     */
    private final View.OnClickListener _onClickWriteReviewListener = v -> {
        Analytics.sendEvent("Экран о приложении",
                "Нажатие кнопки", "Оставить отзыв");
        try {
            // This first tries the store app's market URI. If no app handles that scheme, the
            // catch block opens the same details page over HTTP in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?" + "id=com.elvavan")));
        } catch (final ActivityNotFoundException e) {

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?"
                            + "id=com.elvavan")));
        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow enabled in onCreate acts the same as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the screen event below is sent while a session is
        // open.
        Analytics.initFlurryAgent(this);
        Analytics.sendScreen("Экран о приложении");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.btn_share).setOnClickListener(_onClickShareListener);
        findViewById(R.id.btn_write_review).setOnClickListener(_onClickWriteReviewListener);

        findViewById(R.id.text_app_site).setOnClickListener(_onClickLinkListener);

        // All five social icons share one listener, and the tag on each image decides where it
        // leads.
        findViewById(R.id.img_fb_url).setOnClickListener(_onClickSocialProfileLinkListener);
        findViewById(R.id.img_vk_url).setOnClickListener(_onClickSocialProfileLinkListener);
        findViewById(R.id.img_instagram_url).setOnClickListener(_onClickSocialProfileLinkListener);
        findViewById(R.id.img_google_plus_url).setOnClickListener(_onClickSocialProfileLinkListener);
        findViewById(R.id.img_twitter_url).setOnClickListener(_onClickSocialProfileLinkListener);

        findViewById(R.id.text_mail).setOnClickListener(_onClickMailListener);

		// getActionBar can return null when the theme has no action bar, hence the check.
		final ActionBar ab = getActionBar();
		if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Вызывается для отображения диалога выбора клиента для написания письма.
     *
     * @param intent  Интент для старта клиента.
     * @param title   Заголовок диалога.
     * @return  Интент для создания диалога.
     */
    public Intent createEmailOnlyChooserIntent(final Intent intent, final CharSequence title)
	{
		// Each mail client found gets its own copy of the ACTION_SEND intent, pinned to its
		// package with setPackage. The recipient and type extras survive, and the chooser only
		// lists mail apps.
		final Stack<Intent> targetIntents = new Stack<Intent>();
		// The mailto SENDTO intent only serves as a probe to find which packages are mail clients.
		// It is never started.
		final Intent tempIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","info@domain.com", null));
		final List<ResolveInfo> resInfo = this.getPackageManager()
				.queryIntentActivities(tempIntent, 0);
		for (ResolveInfo resolveInfo : resInfo)
		{
			final Intent targeted = new Intent(intent);
			targeted.setPackage(resolveInfo.activityInfo.packageName);
			targetIntents.add(targeted);
		}

		if (!targetIntents.isEmpty())
		{
			// The first targeted intent becomes the chooser's main target and the rest go in
			// EXTRA_INITIAL_INTENTS. For example, with three mail apps, remove(0) takes one and
			// the other two are passed as initial intents, so all three are offered.
			final Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), title);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
			return chooserIntent;
		}
		else
		{
			return Intent.createChooser(intent, title);
		}
	}

    @Override
    protected void onStop() {
        Analytics.stopFlurryAgent(this);
        super.onStop();
    }
}
