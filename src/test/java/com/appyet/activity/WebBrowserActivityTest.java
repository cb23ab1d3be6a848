/*
 * Checks WebBrowserActivity: a URL the app opens starts this activity and loads in its WebView,
 * and its WebViewClient hands non-web links to other apps. The package manager is given two apps
 * for a tel: link, so the test can see the chooser prompt, the intent it starts, and the toast
 * shown when no app resolves a link.
 */
package com.appyet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.appyet.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    private WebBrowserActivity open(String url) {
        // openUrl starts the activity through the application, so the intent is taken from the
        // application's started activities and built into an activity here.
        TestSupport.appContext().openUrl(url);
        Intent intent = shadowOf(TestSupport.appContext()).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void aLinkOpenedInTheAppShowsInTheBrowser() {
        WebBrowserActivity activity = open("https://news.example.com/story/1");
        assertEquals("https://news.example.com/story/1", shadowOf(activity.webView).getLastLoadedUrl());
    }

    private static ResolveInfo app(String label, String name) {
        ResolveInfo info = new ResolveInfo();
        // The label is what the prompt lists; the package and class name identify the activity
        // that the chosen item starts.
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        return info;
    }

    @Test
    public void linksToOtherAppsPromptForTheAppOrSayNoneCanOpenThem() {
        WebBrowserActivity activity = open("https://news.example.com/contact");
        // Both apps are registered for this ACTION_VIEW intent on the tel: URI that the page's
        // link uses.
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5550100"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, app("Phone", "phone"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, app("Skype", "skype"));

        // the page's tel: link: the controller's prompt lists the apps, the pick opens it in that app
        assertEquals(true, shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "tel:5550100"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt lists the apps by label, in the order they were registered.
        assertArrayEquals(new CharSequence[] {"Phone", "Skype"}, shadowOf(prompt).getItems());
        // Item 1 is the second app, so its Main class is started with the same tel: data.
        shadowOf(prompt).clickOnItem(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.skype.Main", started.getComponent().getClassName());
        assertEquals(Uri.parse("tel:5550100"), started.getData());

        // a link no app opens: the controller's message
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "geo:0,0?q=cafe");
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());

        // web links stay in the browser
        assertEquals(false, shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://news.example.com/2"));
    }
}
