/*
 * Routes WebView download requests to one of two handlers. Data and blob URLs open the current
 * page in a Custom Tab, pinned to Chrome when it is installed. Every other URL is queued with the
 * system DownloadManager, carrying the WebView's cookies and user agent, and is saved in the
 * public Downloads folder. The constructor installs the listener, so mainActivity.webView must
 * already exist when this class is created.
 */
package com.DRABEDOR.app;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

public class WebFileDownload {

    /**
     * Supplies the WebView, the package manager and the download system service.
     */
    private final MainActivity mainActivity;

    public WebFileDownload(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        mainActivity.webView.setDownloadListener((url,
                                                  userAgent,
                                                  contentDisposition,
                                                  mimetype,
                                                  contentLength) -> {
            /// Data and blob URLs can't be handed to the DownloadManager.
            /// Open the current page in a Custom Tab instead.
            if(url.startsWith("data:") || url.startsWith("blob:")) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                // Pins the tab to Chrome; otherwise the system picks whichever browser handles
                // Custom Tabs.
                if(isChromeExist()) customTabsIntent.intent.setPackage("com.android.chrome");
                // Launches the page's URL, not the data or blob URL that triggered the download.
                customTabsIntent.launchUrl(this.mainActivity, Uri.parse(mainActivity.webView.getUrl()));
            }else {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                String cookie = CookieManager.getInstance().getCookie(url);
                // DownloadManager makes its own request, so the session cookies are forwarded
                // explicitly.
                request.addRequestHeader("cookie", cookie);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file…");
                // guessFileName prefers the Content-Disposition name, then the URL path; for
                // example, ".../report.pdf" gives "report.pdf".
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                // Uses the same inputs as the title, so the saved name matches the notification.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                DownloadManager dm = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(mainActivity, "Downloading File...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when the package lookup succeeds; NameNotFoundException means Chrome is
     * absent.
     */
    private boolean isChromeExist() {
        PackageManager packageManager = this.mainActivity.getPackageManager();
        try {
            // API 33 and above take PackageInfoFlags; older levels use the int-flag overload.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) packageManager.getPackageInfo("com.android.chrome", PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA));
            else packageManager.getPackageInfo("com.android.chrome", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
