/*
 * Runs MainActivity under Robolectric and checks its start-up and what happens when its WebView
 * starts a download. The download helper calls the WebView's registered download listener
 * directly, as a page would. An ordinary URL must become a DownloadManager request. Blob and data
 * URLs must instead start an activity for the current page.
 */
package com.DRABEDOR.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resolving the launch intent from the package manager ties each test to the manifest's
     * launcher entry.
     */
    private final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.DRABEDOR.app");
    /**
     * setup() runs create, start and resume, so onCreate has built the WebView and loaded the home
     * page before any test body runs.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

    private void download(String url) {
        // The disposition names report.pdf, which the download test expects as title and file
        // name.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "TestAgent/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", 10);
    }

    @Test
    public void startShowsHomePage() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Child 0 of the content frame being the WebView shows it was set as the whole content
        // view.
        assertSame(activity.webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(MainActivity.HOME_URL, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void fileGoesToDownloadManager() {
        String url = "https://example.com/get?id=7";
        CookieManager.getInstance().setCookie(url, "session=abc");
        download(url);
        // Index 0 is this download, since each test gets a fresh activity.
        ShadowDownloadManager.ShadowRequest request = shadowOf(
                shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0));
        assertEquals("application/pdf", request.getMimeType());
        assertTrue(request.getRequestHeaders().contains(new Pair<>("cookie", "session=abc")));
        assertTrue(request.getRequestHeaders().contains(new Pair<>("User-Agent", "TestAgent/1")));
        assertEquals("report.pdf", request.getTitle());
        assertTrue(request.getDestination().getPath().endsWith("/Download/report.pdf"));
        assertEquals("Downloading File...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inlineDataOpensCurrentPageInCustomTab() {
        // The started intent must carry this page, not the blob URL.
        activity.webView.loadUrl("https://example.com/page");
        download("blob:https://example.com/1");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/page", tab.getDataString());
        // With no Chrome installed, no package is pinned.
        assertNull(tab.getPackage());
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
        download("data:text/plain,hi");
        assertEquals("com.android.chrome", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
