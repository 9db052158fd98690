package jp.ixdaro.Yggdrasil.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import jp.ixdaro.Yggdrasil.WebViewHelper;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebProtocolUtil {
    public static final String NATIVE_SCENE_PROTOCOL = "native://scene/";
    public static final String NATIVE_COPY_PROTOCOL = "native://copy/";
    public static final String MAIL_TO_PROTOCOL = "mailto:";
    public static final String LINE_PROTOCOL = "line://";
    public static final String LOBI_PROTOCOL = "lobi://";
    public static final String TWITTER_PROTOCOL = "twitter://";
    public static final String FACEBOOK_PROTOCOL = "fb://";
    public static final String NYANKO_PROTOCOL = "ponos-battlecats4://";

    /**
     * Returns true whenever an intent was built, even if both the launch and the fallback failed;
     * it returns false for an unknown prefix or an unhandled host.
     */
    public static boolean startActivity(Context context, final String url) {
        Intent intent = null;
        String backupUrl = null;

        if (url.startsWith(MAIL_TO_PROTOCOL)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            backupUrl = "market://details?id=com.google.android.gm";
        } else if (url.startsWith(LINE_PROTOCOL)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            backupUrl = "market://details?id=jp.naver.line.android";
        } else if (url.startsWith(TWITTER_PROTOCOL)) {
            Uri uri = Uri.parse(url);

            if (uri.getHost().equals("post")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                backupUrl = "https://twitter.com/intent/tweet?text=" + WebProtocolUtil.extractTwitterText(url);
            } else if (uri.getHost().equals("user")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                backupUrl = "https://twitter.com/" + uri.getQueryParameter("screen_name");
            }
        } else if (url.startsWith(FACEBOOK_PROTOCOL)) {
            // The URL itself is not opened: its text parameter is shared as plain text to the
            // Facebook package only, so a missing app causes ActivityNotFoundException and the
            // store page is opened instead.
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, WebProtocolUtil.extractFacebookText(url))
                    .setPackage("com.facebook.katana");
            backupUrl = "market://details?id=com.facebook.katana";
        } else if (url.startsWith("https://play")) {
            // No fallback is set here, so a failure to open this URL is ignored.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (url.startsWith(LOBI_PROTOCOL)) {
            Uri uri = Uri.parse(url);

            if (uri.getHost().equals("game_community")) {
                String gameId = uri.getQueryParameter("gameId");
                String backScheme = uri.getQueryParameter("backScheme");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                backupUrl = String.format("https://web.lobi.co/special/community-lp/%s?backScheme=%s", gameId, backScheme);
            } else if (uri.getHost().equals("group")) {
                String groupId = uri.getPath().substring(1);
                String backScheme = uri.getQueryParameter("backScheme");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                backupUrl = String.format("https://web.lobi.co/game/crash_fever/group/%s?backScheme=%s", groupId, backScheme);
            }
        } else if (url.startsWith(NYANKO_PROTOCOL)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            backupUrl = "https://play.google.com/store/apps/details?id=jp.co.ponos.battlecats";
        }

        if (intent == null) {
            return false;
        }

        // Only ActivityNotFoundException triggers the fallback, and any error from the fallback is
        // swallowed; other exceptions are printed and the method still returns true.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (backupUrl != null) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(backupUrl)));
                } catch (Exception ignore) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns the decoded value of the first text parameter, or null when there is none or the URL
     * does not parse; the value is returned raw because it goes into an intent extra.
     */
    public static String extractFacebookText(final String url) {
        try {
            final URI uri = new URI(url);
            final List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            for (final NameValuePair param : params) {
                if (param.getName().equals("text")) {
                    return param.getValue();
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first message value encoded again, because the caller appends it to a query
     * string; message=hello%20world decodes to "hello world" and comes back as hello+world.
     * Returns null when the parameter is absent or the URL fails to parse.
     */
    public static String extractTwitterText(final String url) {
        try {
            final URI uri = new URI(url);
            final List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            for (final NameValuePair param : params) {
                if (param.getName().equals("message")) {
                    return URLEncoder.encode(param.getValue(), "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean startSpecialAction(Context context, String url) {
        if (url.startsWith(NATIVE_SCENE_PROTOCOL)) {
            try {
                String scene = new URI(url).getPath();
                if (scene != null) {
                    WebViewHelper.callBackBrowserLinkAction(scene.split("/")[1]);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith(NATIVE_COPY_PROTOCOL)) {
            // The copy action always counts as handled, even if the URL fails to parse inside the
            // helper.
            WebProtocolUtil.copyInvitationCodeToClipboard(context, url);
        } else {
            return false;
        }

        return true;
    }

    public static void copyInvitationCodeToClipboard(Context context, String url) {
        try {
            URI uri = new URI(url);

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Uses the older text-only clipboard API; getQuery returns the query already decoded.
            clipboard.setText(uri.getQuery());

            // The toast text is a string resource looked up by name and passed as a resource id.
            Toast.makeText(context, context.getResources().getIdentifier("toast_copied_invitation_code", "string", context.getPackageName()), Toast.LENGTH_LONG).show();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
