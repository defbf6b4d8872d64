/*
 * Builds and shows the app's dialogs: a list picker, a voice-effect slider panel, a karaoke slider
 * panel, two text prompts and a trim-range picker for a song. The slider panels keep every value
 * in integer preferences through Utils, so those preferences are the state shared between openings
 * of a panel and with the rest of the app. Results leave through sendEvent as String arrays whose
 * first element names the event. The list picker can hand off to the array-based text prompt, and
 * the voice panel hands off to the five-argument prompt to save a preset. Every dialog is built
 * fresh on each call, and no view is kept between calls.
 */
package com.pelvevex.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.pelvevex.ads.NativeBannerAds;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.FileProcessingUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.voice.changer.R;

import it.sephiroth.android.library.rangeseekbar.RangeSeekBar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds no fields. sendEvent is called from the static methods as well, so it must be a static
 * member inherited from InterfaceUtils.
 */
public class CustomDialog extends InterfaceUtils {

    /**
     * Shows arrayList in a grid, and the chosen entry is written into the last slot of args before
     * args is sent. args must have at least one element: for args {"X", "old"} and a tap on
     * "Road", the event is {"X", "Road"}. The caller's array is changed in place.
     */
    public static void showListDialog(final Activity mActivity, final ArrayList<String> arrayList, final String args[]) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_list_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // Keeps the window's other attributes but makes the dialog span the full screen width,
        // with its height wrapped to its content. The same sizing block appears in each full-width
        // dialog below.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
            }
        }

        GridView mListView = dialog.findViewById(R.id.lvMain);
        Button btnAdd = dialog.findViewById(R.id.btnAddANewPlaylist);

        // Uses the platform's one-line list item layout, so a grid position indexes arrayList
        // directly.
        mListView.setAdapter(new ArrayAdapter<>(mActivity,
                android.R.layout.simple_list_item_1, arrayList));
        // The listeners are attached after show(), which works because clicks are only handled
        // later on the UI thread.
        dialog.show();
        {
            mListView.setOnItemClickListener((parent, view, position, id) -> {
                // Overwrites the caller's last element instead of copying the array, so the caller
                // sees the chosen value afterwards.
                args[args.length-1] = arrayList.get(position);
                sendEvent(args);
                dialog.dismiss();
            });
            btnAdd.setOnClickListener(v -> {
                // Passes the same args array on, so the prompt uses its current last element as
                // the hint and then overwrites that element with the typed name.
                CustomDialog.showEditTextDialog(mActivity, "Add new playlist", "Enter a name", args);
                dialog.dismiss();
            });
        }
    }

    /**
     * Shows the voice-effect panel with nine sliders bound to the preference keys named after
     * them. Each preset or reset button moves sliders, and their listeners from initItemDialog
     * save each new value before the button sends "VoiceChanger". Saved presets are listed as
     * buttons that load all nine values at once.
     */
    public void alertVoiceChangerOption(final Activity mActivity) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_effects_dialog);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
            }
        }

        RelativeLayout rlOk = dialog.findViewById(R.id.rlOk);
        RelativeLayout rlSavePreset = dialog.findViewById(R.id.rlSavePreset);

        TextView tvVolume = dialog.findViewById(R.id.tvVolume);
        TextView tvPitch = dialog.findViewById(R.id.tvPitch);
        TextView tvTempo = dialog.findViewById(R.id.tvTempo);
        TextView tvEcho = dialog.findViewById(R.id.tvEcho);
        TextView tvReverb = dialog.findViewById(R.id.tvReverb);
        TextView tvFlanger = dialog.findViewById(R.id.tvFlanger);
        TextView tvGate = dialog.findViewById(R.id.tvGate);


        TextView tvEchoMain = dialog.findViewById(R.id.tvEchoMain);
        TextView tvFilter = dialog.findViewById(R.id.tvFilter);

        SeekBar sbVolume = dialog.findViewById(R.id.sbVolume);
        SeekBar sbPitch = dialog.findViewById(R.id.sbPitch);
        SeekBar sbTempo = dialog.findViewById(R.id.sbTempo);
        SeekBar sbEcho = dialog.findViewById(R.id.sbEcho);
        SeekBar sbReverb = dialog.findViewById(R.id.sbReverb);
        SeekBar sbFlanger = dialog.findViewById(R.id.sbFlanger);
        SeekBar sbGate = dialog.findViewById(R.id.sbGate);

        SeekBar sbEchoMain = dialog.findViewById(R.id.sbEchoMain);
        SeekBar sbFilter = dialog.findViewById(R.id.sbFilter);

        LinearLayout llPreset = dialog.findViewById(R.id.llPreset);

        View cvMain = dialog.findViewById(R.id.cvMain);

        // Hands the cvMain container to NativeBannerAds.getView. The dialog's own logic does not
        // depend on what is placed there.
        NativeBannerAds.getView(cvMain);


        // Sets the neutral values: 50 for the centred sliders and 0 for reverb, filter and main
        // echo. Each setProgress fires the listener from initItemDialog, so the preferences are
        // already updated when the event is sent. A slider that already holds the value fires no
        // change, but its preference already matches.
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnReset).setOnClickListener(v -> {
            sbVolume.setProgress(50);
            sbPitch.setProgress(50);
            sbTempo.setProgress(50);
            sbEcho.setProgress(50);

            sbReverb.setProgress(0);
            sbFilter.setProgress(0);
            sbEchoMain.setProgress(0);


            sbFlanger.setProgress(50);
            sbGate.setProgress(50);

            sendEvent(new String[]{"VoiceChanger"});
        });
        // The genre buttons change only echo, flanger and gate, so volume, pitch, tempo and the
        // rest keep their current values. For example, Classical gives 55 / 40 / 54.
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnClassical).setOnClickListener(v -> {
            sbEcho.setProgress(55);

            sbFlanger.setProgress(40);
            sbGate.setProgress(54);

            sendEvent(new String[]{"VoiceChanger"});
        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnDance).setOnClickListener(v -> {
            sbEcho.setProgress(57);

            sbFlanger.setProgress(52);
            sbGate.setProgress(50);

            sendEvent(new String[]{"VoiceChanger"});
        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnFolk).setOnClickListener(v -> {
            sbEcho.setProgress(53);

            sbFlanger.setProgress(50);
            sbGate.setProgress(45);

            sendEvent(new String[]{"VoiceChanger"});
        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnHeavy).setOnClickListener(v -> {

            sbEcho.setProgress(54);
            sbFlanger.setProgress(58);
            sbGate.setProgress(50);

            sendEvent(new String[]{"VoiceChanger"});
        });


        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnHipHop).setOnClickListener(v -> {
            sbEcho.setProgress(55);
            sbFlanger.setProgress(50);
            sbGate.setProgress(54);

            sendEvent(new String[]{"VoiceChanger"});
        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnJazz).setOnClickListener(v -> {
            sbEcho.setProgress(53);

            sbFlanger.setProgress(40);
            sbGate.setProgress(54);

            sendEvent(new String[]{"VoiceChanger"});
        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnPop).setOnClickListener(v -> {
            sbEcho.setProgress(45);

            sbFlanger.setProgress(54);
            sbGate.setProgress(40);

            sendEvent(new String[]{"VoiceChanger"});
        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnRock).setOnClickListener(v -> {
            sbEcho.setProgress(55);

            sbFlanger.setProgress(50);
            sbGate.setProgress(55);

            sendEvent(new String[]{"VoiceChanger"});
        });


        TouchEffectUtils.attach(rlOk);
        TouchEffectUtils.attach(rlSavePreset);

        // init first
        if (Utils.getIntPreferences(mActivity, "sbVolume") == 0 &&
                Utils.getIntPreferences(mActivity, "sbPitch") == 0 &&
                Utils.getIntPreferences(mActivity, "sbTempo") == 0 &&
                Utils.getIntPreferences(mActivity, "sbEcho") == 0 &&
                Utils.getIntPreferences(mActivity, "sbReverb") == 0 &&
                Utils.getIntPreferences(mActivity, "sbFlanger") == 0 &&
                Utils.getIntPreferences(mActivity, "sbGate") == 0) {
            // Runs only when all seven checked keys read 0. The keys sbEchoMain and sbFilter are
            // not part of the check but are reset here too. A state the user left with all seven
            // at 0 looks the same as first use and is replaced by these defaults.
            Utils.setIntPreferences(mActivity, "sbVolume", 50);
            Utils.setIntPreferences(mActivity, "sbPitch", 50);
            Utils.setIntPreferences(mActivity, "sbTempo", 50);
            Utils.setIntPreferences(mActivity, "sbEcho", 50);
            Utils.setIntPreferences(mActivity, "sbEchoMain", 0);
            Utils.setIntPreferences(mActivity, "sbFilter", 0);
            Utils.setIntPreferences(mActivity, "sbReverb", 0);
            Utils.setIntPreferences(mActivity, "sbFlanger", 50);
            Utils.setIntPreferences(mActivity, "sbGate", 50);
        }

        // Must run after the defaults are written, so each slider and label starts from a value
        // that is already stored.
        initItemDialog(mActivity, "sbVolume", tvVolume, sbVolume);
        initItemDialog(mActivity, "sbPitch", tvPitch, sbPitch);
        initItemDialog(mActivity, "sbTempo", tvTempo, sbTempo);
        initItemDialog(mActivity, "sbEcho", tvEcho, sbEcho);
        initItemDialog(mActivity, "sbReverb", tvReverb, sbReverb);
        initItemDialog(mActivity, "sbFlanger", tvFlanger, sbFlanger);
        initItemDialog(mActivity, "sbGate", tvGate, sbGate);
        initItemDialog(mActivity, "sbEchoMain", tvEchoMain, sbEchoMain);
        initItemDialog(mActivity, "sbFilter", tvFilter, sbFilter);

        rlOk.setOnClickListener(v -> dialog.dismiss());

        rlSavePreset.setOnClickListener(v -> {
            dialog.dismiss();
            // The tag "Save_Preset" is not RENAME or CREATE_VOICE, so the folder row stays hidden.
            // The field is filled with "My Preset", and OK sends {"Save_Preset", name}.
            CustomDialog.showEditTextDialog(mActivity, "Save_Preset", "Save Custom preset", "take a name", "My Preset");
        });

        // Clears any children from the layout before adding one row per preset name returned by
        // FileUtils.getPresets.
        llPreset.removeAllViews();
        for (final String presetName : FileUtils.getPresets(mActivity)) {
            // Inflated with no parent. Each row is added to llPreset at the end of the loop body.
            View viewGroup = LayoutInflater.from(mActivity).inflate(com.pelvevex.ninexgenlibs.R.layout.group_button, null);

            Button btnPreset = viewGroup.findViewById(com.pelvevex.ninexgenlibs.R.id.btnPreset);
            ImageView imgDelete = viewGroup.findViewById(com.pelvevex.ninexgenlibs.R.id.imgDelete);

            // Deletes the stored preset and removes only this row, using the captured viewGroup.
            // The rest of the list stays as it is.
            imgDelete.setOnClickListener(v -> {
                Toast.makeText(mActivity, "delete " + presetName, Toast.LENGTH_LONG).show();
                FileUtils.deletePreset(mActivity, presetName);
                llPreset.removeView(viewGroup);
            });

            btnPreset.setOnClickListener(v -> {
                // A null result is skipped. If a key is missing, getInt throws, and the catch
                // stops the remaining sliders and the event, but the sliders already set have also
                // been saved through their listeners.
                JSONObject item = FileUtils.getPreset(mActivity, presetName);
                if (item != null) {
                    try {
                        sbVolume.setProgress(item.getInt("sbVolume"));
                        sbPitch.setProgress(item.getInt("sbPitch"));
                        sbTempo.setProgress(item.getInt("sbTempo"));
                        sbEcho.setProgress(item.getInt("sbEcho"));
                        sbReverb.setProgress(item.getInt("sbReverb"));
                        sbFlanger.setProgress(item.getInt("sbFlanger"));
                        sbGate.setProgress(item.getInt("sbGate"));
                        sbEchoMain.setProgress(item.getInt("sbEchoMain"));
                        sbFilter.setProgress(item.getInt("sbFilter"));

                        sendEvent(new String[]{"VoiceChanger"});
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            btnPreset.setText(presetName);
            llPreset.addView(viewGroup);
        }
        // Shown last, after the preset rows exist.
        dialog.show();
    }

    /**
     * Sets the slider from its stored value before attaching the listener, so the initial load
     * neither writes back nor sends an event. onProgressChanged saves every change, whether from
     * the user or from code (fromUser is ignored), which is how reset, genre and preset buttons
     * get saved. The event is sent only in onStopTrackingTouch, so one drag sends one event
     * however many steps it passes through.
     */
    private void initItemDialog(final Context context, final String name, final TextView tv, SeekBar seekBar) {
        {
            seekBar.setProgress(Utils.getIntPreferences(context, name));
            tv.setText("" + (Utils.getIntPreferences(context, name)));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.setIntPreferences(context, name, progress);
                    tv.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sendEvent(new String[]{"VoiceChanger"});
                }
            });

        }
    }

    /**
     * Shows the karaoke panel with seven sliders saved under their own keys, two switches, and
     * Sing and Record actions. audioSource must be non-null because equals is called on it. None
     * of the sliders or buttons here sends an event; the values stay in preferences.
     * "TurnOffKaraoke" is sent each time the panel opens.
     */
    public void alertKaraokeOption(final Activity mActivity, final String audioSource) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_sing_dialog);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
            }
        }

        final Context context = mActivity;

        RelativeLayout rlSing = dialog.findViewById(R.id.rlSingMic);
        RelativeLayout rlRecord = dialog.findViewById(R.id.rlRecordMic);

        final TextView tvReverb = dialog.findViewById(R.id.tvReverb);
        final TextView tvEcho = dialog.findViewById(R.id.tvEcho);
        final TextView tvVolume = dialog.findViewById(R.id.tvVolume);
        final TextView tvLow = dialog.findViewById(R.id.tvLow);
        final TextView tvMid = dialog.findViewById(R.id.tvMid);
        final TextView tvHigh = dialog.findViewById(R.id.tvHigh);
        final TextView tvPitch = dialog.findViewById(R.id.tvPitch);


        final SeekBar sbReverb = dialog.findViewById(R.id.sbReverb);
        final SeekBar sbEcho = dialog.findViewById(R.id.sbEcho);
        final SeekBar sbVolume = dialog.findViewById(R.id.sbVolume);
        final SeekBar sbLow = dialog.findViewById(R.id.sbLow);
        final SeekBar sbMid = dialog.findViewById(R.id.sbMid);
        final SeekBar sbHigh = dialog.findViewById(R.id.sbHigh);
        final SeekBar sbPitch = dialog.findViewById(R.id.sbPitch);

        LinearLayout llRecord = dialog.findViewById(R.id.llRecord);
        SwitchCompat swCammera = dialog.findViewById(R.id.sCammera);
        TextView tvSwCammera = dialog.findViewById(R.id.tvCammera);

        SwitchCompat swSide = dialog.findViewById(R.id.sSide);
        TextView tvSwSide = dialog.findViewById(R.id.tvSide);


        // Must run before the orientation check below. Turning a switch on later also sets the
        // orientation from its listener.
        showSwitchOption(mActivity, "RECORD_VIDEO", swCammera, tvSwCammera);
        showSwitchOption(mActivity, "BACK_VIDEO", swSide, tvSwSide);

        // A stored RECORD_VIDEO flag unlocks full-sensor rotation as soon as the panel opens.
        if (Utils.getBooleanPreferences(context, "RECORD_VIDEO")) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // The record options are made visible only when audioSource is anything other than "MIC".
        if (!audioSource.equals("MIC"))
            llRecord.setVisibility(View.VISIBLE);

        View cvMain = dialog.findViewById(R.id.cvMain);
        NativeBannerAds.getView(cvMain);

        // Unlike the voice panel, reset and the genre buttons here send no event. The listeners
        // attached further down, which are in place before any click, save the new values.
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnReset).setOnClickListener(v -> {
            sbVolume.setProgress(50);
            sbPitch.setProgress(50);

            sbEcho.setProgress(0);
            sbReverb.setProgress(0);

            sbLow.setProgress(50);
            sbMid.setProgress(50);
            sbHigh.setProgress(50);
        });
        // The genre buttons reuse the voice panel's numbers, applied to the low, mid and high
        // bands instead. For example, Classical is again 55 / 40 / 54.
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnClassical).setOnClickListener(v -> {
            sbLow.setProgress(55);
            sbMid.setProgress(40);
            sbHigh.setProgress(54);

        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnDance).setOnClickListener(v -> {
            sbLow.setProgress(57);
            sbMid.setProgress(52);
            sbHigh.setProgress(50);

        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnFolk).setOnClickListener(v -> {
            sbLow.setProgress(53);
            sbMid.setProgress(50);
            sbHigh.setProgress(45);

        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnHeavy).setOnClickListener(v -> {

            sbLow.setProgress(54);
            sbMid.setProgress(58);
            sbHigh.setProgress(50);

        });


        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnHipHop).setOnClickListener(v -> {
            sbLow.setProgress(55);
            sbMid.setProgress(50);
            sbHigh.setProgress(54);

        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnJazz).setOnClickListener(v -> {
            sbLow.setProgress(53);
            sbMid.setProgress(40);
            sbHigh.setProgress(54);

        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnPop).setOnClickListener(v -> {
            sbLow.setProgress(45);
            sbMid.setProgress(54);
            sbHigh.setProgress(40);

        });
        dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.btnRock).setOnClickListener(v -> {
            sbLow.setProgress(55);
            sbMid.setProgress(50);
            sbHigh.setProgress(55);

        });

        TouchEffectUtils.attach(rlSing);
        TouchEffectUtils.attach(rlRecord);

        // Sent before the dialog is shown, each time this panel opens.
        sendEvent(new String[]{"TurnOffKaraoke"});
        dialog.show();
        {
            // defaults on first use
            if (Utils.getIntPreferences(context, "Reverb") == 0 &&
                    Utils.getIntPreferences(context, "Echo") == 0 &&
                    Utils.getIntPreferences(context, "Volume") == 0 &&
                    Utils.getIntPreferences(context, "low") == 0 &&
                    Utils.getIntPreferences(context, "mid") == 0 &&
                    Utils.getIntPreferences(context, "high") == 0) {
                // Writes defaults only when all six keys read 0. Reverb and Echo are written as 0
                // even though they already read 0 here.
                Utils.setIntPreferences(context, "Reverb", 0);
                Utils.setIntPreferences(context, "Echo", 0);
                Utils.setIntPreferences(context, "Volume", 50);
                Utils.setIntPreferences(context, "low", 50);
                Utils.setIntPreferences(context, "mid", 50);
                Utils.setIntPreferences(context, "high", 50);
            }
            // Pitch is checked on its own, outside the group. A stored pitch of 0 therefore always
            // reopens as 50.
            if (Utils.getIntPreferences(context, "Pitch") == 0) {
                Utils.setIntPreferences(context, "Pitch", 50);
            }

            // Progress is set before the listeners exist, so loading these values does not write
            // back to preferences.
            sbReverb.setProgress(Utils.getIntPreferences(context, "Reverb"));
            sbEcho.setProgress(Utils.getIntPreferences(context, "Echo"));
            sbVolume.setProgress(Utils.getIntPreferences(context, "Volume"));
            sbLow.setProgress(Utils.getIntPreferences(context, "low"));
            sbMid.setProgress(Utils.getIntPreferences(context, "mid"));
            sbHigh.setProgress(Utils.getIntPreferences(context, "high"));
            sbPitch.setProgress(Utils.getIntPreferences(context, "Pitch"));

            tvReverb.setText("" + Utils.getIntPreferences(context, "Reverb"));
            tvEcho.setText("" + Utils.getIntPreferences(context, "Echo"));
            tvVolume.setText("" + Utils.getIntPreferences(context, "Volume"));
            tvLow.setText("" + Utils.getIntPreferences(context, "low"));
            tvMid.setText("" + Utils.getIntPreferences(context, "mid"));
            tvHigh.setText("" + Utils.getIntPreferences(context, "high"));
            tvPitch.setText("" + Utils.getIntPreferences(context, "Pitch"));

            // Each band listener saves the new value under its lowercase key and updates its label
            // on every change, including changes made by the genre buttons.
            sbLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.setIntPreferences(context, "low", progress);
                    tvLow.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            sbMid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.setIntPreferences(context, "mid", progress);
                    tvMid.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            sbHigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.setIntPreferences(context, "high", progress);
                    tvHigh.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Reverb, Echo, Volume and Pitch use capitalised keys, unlike the band keys. Any code
            // reading them must match that exact case.
            sbReverb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.setIntPreferences(context, "Reverb", progress);
                    tvReverb.setText("" + progress);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            sbEcho.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.setIntPreferences(context, "Echo", progress);
                    tvEcho.setText("" + progress);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.setIntPreferences(context, "Volume", progress);
                    tvVolume.setText("" + progress);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            sbPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Utils.setIntPreferences(context, "Pitch", progress);
                    tvPitch.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            rlSing.setOnClickListener(v -> {
                // PREPARE_RECORD cycles through 0..3
                int prepare = Utils.getIntPreferences(v.getContext(), "PREPARE_RECORD");
                // For example, a stored 3 becomes 4 and wraps to 0, while a stored 1 becomes 2.
                // The new value is saved before the event is sent.
                prepare++;
                if (prepare == 4) prepare = 0;
                Utils.setIntPreferences(v.getContext(), "PREPARE_RECORD", prepare);

                // Sends {"MIC", audioSource} so the receiver knows which source the session uses.
                sendEvent(new String[]{"MIC", audioSource});
                dialog.dismiss();
            });

            // Record only closes the dialog. The switch settings it depends on are already saved
            // by the listeners in showSwitchOption.
            rlRecord.setOnClickListener(v -> dialog.dismiss());
        }
    }

    /**
     * Text prompt whose hint is the last element of strings. OK writes the typed text into that
     * slot and sends the whole array. With {"X", "Playlist 1"}, an empty field sends {"X",
     * "Playlist 1"}, and typing "Road" sends {"X", "Road"}. If the field may be left empty, the
     * last element must be non-null, because the fallback reads the hint.
     */
    public static void showEditTextDialog(final Activity mActivity, final String title, final String content, final String[] strings) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.pelvevex.ninexgenlibs.R.layout.custom_edittext_dialog);
        // Touching outside does not close the dialog. Only OK or Cancel close it, and Cancel sends
        // nothing.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvTitle);
        TextView tvContent = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvContent);
        EditText et = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.etContent);
        RelativeLayout rlOKView = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.rlOK);
        TouchEffectUtils.attach(rlOKView);

        RelativeLayout rlCancel = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);

        tvTitle.setText(title);
        et.setHint(strings[strings.length - 1]);
        tvContent.setText(content);
        rlCancel.setOnClickListener(v -> dialog.dismiss());
        rlOKView.setOnClickListener(v -> {
            String s = et.getText().toString();
            if (s.equals("")) {
                s = et.getHint().toString();
            }
            strings[strings.length - 1] = s;
            sendEvent(strings);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Text prompt whose first argument, string, becomes the first element of the event, with the
     * entered name second. The field starts filled with nameFile, so the hint fallback only
     * applies when the user clears it.
     */
    public static void showEditTextDialog(final Activity mActivity, final String string, final String title, final String content, final String nameFile) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.pelvevex.ninexgenlibs.R.layout.custom_edittext_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvTitle);
        TextView tvContent = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvContent);
        {

            TextView tvSaveToFolderTittle = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvSaveToFolderTittle);
            TextView tvSaveToFolder = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvSaveToFolder);

            // The export folder row is shown only for the tags RENAME and CREATE_VOICE.
            if (string.equals("RENAME") || string.equals("CREATE_VOICE")) {
                tvSaveToFolderTittle.setVisibility(View.VISIBLE);
                tvSaveToFolder.setVisibility(View.VISIBLE);
                tvSaveToFolder.setText(FileUtils.getExportFolder(mActivity) + "/VoiceChanger9x/");

                tvSaveToFolder.setOnClickListener(v -> {
                    // Opens the system folder picker. The result arrives in the activity's
                    // onActivityResult under KeyUtils.CODE_SELECT_FOLDER, and the prompt closes
                    // without sending a name.
                    mActivity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), KeyUtils.CODE_SELECT_FOLDER);
                    dialog.dismiss();
                });
            }
        }

        EditText et = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.etContent);
        RelativeLayout rlOKView = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.rlOK);
        TouchEffectUtils.attach(rlOKView);

        RelativeLayout rlCancel = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);

        tvTitle.setText(title);
        et.setHint(nameFile);
        et.setText(nameFile);
        tvContent.setText(content);
        rlCancel.setOnClickListener(v -> dialog.dismiss());
        rlOKView.setOnClickListener(v -> {
            String s = et.getText().toString();
            // When the tag is exactly "Create Voice", a cleared field is sent as an empty string
            // instead of falling back to nameFile.
            if (s.equals("") && !string.equals("Create Voice"))
                s = et.getHint().toString();
            sendEvent(new String[]{string, s});
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Sets the switch from the boolean preference key before attaching the listener, so that
     * initial setChecked does not write the preference. When the switch starts unchecked, the
     * label keeps the color from the layout, because the gray color is applied only by the
     * listener. For RECORD_VIDEO, the camera permission is checked with request code 10 both at
     * load time when the switch is on and when it is turned on. Turning the switch off changes
     * only the stored flag and the label color.
     */
    private void showSwitchOption(final Activity mActivity, final String key, final SwitchCompat switchCompat, final TextView tvSwitchCompact) {
        if (Utils.getBooleanPreferences(switchCompat.getContext(), key)) {
            switchCompat.setChecked(true);
            tvSwitchCompact.setTextColor(ContextCompat.getColor(switchCompat.getContext(), R.color.colorAccent));
            if (key.equals("RECORD_VIDEO")) {
                OpenFileUtils.checkPermissions(mActivity, Manifest.permission.CAMERA, 10);
            }
        } else {
            switchCompat.setChecked(false);
        }
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Utils.setBooleanPreferences(switchCompat.getContext(), key, isChecked);
            if (isChecked) {
                tvSwitchCompact.setTextColor(ContextCompat.getColor(switchCompat.getContext(), R.color.colorAccent));
                if ("RECORD_VIDEO".equals(key)) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    OpenFileUtils.checkPermissions(mActivity, Manifest.permission.CAMERA, 10);
                }
            } else {
                tvSwitchCompact.setTextColor(ContextCompat.getColor(switchCompat.getContext(), com.pelvevex.ninexgenlibs.R.color.gray));
            }
        });
    }

    /**
     * Does nothing when songModel is null. Otherwise it reads the song's duration and opens a
     * range bar from 0 to that duration, starting at the range returned by
     * FileProcessingUtils.getTime. As the user drags, the chosen range is saved under "SEEK_TIME"
     * plus the song path and sent as a "SEEK_TIME" event.
     */
    public static void showSeekRange(final Activity context, final SongModel songModel) {
        if (songModel != null) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_seek_range);
            dialog.setCanceledOnTouchOutside(true);
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(layoutParams.width, layoutParams.height);
                }
            }

            RangeSeekBar sbMain = dialog.findViewById(R.id.sbMain);
            TextView tvFromTime = dialog.findViewById(R.id.tvFromTime);
            TextView tvTime = dialog.findViewById(R.id.tvTime);
            TextView tvToTime = dialog.findViewById(R.id.tvToTime);

            Button btnOK = dialog.findViewById(R.id.btnOK);
            Button btnCancel = dialog.findViewById(R.id.btnCancel);

            MediaMetadataRetriever info = new MediaMetadataRetriever();
            try {
                info.setDataSource(songModel.mDir);
                // The duration comes back in milliseconds as a string, or null when it is unknown.
                // Null is treated as "0", which gives a bar with a maximum of 0.
                String time = info.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (time == null) time = "0";
                // Stores the parsed duration on songModel itself, so the listeners below and the
                // caller both see it.
                songModel.mTime = Utils.getInt(time);

                // ls[0] and ls[1] are used as the start and end of the range to show.
                int[] ls = FileProcessingUtils.getTime(context.getApplicationContext(), songModel.mDir, songModel.mTime);


                sbMain.setMax(songModel.mTime);
                sbMain.setProgress(ls[0], ls[1]);


                tvFromTime.setText(Utils.convertMilisecondToHours(ls[0]));
                tvToTime.setText(Utils.convertMilisecondToHours(ls[1]));
                // For example, ls {15000, 45000} shows from 15000 ms to 45000 ms and a length of
                // 30000 ms.
                tvTime.setText(Utils.convertMilisecondToHours(ls[1] - ls[0]));

                sbMain.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(RangeSeekBar seekBar, int minProgress, int maxProgress, boolean isUserSeekBar) {
                        // Only user drags are handled, so the setProgress call above does not save
                        // a range or send an event.
                        if (isUserSeekBar) {
                            boolean maxChange = false;

                            // Recomputed from FileProcessingUtils.getTime on every callback,
                            // before this callback saves the new range. maxChange is true whenever
                            // the dragged end differs from that value.
                            int maxValue = FileProcessingUtils.getTime(context.getApplicationContext(), songModel.mDir, songModel.mTime)[1];
                            if (maxProgress != maxValue) {
                                maxChange = true;
                            }

                            String s = minProgress + "_" + maxProgress;

                            int timeProcess = maxProgress - minProgress;
                            // A range covering the whole song is stored as an empty string. For
                            // example, with a duration of 60000, the range 0..60000 stores "",
                            // while 2000..8000 stores "2000_8000".
                            if (timeProcess == songModel.mTime)
                                Utils.setStringPref(context.getApplicationContext(), "SEEK_TIME" + songModel.mDir, "");
                            else
                                Utils.setStringPref(context.getApplicationContext(), "SEEK_TIME" + songModel.mDir, s);

                            tvFromTime.setText(Utils.convertMilisecondToHours(minProgress));
                            tvToTime.setText(Utils.convertMilisecondToHours(maxProgress));
                            tvTime.setText(Utils.convertMilisecondToHours(timeProcess));

                            // Sends the end minus 300. For example, a range of 2000..8000 with a
                            // duration of 60000 gives {"SEEK_TIME", "2000", "7700", "60000",
                            // maxChange}.
                            sendEvent(new String[]{"SEEK_TIME", String.valueOf(minProgress), String.valueOf(maxProgress - 300), String.valueOf(songModel.mTime), String.valueOf(maxChange)});
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar seekBar) {

                    }
                });

                View cvMain = dialog.findViewById(R.id.cvMain);

                NativeBannerAds.getView(cvMain);

                // OK only closes the dialog, because each drag has already saved and sent its
                // range.
                btnOK.setOnClickListener(v -> {
                    dialog.dismiss();
                });

                btnCancel.setOnClickListener(v -> {
                    // Cancel clears the stored range and sends the full song with maxChange
                    // "true". For a duration of 60000, it sends {"SEEK_TIME", "0", "59700",
                    // "60000", "true"}.
                    Utils.setStringPref(context.getApplicationContext(), "SEEK_TIME" + songModel.mDir, "");
                    sendEvent(new String[]{"SEEK_TIME", "0", String.valueOf(songModel.mTime - 300), String.valueOf(songModel.mTime), "true"});
                    dialog.dismiss();
                });
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the retriever on both the success and failure paths. None of the
                // listeners use it after this point.
                Utils.release(info);
            }
        }
    }
}
