/*
 * Helpers for filling views: showNativeAdmob copies the fields of a loaded NativeAd into the
 * NativeAdView found under a container, registers each child view with the ad, and then makes both
 * visible. Images go through loadImage, which builds a Glide request from a path or URI. For type
 * "Music", loadImage first asks getAlbumImage to turn an audio file path into a MediaStore
 * album-art URI, and getAlbumImage falls back to the path it was given, so loadImage always has
 * something to load. All methods are static and keep no state.
 */
package com.pelvevex.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.voice.changer.R;

import java.util.Objects;

public class ViewUtils {
    /**
     * Does nothing unless the container holds R.id.mainAds and the ad is non-null. Each text field
     * is cleared to "" when the ad lacks it, so a reused layout shows no text from an earlier ad.
     * Every child is registered on the NativeAdView even when it is empty.
     */
    public static void showNativeAdmob(NativeAd nativeAd, View mainView) {
        NativeAdView admob = mainView.findViewById(R.id.mainAds);
        if (admob != null && nativeAd != null) {
            RatingBar rb = admob.findViewById(R.id.appinstall_stars);
            TextView tvStarValue = admob.findViewById(R.id.stars_value);
            TextView tvPrice = admob.findViewById(R.id.appinstall_price);
            ImageView ivIcon = admob.findViewById(R.id.appinstall_app_icon);
            TextView tvTitle = admob.findViewById(R.id.appinstall_headline);
            TextView tvDes = admob.findViewById(R.id.appinstall_body);
            CardView btnDown = admob.findViewById(R.id.appinstall_call_to_action);
            MediaView mainMedia = admob.findViewById(R.id.appinstall_media);
            TextView tv = admob.findViewById(R.id.tvDownload);

            if (nativeAd.getHeadline() != null) {
                tvTitle.setText(nativeAd.getHeadline());
            }else {
                tvTitle.setText("");
            }
            admob.setHeadlineView(tvTitle);

            if (nativeAd.getBody() != null) {
                tvDes.setText(nativeAd.getBody());
            }else {
                tvDes.setText("");
            }
            admob.setBodyView(tvDes);
            if (nativeAd.getCallToAction() != null) {
                tv.setText(nativeAd.getCallToAction());
            }else {
                tv.setText("");
            }
            admob.setCallToActionView(btnDown);
            // The icon comes from the ad's icon when there is one, preferring its drawable over
            // its URI. Otherwise the first of the ad's images stands in, and with neither the icon
            // view is hidden. A URI goes through loadImage with type "image", which takes the
            // cropped, non-music path with no placeholder.
            if (nativeAd.getIcon() != null) {
                ivIcon.setVisibility(View.VISIBLE);
                if (nativeAd.getIcon().getDrawable() != null){
                    ivIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
                }else if (nativeAd.getIcon().getUri() != null){
                    loadImage(ivIcon, nativeAd.getIcon().getUri().toString(), "image", true);
                }
            } else {
                if (nativeAd.getImages().size() > 0){
                    if (nativeAd.getImages().get(0) != null){
                        ivIcon.setVisibility(View.VISIBLE);
                        if (nativeAd.getImages().get(0).getDrawable() != null){
                            ivIcon.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                        } else if (nativeAd.getImages().get(0).getUri() != null){
                            loadImage(ivIcon, Objects.requireNonNull(nativeAd.getImages().get(0).getUri()).toString(), "image", true);
                        }
                    }else ivIcon.setVisibility(View.GONE);
                }else ivIcon.setVisibility(View.GONE);
            }
            admob.setIconView(ivIcon);

            // Joins advertiser and price with " - " only when both are non-empty: advertiser
            // "Studio" and price "Free" give "Studio - Free", a price alone gives "Free", and
            // neither gives "".
            String price = "";
            if (nativeAd.getAdvertiser() != null && !nativeAd.getAdvertiser().equals("")) {
                price = nativeAd.getAdvertiser();
            }
            if (nativeAd.getPrice() != null && !nativeAd.getPrice().equals("")) {
                if (!price.equals("")) {
                    price += " - ";
                }
                price += nativeAd.getPrice();
            }
            tvPrice.setText(price);
            admob.setPriceView(tvPrice);
            // Stars are shown only for ratings above 3.7. The bar gets the rating divided by 5
            // minus 0.08, so an ad rated 4.5 sets 0.82, while the text view, when the layout has
            // one, shows the raw 4.5.
            if (nativeAd.getStarRating() != null && nativeAd.getStarRating() > 3.7f) {
                rb.setVisibility(View.VISIBLE);
                rb.setRating((float) (nativeAd.getStarRating() / 5d) - 0.08f);
                if (tvStarValue != null){
                    tvStarValue.setText(nativeAd.getStarRating() + "");
                }
            } else {
                rb.setVisibility(View.GONE);
                if (tvStarValue != null){
                    tvStarValue.setText("");
                }
            }
            admob.setStarRatingView(rb);
            TouchEffectUtils.attach(btnDown);
            // Any exception while attaching media or the ad is printed and swallowed. If it is
            // thrown before the last two lines, the container and ad view keep their previous
            // visibility.
            try {
                if (nativeAd.getMediaContent() != null)
                    mainMedia.setMediaContent(nativeAd.getMediaContent());
                mainMedia.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                admob.setMediaView(mainMedia);
                admob.setNativeAd(nativeAd);
                mainView.setVisibility(View.VISIBLE);
                admob.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the audio row whose DATA column equals dir and appends its ALBUM_ID to the artwork
     * URI, so album id 42 adds /42. With no matching row, a null cursor or any exception, dir
     * itself is returned unchanged.
     */
    public static String getAlbumImage(Context context, String dir) {
        String path = dir;
        try {
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID};
            String selection = MediaStore.Audio.Media.DATA + "=?";
            String[] selectionArgs = {dir};
            Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            // Only the first matching row is read, and the cursor is closed on both the found and
            // the not-found path.
            if (cursor != null && cursor.moveToFirst()) {
                int albumId_columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                long albumId = cursor.getLong(albumId_columnIndex);
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
                cursor.close();
                path = albumArtUri.toString();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {}
        return path;
    }

    /**
     * Type "Music" loads album art looked up from dir and shows the music drawable when Glide
     * fails; any other type loads dir directly. isCrop picks centerCrop, with a play placeholder
     * only for "Videos", and otherwise centerInside. Every request caches to disk with
     * DiskCacheStrategy.ALL.
     */
    public static void loadImage(ImageView imageView, String dir, String type, boolean isCrop) {
        try {
            if ("Music".equals(type)) {
                Glide.with(imageView.getContext()).load(getAlbumImage(imageView.getContext(),dir))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop().error(R.drawable.ic_music_black2).into(imageView);
            } else {
                RequestBuilder<Drawable> requestBuilder = Glide.with(imageView.getContext()).load(dir)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                if (isCrop) {
                    if (type.equals("Videos")) {
                        requestBuilder.placeholder(R.drawable.ic_play);
                    }
                    requestBuilder.centerCrop().into(imageView);
                } else {
                    requestBuilder.centerInside().into(imageView);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
