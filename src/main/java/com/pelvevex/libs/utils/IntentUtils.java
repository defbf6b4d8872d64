package com.pelvevex.libs.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import java.util.List;

/**
 * The intent utils class
 */
public class IntentUtils {

    /**
     * @param context Activity context to open
     * @param url     URL to open
     */
    public static void openLink(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // EXTRA_APPLICATION_ID lets the browser reuse the same window for links from this app.
            // NEW_TASK is needed because context may not be an Activity.
            i.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context, "error", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * @param mContext Activity context to call it
     * @param phone    The phone number to call
     */
    public static void call(Activity mContext, String phone) {
        // ACTION_CALL dials immediately and needs the CALL_PHONE permission. Nothing is caught
        // here, so a failure reaches the caller.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        mContext.startActivity(callIntent);
    }

    /**
     * @param mContext      Activity context to send mail
     * @param email         Email to send
     * @param subject       the Subject of email
     * @param choseApp_body Dialog title to choose send email
     */
    public static void sendMail(Activity mContext, String email, String subject, String choseApp_body) {
        try {
            // SENDTO with a mailto: Uri limits the chooser to apps that handle email.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(Intent.createChooser(emailIntent, choseApp_body));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param mContext    Activity context to open google play
     * @param packageName the Package name to search
     */
    public static void openGooglePlay(Context mContext, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            );
            // The market: scheme is handled only by a store app. Without one, only a toast is
            // shown.
            intent.setData(Uri.parse("market://details?id=" + packageName));
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param mContext   Activity context to open link FackBook
     * @param profile_id Page id to open link fackbook
     */
    public static void openFacebook(Context mContext, String profile_id) {
        Uri uri = Uri.parse("fb://profile/" + profile_id);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing is caught here, so ActivityNotFoundException reaches the caller when no app
        // handles fb: links.
        mContext.startActivity(intent);
    }

    /**
     * @param mContext   Activity content to open link twitter
     * @param screenName the Twitter page name
     */
    public static void openTwitter(Context mContext, String screenName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + screenName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // The app link is tried first, and the web profile is opened when it fails. This
            // fallback start is not guarded.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + screenName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * @param mContext Activity context to handle result
     */
    public static void getPhotoPath(Activity mContext) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        // The picked image comes back in onActivityResult under request code
        // KeyWordUtils.GALLERY_PICTURE.
        mContext.startActivityForResult(intent, KeyWordUtils.GALLERY_PICTURE);
    }

    /**
     * @param mContext  Activity to send message
     * @param number    The number to send sms
     * @param smsString The body string to send
     */
    public static void sendSMS(Context mContext, String number, String smsString) {
        Uri smsUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", smsString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Only a missing handler is caught; other exceptions reach the caller.
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, "Cannot send SMS!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param context Activity context to search
     * @param search  the String search
     */
    public static void searchGoogle(Context context, String search) {
        Uri uri = Uri.parse("https://www.google.com/#q=" + Uri.encode(search));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param context     Activity context to search
     * @param query       String search text
     * @param packageName the package name to search
     */
    public static void searchApp(Context context, String query, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setPackage(packageName);
            // The search is sent only to packageName. If that app has no search handler, the toast
            // is shown.
            intent.putExtra(SearchManager.QUERY, query);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Sorry, Can't search with: " + query + ", please try other!", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * @param context context to handle result
     * @param string1 not used
     * @param prompt  prompt to display
     */
    public static void record(Activity context, String string1, String prompt) {
        PackageManager pm = context.getPackageManager();

        // Starting only after a resolver is found avoids ActivityNotFoundException on devices
        // without speech recognition. string1 is not read.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);

            // The recognized text arrives in onActivityResult with request code 101.
            context.startActivityForResult(intent, 101);
        }
    }

    /**
     * @param context  The context of activity
     * @param itemRoot The item class to change activity
     */
    public static void changeActivity(Context context, Class<?> itemRoot) {
        Intent intent = new Intent().setClass(context, itemRoot);
        // CLEAR_TOP finishes activities above an existing instance of the target. NEW_TASK allows
        // a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param context The activity context to handle result
     * @param isVideo Indentify the video isVideo or not
     */
    public static void pickPath(Activity context, boolean isVideo) {
        try {
            Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream. The
            // result returns under request code 1000.
            mIntent.setType(isVideo == false ? "audio/*" : "video/*");
            context.startActivityForResult(Intent.createChooser(mIntent, "select"), 1000);
        } catch (Exception e) {
            Toast.makeText(context, "error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * enable Wi-Fi display
     */
    public static void enablingWiFiDisplay(Activity mActivity) {

        try {
            // The cast settings screen is preferred and the older Wi-Fi display settings are the
            // fallback. Each is resolved before starting, so an unsupported device gets a toast
            // instead of an exception.
            final Intent intent = new Intent("android.settings.CAST_SETTINGS");

            //Opening Cast screen
            final PackageManager packageManager = mActivity.getPackageManager();

            List<ResolveInfo> activities = packageManager.
                    queryIntentActivities(intent, 0);


            if (activities.size() != 0) {
                //Start Cast screen activity
                mActivity.startActivity(intent);

            } else if (packageManager.queryIntentActivities(new Intent("android.settings.WIFI_DISPLAY_SETTINGS"), 0).size() != 0) {
                mActivity.startActivity(new Intent("android.settings.WIFI_DISPLAY_SETTINGS"));
            } else {
                Toast.makeText(mActivity.getApplicationContext(), "Device not supported", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(mActivity.getApplicationContext(), "Device not supported", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

}
