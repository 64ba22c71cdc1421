/*
 * Hosts a WebView that shows one of three documents, chosen by a content key stored in the
 * arguments. onActivityCreated obtains ApplicationViewModel and subscribes one observer to the
 * LiveData that matches the key; each emitted string is loaded as a URL, and a null string or a
 * failed main load falls back to a built-in HTML page. onViewCreated configures the WebView and
 * installs a client whose error callbacks compare the failing URL with currentUrl, the URL last
 * passed to loadContent. onDestroyView unsubscribes by switching on the same key, so both switches
 * must list the same keys.
 */
package app.ui.info;

import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.R;
import app.ui.view.ViewUtils;

import com.dalrera.android.services.core.sfr.ui.application.ApplicationViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Show a web view with some some html contents.
 */
public class WebViewFragment extends Fragment {

    //
    // CONSTANTS
    //

    private static final String MIME_TYPE_HTML = "text/html";
    /**
     * Encoding and MIME type used when the built-in fallback HTML is loaded from a string.
     */
    private static final String ENCODING_UTF8 = "utf-8";
    private static final String BLANK_PAGE_URL = "about:blank";

    /**
     * Argument key written by bundleForContent and read in onActivityCreated.
     */
    private static final String KEY_CONTENT = "wsf_bks_c";

    private static final Logger LOG = LoggerFactory.getLogger(WebViewFragment.class);
    private ApplicationViewModel viewModel;
    /**
     * One shared instance, so onDestroyView removes exactly the observer added in
     * onActivityCreated. It treats the emitted string as a URL and uses the webView field, which
     * onViewCreated assigns earlier in the lifecycle.
     */
    private final Observer<String> contentObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String content) {
            loadContent(webView, content, null);
        }
    };

    /**
     * Marker of the content keys
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentMarker {
    }

    /**
     * Used to show the licenses
     *
     * @deprecated use the "licenses" content key
     */
    @Deprecated
    public static final int KIND_LICENSES = 4;

    /**
     * Used to show the mentions
     *
     * @deprecated use the "mentions" content key
     */
    @Deprecated
    public static final int KIND_MENTIONS = 5;

    private WebView webView;

    /**
     * Read from the arguments in onActivityCreated and reused by onDestroyView to pick which
     * LiveData to unsubscribe from.
     */
    private String contentKey = null;

    /**
     * URL of the last loadContent call, or null after the fallback page was loaded; the error
     * callbacks compare against it.
     */
    private String currentUrl = null;

    /**
     * Public no-argument constructor so the framework can re-create the fragment; the content key
     * travels only through the arguments.
     */
    public WebViewFragment() {
        // nothing
    }

    /**
     * Do the same job as {@link #bundleForContent(String)}
     *
     * @deprecated use {@link #bundleForContent(String)} instead
     */
    @Deprecated
    public static Bundle bundleForKind(int kind) {
        // Maps the old integer kind to a content key first; see contentKeyFor for how unknown
        // kinds are handled.
        return bundleForContent(contentKeyFor(kind));
    }

    /**
     * @deprecated use {@link #bundleForContent(String)} instead
     */
    @Deprecated
    public static WebViewFragment newInstance(int kind) {
        WebViewFragment fragment = new WebViewFragment();
        // setContentKey replaces the whole argument bundle with one holding only the content key.
        fragment.setContentKey(contentKeyFor(kind));
        return fragment;
    }

    /**
     * @deprecated use {@link #setContentKey(String)} instead
     */
    @Deprecated
    public void setKind(int kind) {
        setContentKey(contentKeyFor(kind));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to this fragment and built with the factory returned by
        // viewModelFactory.
        viewModel = ViewModelProviders.of(this, viewModelFactory()).get(ApplicationViewModel.class);

        Bundle args = getArguments();
        if (args != null) {
            contentKey = args.getString(KEY_CONTENT, null);
        }

        // A null or unrecognised key registers no observer, so nothing is ever loaded into the
        // WebView.
        if (contentKey != null) {
            switch (contentKey) {
                case "cgu":
                    viewModel.getCgu().observe(this, contentObserver);
                    break;
                case "mentions":
                    viewModel.getMentions().observe(this, contentObserver);
                    break;
                case "licenses":
                    viewModel.getLicenses().observe(this, contentObserver);
                    break;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dalrera_core_sfr_ui_webview_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Must mirror the switch in onActivityCreated, or the observer stays registered on the
        // LiveData.
        if (contentKey != null) {
            switch (contentKey) {
                case "cgu":
                    viewModel.getCgu().removeObserver(contentObserver);
                    break;
                case "mentions":
                    viewModel.getMentions().removeObserver(contentObserver);
                    break;
                case "licenses":
                    viewModel.getLicenses().removeObserver(contentObserver);
                    break;
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.dalrera_core_sfr_ui_webview_settings_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and file access are off, and LOAD_NO_CACHE makes every load skip the cache.
        settings.setJavaScriptEnabled(false); // XXX improve security by disabling JavaScript
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false); // XXX improve security by disabling content access

        // explicitly disables features that may be available through default settings
        settings.setPluginState(WebSettings.PluginState.OFF);
        // Removes these two named JavaScript interfaces in case the platform registered them by
        // default.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setVerticalScrollbarOverlay(true);
        // Alpha 1 out of 255, which is nearly transparent black.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        WebViewClient client = new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            private void handleRequestError(@Nullable WebView view, @Nullable WebResourceRequest request) {
                // Requests without a URL cannot match currentUrl and are ignored.
                if (request != null) {
                    Uri uri = request.getUrl();
                    String url = uri != null ? uri.toString() : null;
                    handleErrorUrl(view, url);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                handleRequestError(view, request);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                handleRequestError(view, request);
            }

            private void handleErrorUrl(@Nullable WebView view, @Nullable String url) {
                // Only an error on the URL last loaded by loadContent triggers the fallback, so
                // failing subresources leave the page alone. Loading the fallback sets currentUrl
                // to null, so a later error cannot match again and cause a loop.
                if (currentUrl != null && currentUrl.equals(url) && view != null) {
                    loadContent(view, null, null);
                }
            }

            // Older callback that carries the failing URL as a string; it goes through the same
            // URL check.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleErrorUrl(view, failingUrl);
            }

        };
        webView.setWebViewClient(client);

    }

    // INTERNAL STUFF

    /**
     * Create a bundle with needed parameters to initialize a new fragment
     *
     * @param contentKey the key of the content to show
     */
    public static Bundle bundleForContent(@ContentMarker String contentKey) {
        // Holds only the content key; a null key is stored as null and shows nothing.
        Bundle b = new Bundle();
        b.putString(KEY_CONTENT, contentKey);
        return b;
    }

    /**
     * To set the kind of the content to display
     *
     * @param contentKey the key of the content to show
     */
    public void setContentKey(@ContentMarker String contentKey) {
        // Replaces any existing arguments, so the last call wins.
        setArguments(WebViewFragment.bundleForContent(contentKey));
    }

    private void loadContent(@NonNull WebView webView, @Nullable String url, @Nullable Map<String, String> extra) {
        // Recorded before loading so that error callbacks fired during this load can already match
        // it.
        currentUrl = url;
        if (url != null) {
            if (extra == null) {
                // When extra is given, it is passed as additional HTTP request headers.
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, extra);
            }
        } else {
            // Clears the current page first, then writes the default canvas HTML in its place.
            webView.loadUrl(BLANK_PAGE_URL);

            float density = getResources().getDisplayMetrics().density;
            // Converts the pixel margin to CSS pixels; for example, 48 px at density 3.0 gives 16.
            int padding = (int) (getResources().getDimensionPixelSize(R.dimen.dalrera_common_ui_text_margin) / density);
            // The text colour follows the theme's textColorPrimary and is passed as a hex string
            // into the canvas format.
            int color = ViewUtils.getColorStateList(webView.getContext(), android.R.attr.textColorPrimary).getDefaultColor();
            // A null base URL with about:blank as the history URL loads the formatted HTML string
            // as the page.
            webView.loadDataWithBaseURL(
                    null,
                    getString(
                            R.string.dalrera_core_sfr_ui_webview_settings_default_canvas,
                            ViewUtils.toHexColor(color),
                            padding,
                            getString(R.string.dalrera_core_sfr_ui_webview_settings_default)
                    ),
                    MIME_TYPE_HTML,
                    ENCODING_UTF8,
                    "about:blank"
            );
            // Refreshes the view's drawable state after the new content is set.
            webView.refreshDrawableState();
        }
    }

    /**
     * KIND_LICENSES maps to "licenses"; any other int, including KIND_MENTIONS or an unknown value
     * such as 7, maps to "mentions".
     */
    private static String contentKeyFor(int kind) {
        final String contentKey;
        switch (kind) {
            case KIND_LICENSES:
                contentKey = "licenses";
                break;
            case KIND_MENTIONS:
            default:
                contentKey = "mentions";
                break;
        }
        return contentKey;
    }

    /**
     * Public hook whose result is handed to ViewModelProviders.of in onActivityCreated.
     */
    public ViewModelProvider.Factory viewModelFactory() {
        return null;
    }

}
