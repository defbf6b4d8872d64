/*
 * Runs export jobs from start to finish. It probes a source with FFprobe into a CommentModel, asks
 * CommentFfmpeg for the argument lists, and executes them one after another through
 * FFmpeg.executeAsync. Results go out through ViewDialog and InterfaceUtils events. The prepare
 * methods build a list of one or two models, check it with isAllowExport, and call export. export
 * stores the list in static state, cancels any earlier run and starts processFFmpeg. Each
 * successful step starts the next one until the last, whose model's export type picks the
 * finishing action: play, delete temporary files, rename, or show the output path. All progress
 * state is static, so a new export cancels and replaces the running one.
 */
package com.pelvevex.ffmpeg;

import android.app.Activity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.CommentModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.KeyUtils;

import java.io.File;
import java.util.ArrayList;

public class ExportFfmpeg {

    /**
     * Id of the running FFmpeg execution, which realseFfmpeg cancels.
     */
    private static long workingId;
    /**
     * Index both into the command lists and into mExportList for the current step; it is reset to
     * 0 only in realseFfmpeg.
     */
    private static int stepCount;
    /**
     * The last reported FFmpeg time in milliseconds; it is shown as the progress value and used to
     * compute the percentage.
     */
    private static int sTime;
    /**
     * Models of the current run; its size must match the number of command lists, and its last
     * entry decides how the run finishes.
     */
    private static ArrayList<CommentModel> mExportList;
    /**
     * Set once the last step finishes, so the finishing action runs once and later statistics
     * callbacks are ignored.
     */
    private static boolean isProcessDone = false;

    /**
     * Returns the cached extracted-audio path, or "" when that file does not exist yet.
     */
    public static String getAudioFromVideo(SongModel model) {
        String path = getTempAudioPath(model);
        if (!new File(path).exists()) {
            return "";
        }
        return path;
    }


    public static String getTempAudioPath(SongModel model) {
        // The source's byte length is part of the name, so a changed file with the same name gets
        // a new cache entry. For example, "clip" at 1048576 bytes gives "clip_1048576.aac".
        // File.length returns 0 for a missing file.
        return KeyUtils.TEMP_FOLDER + "/" + model.mName + "_" + new File(model.mDir).length() + ".aac";
    }

    //EXPORT RECORD AND VIDEO

    public static void prepareGetAudio(Activity activity, SongModel songModel) {
        // isChangeCode is false, so the audio stream is copied rather than encoded. A video whose
        // probe finds no audio stream keeps a null mAudioCode and is rejected by isAllowExport.
        CommentModel model = getCommentFileFromSong(songModel, KeyUtils.EXPORT_TYPE.GET_AUDIO_FROM_VIDEO, false);
        ArrayList<CommentModel> modelList = new ArrayList<>();
        if (isAllowExport(model)) {
            modelList.add(model);
            export(activity, modelList, KeyUtils.EXPORT_TYPE.GET_AUDIO_FROM_VIDEO);
        }
    }

    public static void prepareExportList(Activity activity, SongModel songModel, KeyUtils.EXPORT_TYPE export_type, boolean isChangeCode) {
        CommentModel model = getCommentFileFromSong(songModel, export_type, isChangeCode);
        ArrayList<CommentModel> modelList = new ArrayList<>();
        if (isAllowExport(model)) {
            modelList.add(model);
            export(activity, modelList, export_type);
        }
    }

    /**
     * Wraps the recording as "Music" and the video as "Videos". For the two video types, it queues
     * the recording's AAC conversion before the video step that uses its output.
     */
    public static void prepareExportList(Activity activity, float speed, String videoPath, String recordPath, String title, KeyUtils.EXPORT_TYPE export_type) {
        SongModel audioModel = new SongModel();
        audioModel.mDir = recordPath;
        audioModel.mName = title;
        audioModel.mType = "Music";

        ArrayList<CommentModel> modelList = new ArrayList<>();
        CommentModel model;

        if (export_type.equals(KeyUtils.EXPORT_TYPE.MERGE_AUDIO_TO_VIDEO)) {
            //convert wav to aac
            model = getCommentFileFromSong(audioModel, KeyUtils.EXPORT_TYPE.WAV_TO_AAC, true);
            // The model is added before the check, but nothing is exported unless the check
            // passes.
            modelList.add(model);

            if (isAllowExport(model)) {

                //merge audio to video
                SongModel videoModel = new SongModel();
                videoModel.mDir = videoPath;
                videoModel.mName = title;
                videoModel.mType = "Videos";
                model = getCommentFileFromSong(videoModel, KeyUtils.EXPORT_TYPE.MERGE_AUDIO_TO_VIDEO, false);
                // Only the video model gets the speed, which makeMerge turns into a setpts factor.
                if (model != null)
                    model.mSpeed = speed;
                modelList.add(model);
                export(activity, modelList, KeyUtils.EXPORT_TYPE.MERGE_AUDIO_TO_VIDEO);
            }

        } else if (export_type.equals(KeyUtils.EXPORT_TYPE.RECORD_VIDEO)) {

            //convert wav to aac
            model = getCommentFileFromSong(audioModel, KeyUtils.EXPORT_TYPE.WAV_TO_AAC, true);
            modelList.add(model);

            if (isAllowExport(model)) {
                //record video
                SongModel videoModel = new SongModel();
                videoModel.mDir = videoPath;
                videoModel.mName = title;
                videoModel.mType = "Videos";
                model = getCommentFileFromSong(videoModel, KeyUtils.EXPORT_TYPE.RECORD_VIDEO, false);
                if (model != null)
                    model.mSpeed = speed;
                modelList.add(model);
                export(activity, modelList, KeyUtils.EXPORT_TYPE.RECORD_VIDEO);
            }
        } else {
            //export the recording with the given type
            model = getCommentFileFromSong(audioModel, export_type, true);
            modelList.add(model);
            if (isAllowExport(model))
                export(activity, modelList, export_type);
        }
    }

    private static boolean isAllowExport(CommentModel model) {
        // A null model means the probe failed or found no streams; a null mAudioCode means no
        // audio stream was found or set.
        if (model == null || model.mAudioCode == null) {
            InterfaceUtils.sendEvent(new String[]{"FAILED", "Can't find audio from: " + (model == null ? "this file" : model.mDesName)});
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the extracted audio is already cached. Otherwise it starts the
     * extraction and returns false, and the PLAY_SONG event sent on success reports completion.
     */
    public static boolean isAllowPlayVideo(Activity activity, SongModel model) {
        String song = getAudioFromVideo(model);
        if (song.equals("")) {
            ExportFfmpeg.prepareGetAudio(activity, model);
        } else return true;
        return false;
    }

    private static void export(Activity activity, ArrayList<CommentModel> modelList, KeyUtils.EXPORT_TYPE mExport_type) {
        // Only the first model's source is checked for existence before anything starts.
        if (modelList.get(0) != null && new File(modelList.get(0).mFromPath).exists()) {
            // The seek time is stored under a key made of "SEEK_TIME" plus the value of the "PATH"
            // preference; makeAudio and makeMerge treat an empty string as no trim.
            String seekTime = Utils.getStringPref(activity.getApplicationContext(), "SEEK_TIME" + Utils.getStringPref(activity.getApplicationContext(), "PATH"));

            mExportList = modelList;
            ArrayList<ArrayList<String>> mFfmpegCommentList = new ArrayList<>();
            CommentFfmpeg.makeComments(seekTime, mFfmpegCommentList, mExportList, mExport_type);

            // The last argument tells the dialog whether this run has more than one step.
            ViewDialog.showProgessDialog(activity, modelList.get(0).mTime, modelList.get(0).mTitle, mFfmpegCommentList.size() > 1);
            // Cancels any earlier run and resets stepCount to 0 before the first step starts.
            realseFfmpeg();
            processFFmpeg(activity, mFfmpegCommentList);
        } else InterfaceUtils.sendEvent(new String[]{"FAILED", "File not found"});
    }

    private static void processFFmpeg(Activity activity, ArrayList<ArrayList<String>> mCommentList) {
        try {
            isProcessDone = false;
            // Each step's progress starts from 0, not from the last time of an earlier step.
            sTime = 0;

            // A mismatch means some model produced no command list, for example an export type
            // that makeComments does not handle.
            if (mCommentList.size() != mExportList.size()) {
                ViewDialog.updateProcessDialog("Some files are corrupted, please check again", "", -1);
                return;
            } else if (mCommentList.size() > 0) {
                //Start ffmpeg
                CommentModel commentModel = mExportList.get(mExportList.size() - 1);
                // Runs the list at stepCount; the callback decides whether to chain the next step
                // or finish the run.
                workingId = FFmpeg.executeAsync(mCommentList.get(stepCount).toArray(new String[0]), (executionId, returnCode) -> {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        //Check if need to process more file
                        if (stepCount < mExportList.size() - 1) {
                            stepCount++;
                            processFFmpeg(activity, mCommentList);
                        } else if (!isProcessDone) {
                            isProcessDone = true;
                            switch (commentModel.export_type) {
                                // GET_AUDIO_FROM_VIDEO falls through to DECODE_FILE, so both send
                                // PLAY_SONG with the original source path and type.
                                case GET_AUDIO_FROM_VIDEO:

                                case DECODE_FILE:
                                    ViewDialog.hide_ads();
                                    InterfaceUtils.sendEvent(new String[]{"PLAY_SONG", commentModel.mFromPath, commentModel.mType, commentModel.mDesName});
                                    break;
                                case WAV_TO_MP3: {
                                    ViewDialog.hide_ads();
                                    // After the MP3 is written, the source recording is deleted.
                                    FileUtils.deleteFiles(new File(commentModel.mFromPath));
                                    InterfaceUtils.sendEvent(new String[]{"WAV_TO_MP3_DONE"});
                                    break;
                                }
                                case MERGE_AUDIO_TO_VIDEO: {
                                    ViewDialog.hide_ads();
                                    // The first model is the recording's AAC conversion; both the
                                    // recording and the intermediate AAC are deleted after the
                                    // merge.
                                    CommentModel model = mExportList.get(0);
                                    FileUtils.deleteFiles(new File(model.mFromPath));
                                    FileUtils.deleteFiles(new File(model.mDesPath));
                                    InterfaceUtils.sendEvent(new String[]{"WAV_TO_MP3_DONE"});
                                    break;
                                }

                                case RECORD_VIDEO: {
                                    // The finished temporary video replaces the file at
                                    // RECORD_VIDEO_PATH: the old file and recorded.aac are
                                    // deleted, the temp file is renamed, and then it is played.
                                    FileUtils.deleteFiles(new File(KeyUtils.RECORD_VIDEO_PATH));
                                    FileUtils.deleteFiles(new File(KeyUtils.SAVE_FILE_PATH + "recorded.aac"));
                                    FileUtils.renameFile(new File(KeyUtils.SAVE_FILE_PATH + "recorded_temp.mp4"), new File(KeyUtils.RECORD_VIDEO_PATH));
                                    ViewDialog.hide_ads();
                                    InterfaceUtils.sendEvent(new String[]{"PLAY_SONG", KeyUtils.RECORD_VIDEO_PATH, "Videos", commentModel.mDesName});
                                    break;
                                }

                                default: {
                                    // Any other type shows its output path in the dialog.
                                    ViewDialog.updateProcessDialog("DONE", "File link: " + commentModel.mDesPath, commentModel.mTime);
                                }

                            }
                        }
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        ViewDialog.updateProcessDialog("Cancel", "", -1);
                    } else {
                        // For extraction and decoding, failure is reported as an event; other
                        // types show "Error" in the dialog.
                        if (commentModel.export_type == KeyUtils.EXPORT_TYPE.GET_AUDIO_FROM_VIDEO || commentModel.export_type == KeyUtils.EXPORT_TYPE.DECODE_FILE) {
                            ViewDialog.hide_ads();
                            InterfaceUtils.sendEvent(new String[]{"FAILED", "cannot open this File"});
                        } else ViewDialog.updateProcessDialog("Error", "", -1);
                    }
                });
                // Runs on the UI thread. The percentage uses the previous sTime against the
                // current step's duration in milliseconds, with 100 used when that duration is 0.
                // For example, sTime 30000 and mTime 60000 give 50%. "Loading..." stays when the
                // time has not changed.
                Config.enableStatisticsCallback(newStatistics -> activity.runOnUiThread(() -> {
                    if (isProcessDone) {
                        return;
                    }
                    String status = "Loading...";
                    String title = mExportList.get(stepCount).mTitle;
                    if (sTime != newStatistics.getTime()) {
                        status = getStatus(newStatistics.getTime(), (sTime * 100) / (mExportList.get(stepCount).mTime > 0 ? mExportList.get(stepCount).mTime : 100), newStatistics.getSpeed());
                    }
                    // In a multi-step run, the title gets a prefix such as "2/2 ".
                    if (mExportList.size() > 1) title = stepCount + 1 + "/" + mCommentList.size() + " " + title;
                    ViewDialog.updateProcessDialog(title, status, sTime);
                    sTime = (int) newStatistics.getTime();
                }));
            } else ViewDialog.updateProcessDialog("Developing", "", -1);
        } catch (Exception e) {
            // Any exception while starting a step is shown as "Crash" in the dialog.
            ViewDialog.updateProcessDialog("Crash", "", -1);
        }
    }

    /**
     * Exceptions from cancel are swallowed so the reset still counts as done. workingId is 0
     * before any run has started.
     */
    public static void realseFfmpeg() {
        try {
            stepCount = 0;
            FFmpeg.cancel(workingId);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    private static String getStatus(double time, int percent, double speed) {
        // For example, speed 1.5 and 40 percent give "<time> - 40% - 1.50x".
        return Utils.convertMilisecondToHours((int) time) + " - " + percent + "% - " + String.format("%.2f", speed) + "x";
    }

    public static CommentModel getCommentFileFromSong(SongModel songModel, KeyUtils.EXPORT_TYPE mExport_type, boolean isChangeCode) {
        MediaInformation info = null;
        CommentModel model = null;
        try {
            // Only Error is caught here. A failed probe leaves info null, so no model is built and
            // null is returned.
            info = FFprobe.getMediaInformation(songModel.mDir);
        } catch (Error e) {
            e.printStackTrace();
        }

        boolean hasStreams = false;
        if (info != null && info.getStreams().size() != 0)
            hasStreams = true;

        if (hasStreams) {
            model = new CommentModel();
            model.mFromPath = songModel.mDir;
            // This default temporary output is replaced below for the conversion, merge and record
            // types.
            model.mDesPath = getTempAudioPath(songModel);
            model.mDesName = songModel.mName;
            model.mTitle = mExport_type.name();
            // Duration in seconds becomes milliseconds; for example, "12.5" gives 12500.
            model.mTime = (int) (Utils.getFloat(info.getDuration()) * 1000);
            model.isChangeCode = isChangeCode;
            model.mType = songModel.mType;
            model.export_type = mExport_type;
            switch (songModel.mType) {
                case "Videos": {
                    int audioIndex = 1;
                    int videoIndex = 0;

                    //Audio stream first, video stream second
                    if (info.getStreams().size() > 1 && !info.getStreams().get(1).getType().isEmpty()
                            && info.getStreams().get(1).getType().equals("video")
                            && info.getStreams().get(0).getType().equals("audio")) {
                        audioIndex = 0;
                        videoIndex = 1;
                    }

                    model.mCode = info.getStreams().get(videoIndex).getCodec();
                    // Audio fields are filled only when the chosen stream is audio; otherwise
                    // mAudioCode stays null unless the switch below sets it.
                    if (info.getStreams().size() > 1 && !info.getStreams().get(audioIndex).getType().isEmpty()) {

                        if (info.getStreams().get(audioIndex).getType().equals("audio")) {
                            // The bitrate is divided by 1024; for example, 128000 gives 125.
                            model.audioBitrate = (int) Utils.getLong(info.getStreams().get(audioIndex).getBitrate()) / 1024;
                            model.mAudioCode = info.getStreams().get(audioIndex).getCodec();
                            model.audioSampleRate = Utils.getInt(info.getStreams().get(audioIndex).getSampleRate());
                        }
                    }

                    break;
                }
                case "Music": {
                    // Music reads only the first stream.
                    model.audioBitrate = (int) Utils.getLong(info.getStreams().get(0).getBitrate()) / 1024;
                    model.mAudioCode = info.getStreams().get(0).getCodec();
                    model.audioSampleRate = Utils.getInt(info.getStreams().get(0).getSampleRate());
                    break;
                }
            }
            // These assignments override the probed codec, so makeAudio picks the encoder for the
            // target. "mp3" maps to libmp3lame, and for the video types they make isAllowExport
            // accept the model.
            switch (mExport_type) {
                case DECODE_FILE:
                    model.mAudioCode = "aac";
                    break;

                case WAV_TO_MP3:
                    model.mDesPath = new File(model.mFromPath).getParent() + "/" + model.mDesName + ".mp3";
                    model.mAudioCode = "mp3";
                    break;

                case WAV_TO_AAC:
                    model.mDesPath = new File(model.mFromPath).getParent() + "/" + model.mDesName + ".aac";
                    model.mAudioCode = "aac";
                    break;

                case MERGE_AUDIO_TO_VIDEO: {
                    String type = ".mp4";
                    if (model.mFromPath.contains("."))
                        type = model.mFromPath.substring(model.mFromPath.lastIndexOf("."));
                    model.mDesPath = KeyUtils.SAVE_FILE_PATH + model.mDesName + type;
                    model.mAudioCode = "aac";
                    break;
                }
                case RECORD_VIDEO:

                    // A fixed temporary name, which the RECORD_VIDEO finishing step renames to
                    // RECORD_VIDEO_PATH.
                    model.mDesPath = KeyUtils.SAVE_FILE_PATH + "recorded_temp.mp4";
                    model.mAudioCode = "aac";
                    break;
            }
        }
        return model;
    }
}
