/*
 * Builds and shows Android dialogs from fixed layouts: an exit confirmation, a warning, a text
 * prompt, a yes/no confirmation, two audio-effect panels and a list picker. Each method creates a
 * fresh Dialog with no title, looks up its views by id, fills in text, wires click or seek
 * listeners and shows it. The instance methods report user choices as String arrays through
 * sendEvent, inherited from InterfaceUtils, whose first element names the event; the static
 * methods send nothing. The effect panels keep their slider values in integer preferences through
 * Utils, so the values persist between openings.
 */
package com.pelvevex.libs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.ninexgenlibs.R;

public class CustomDialog extends InterfaceUtils {

    /**
     * Asks for confirmation and, on OK, opens the home screen with a CATEGORY_HOME intent instead
     * of finishing the activity, so the current activity is left in the background. Cancel only
     * dismisses.
     */
    public static void showExitDialog(final Activity context, String title, String content) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_confirm_dialog);
        // Outside touches do not dismiss it, so the dialog closes through one of the buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);
        tvTitle.setText(title);
        tvContent.setText(content);
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                // FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task instead of stacking
                // it on this app's task.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMain);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One-button notice that shows the title and content and closes on OK without sending any
     * event.
     */
    public static void showWarningDialog(Activity context, String title, String content) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_warning_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        tvTitle.setText(title);
        tvContent.setText(content);
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prompts for text and, on OK, sends {type, text} through sendEvent; Cancel sends nothing. The
     * hint is also set as the field's real text, so pressing OK without editing sends the hint.
     */
    public void showEditTextDialog(Activity context, final String type, String title, String content, String hint) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_edittext_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        final EditText etContent = dialog.findViewById(R.id.etContent);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);
        tvTitle.setText(title);
        etContent.setHint(hint);
        etContent.setText(hint);
        tvContent.setText(content);
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // An emptied field falls back to the hint. For example, with hint "Song 1",
                // clearing the text and pressing OK sends {type, "Song 1"}.
                if (content.equals(""))
                    content = etContent.getHint().toString();
                sendEvent(new String[]{type, content});
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Uses the same layout as showExitDialog, but OK sends the caller's type and result unchanged
     * as {type, result}. The result is fixed when the dialog is built, not chosen in it.
     */
    public void showConfirmDialog(Activity context, final String type, final String result, String title, String content) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        RelativeLayout rlOK = dialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(rlOK);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(rlCancel);
        tvTitle.setText(title);
        tvContent.setText(content);
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(new String[]{type, result});
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Karaoke settings panel with six sliders stored under the keys Reverb, Echo, Volume, low, mid
     * and high. Every opening first sends TurnOffKaraoke. The sing option sends {"MIC", state},
     * while the record option and an outside touch only close the panel.
     */
    public void alertKaraokeOption(final Activity context, final String state) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_sing_dialog);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rlSingMic = dialog.findViewById(R.id.rlSingMic);
        RelativeLayout rlRecordMic = dialog.findViewById(R.id.rlRecordMic);

        final TextView tvReverb = dialog.findViewById(R.id.tvReverb);
        final TextView tvEcho = dialog.findViewById(R.id.tvEcho);
        final TextView tvVolumn = dialog.findViewById(R.id.tvVolume);
        final TextView tvLow = dialog.findViewById(R.id.tvLow);
        final TextView tvMid = dialog.findViewById(R.id.tvMid);
        final TextView tvHigh = dialog.findViewById(R.id.tvHigh);

        final SeekBar sbReverb = dialog.findViewById(R.id.sbReverb);
        final SeekBar sbEcho = dialog.findViewById(R.id.sbEcho);
        final SeekBar sbVolume = dialog.findViewById(R.id.sbVolume);
        final SeekBar sbLow = dialog.findViewById(R.id.sbLow);
        final SeekBar sbMid = dialog.findViewById(R.id.sbMid);
        final SeekBar sbHigh = dialog.findViewById(R.id.sbHigh);
        TouchEffectUtils.attach(rlSingMic);
        TouchEffectUtils.attach(rlRecordMic);

        // This is sent on every opening, before the user can choose anything in the panel.
        sendEvent(new String[]{"TurnOffKaraoke"});

        dialog.show();

        // First run: all values unset, apply defaults
        if ((Utils.getIntPreferences(context, "Reverb") == 0) &&
                (Utils.getIntPreferences(context, "Echo") == 0) &&
                (Utils.getIntPreferences(context, "Volume") == 0) &&
                (Utils.getIntPreferences(context, "low") == 0) &&
                (Utils.getIntPreferences(context, "mid") == 0) &&
                (Utils.getIntPreferences(context, "high") == 0)) {
            // Six zeros count as unset, including when the user has set all six sliders to zero.
            // In that case the values reset to Reverb 0, Echo 0 and 50 for each of the other four.
            Utils.setIntPreferences(context, "Reverb", 0);
            Utils.setIntPreferences(context, "Echo", 0);
            Utils.setIntPreferences(context, "Volume", 50);
            Utils.setIntPreferences(context, "low", 50);
            Utils.setIntPreferences(context, "mid", 50);
            Utils.setIntPreferences(context, "high", 50);
        }

        // Progress is set before any listener is attached, so these first calls write nothing back
        // to preferences.
        sbReverb.setProgress(Utils.getIntPreferences(context, "Reverb"));
        sbEcho.setProgress(Utils.getIntPreferences(context, "Echo"));
        sbVolume.setProgress(Utils.getIntPreferences(context, "Volume"));
        sbLow.setProgress(Utils.getIntPreferences(context, "low"));
        sbMid.setProgress(Utils.getIntPreferences(context, "mid"));
        sbHigh.setProgress(Utils.getIntPreferences(context, "high"));

        // Labels read the stored value again rather than the slider and show, for example, 50/100
        // after the defaults are applied. The "/100" is fixed text and is not taken from the
        // slider's maximum.
        tvReverb.setText(Utils.getIntPreferences(context, "Reverb") + "/100");
        tvEcho.setText(Utils.getIntPreferences(context, "Echo") + "/100");
        tvVolumn.setText(Utils.getIntPreferences(context, "Volume") + "/100");
        tvLow.setText(Utils.getIntPreferences(context, "low") + "/100");
        tvMid.setText(Utils.getIntPreferences(context, "mid") + "/100");
        tvHigh.setText(Utils.getIntPreferences(context, "high") + "/100");

        sbLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether from the user or from code, is saved at once
                // because fromUser is ignored. The value therefore survives however the dialog is
                // closed.
                Utils.setIntPreferences(context, "low", progress);
                tvLow.setText(progress + "/100");
            }
        });

        sbMid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(context, "mid", progress);
                tvMid.setText(progress + "/100");
            }
        });

        sbHigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(context, "high", progress);
                tvHigh.setText(progress + "/100");
            }
        });

        sbReverb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(context, "Reverb", progress);
                tvReverb.setText(progress + "/100");
            }
        });
        sbEcho.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(context, "Echo", progress);
                tvEcho.setText(progress + "/100");
            }
        });
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Karaoke slider changes send no event, unlike the voice changer panel; only the
                // stored value and the label change.
                Utils.setIntPreferences(context, "Volume", progress);
                tvVolumn.setText(progress + "/100");
            }
        });

        rlSingMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's state becomes the second element unchanged, and the panel closes
                // after the event is sent.
                sendEvent(new String[]{"MIC", state});
                dialog.dismiss();
            }
        });

        rlRecordMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record option only closes the panel; the only event is the TurnOffKaraoke
                // sent on opening.
                dialog.dismiss();
            }
        });
    }

    /**
     * Voice changer panel with seven sliders, each stored under its own sb-prefixed key and wired
     * by initItemDialog. OK or an outside touch only closes the panel.
     */
    public void alertVoiceChangerOption(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_effects_dialog);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rlOk = dialog.findViewById(R.id.rlOk);

        final TextView tvVolume = dialog.findViewById(R.id.tvVolume);
        final TextView tvPitch = dialog.findViewById(R.id.tvPitch);
        final TextView tvTempo = dialog.findViewById(R.id.tvTempo);
        final TextView tvEcho = dialog.findViewById(R.id.tvEcho);
        final TextView tvReverb = dialog.findViewById(R.id.tvReverb);
        final TextView tvFlanger = dialog.findViewById(R.id.tvFlanger);
        final TextView tvGate = dialog.findViewById(R.id.tvGate);

        final SeekBar sbVolume = dialog.findViewById(R.id.sbVolume);
        final SeekBar sbPitch = dialog.findViewById(R.id.sbPitch);
        final SeekBar sbTempo = dialog.findViewById(R.id.sbTempo);
        final SeekBar sbEcho = dialog.findViewById(R.id.sbEcho);
        final SeekBar sbReverb = dialog.findViewById(R.id.sbReverb);
        final SeekBar sbFlanger = dialog.findViewById(R.id.sbFlanger);
        final SeekBar sbGate = dialog.findViewById(R.id.sbGate);

        TouchEffectUtils.attach(rlOk);

        dialog.show();

        // First run: all values unset, apply defaults
        if ((Utils.getIntPreferences(context, "sbVolume") == 0) &&
                (Utils.getIntPreferences(context, "sbPitch") == 0) &&
                (Utils.getIntPreferences(context, "sbTempo") == 0) &&
                (Utils.getIntPreferences(context, "sbEcho") == 0) &&
                (Utils.getIntPreferences(context, "sbReverb") == 0) &&
                (Utils.getIntPreferences(context, "sbFlanger") == 0) &&
                (Utils.getIntPreferences(context, "sbGate") == 0)) {
            // Uses the same all-zero rule as the karaoke panel: every value resets to 50 except
            // sbReverb, which is set to 0. The keys differ from the karaoke ones, so each panel
            // stores its own reverb and echo values.
            Utils.setIntPreferences(context, "sbVolume", 50);
            Utils.setIntPreferences(context, "sbPitch", 50);
            Utils.setIntPreferences(context, "sbTempo", 50);
            Utils.setIntPreferences(context, "sbEcho", 50);
            Utils.setIntPreferences(context, "sbReverb", 0);
            Utils.setIntPreferences(context, "sbFlanger", 50);
            Utils.setIntPreferences(context, "sbGate", 50);
        }

        // Each call binds one key, label and slider independently, so the order of these calls has
        // no effect.
        initItemDialog(context, "sbVolume", tvVolume, sbVolume);
        initItemDialog(context, "sbPitch", tvPitch, sbPitch);
        initItemDialog(context, "sbTempo", tvTempo, sbTempo);
        initItemDialog(context, "sbEcho", tvEcho, sbEcho);
        initItemDialog(context, "sbReverb", tvReverb, sbReverb);
        initItemDialog(context, "sbFlanger", tvFlanger, sbFlanger);
        initItemDialog(context, "sbGate", tvGate, sbGate);

        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the stored value into the slider and label, then attaches a listener that saves each
     * change under name, updates the label and sends {"VoiceChanger"}. The listener is attached
     * after setProgress, so loading the value sends no event.
     */
    private void initItemDialog(final Context context, final String name, final TextView tv, SeekBar sb) {
        sb.setProgress(Utils.getIntPreferences(context, name));
        tv.setText(Utils.getIntPreferences(context, name) + "/100");

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setIntPreferences(context, name, progress);
                tv.setText(progress + "/100");
                // The event carries no values; the new number is only in preferences. For example,
                // moving sbPitch to 70 stores 70 and then sends just {"VoiceChanger"}.
                sendEvent(new String[]{"VoiceChanger"});
            }
        });
    }

    /**
     * Shows the adapter's rows under the title sendName. Cancel sends {"RECOVER", "Cancel"}, OK
     * sends {"RECOVER", "OK"}, and an outside touch closes the dialog with no event. This method
     * sets no item-click listener on the list.
     */
    public void showListDialog(final Activity context, final String sendName, final ListAdapter adapter) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_list_dialog);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rlCancel = dialog.findViewById(R.id.rlCMCDCancel);
        RelativeLayout rlOk = dialog.findViewById(R.id.rlOk);
        ListView lvContent = dialog.findViewById(R.id.lvCMCDContent);
        TextView tvTitle = dialog.findViewById(R.id.tvCMCDTitle);
        tvTitle.setText(sendName);
        TouchEffectUtils.attach(rlCancel);

        lvContent.setAdapter(adapter);
        dialog.show();
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(new String[]{"RECOVER", "Cancel"});
                dialog.dismiss();
            }
        });
        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(new String[]{"RECOVER", "OK"});
                dialog.dismiss();
            }
        });
    }
}
