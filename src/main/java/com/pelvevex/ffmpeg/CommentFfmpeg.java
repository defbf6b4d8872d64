/*
 * Builds the argument lists for FFmpeg command lines from CommentModel descriptions, one list per
 * processing step. makeComments appends the steps for an export type: one conversion list, or a
 * conversion followed by a merge that reads the conversion's output file. Because of that, the
 * lists must run in the order they were added. Each list starts with its inputs and ends through
 * addLastComment, which puts metadata, encoder options and the output path last. Audio codec,
 * bitrate, speed filter and trim options come from makeAudio and getAudioSpeed.
 */
package com.pelvevex.ffmpeg;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.CommentModel;
import com.pelvevex.util.FileProcessingUtils;
import com.pelvevex.util.KeyUtils;

import java.util.ArrayList;

public class CommentFfmpeg {

    /**
     * Appends to mCurrentList rather than returning, so the caller's list ends up with one entry
     * per step. Export types not named in the switch add nothing.
     */
    public static void makeComments(String seekTime, ArrayList<ArrayList<String>> mCurrentList, ArrayList<CommentModel> mModelList, KeyUtils.EXPORT_TYPE export_type) {
        switch (export_type) {
            case MERGE_AUDIO_TO_VIDEO:
            case RECORD_VIDEO:
                // The first model is converted first; for the two video types it is the recording
                // whose converted audio the merge step then reads.
                mCurrentList.add(makeComment(seekTime, mModelList.get(0)));
                if (mModelList.get(1) != null)
                    mCurrentList.add(makeMerge(mModelList.get(0), mModelList.get(1), seekTime));
                break;
            case GET_AUDIO_FROM_VIDEO:
            case DECODE_FILE:
            case WAV_TO_MP3:
                mCurrentList.add(makeComment(seekTime, mModelList.get(0)));
                break;
        }
    }

    /**
     * The model's own export_type decides whether audio options are added. Types outside the
     * switch get only the input, the metadata, the encoder options and the output.
     */
    public static ArrayList<String> makeComment(String seekTime, CommentModel commentModel) {
        ArrayList<String> mList = new ArrayList<>();

        //Add input.
        mList.add("-i");
        mList.add(commentModel.mFromPath);

        switch (commentModel.export_type) {
            case WAV_TO_MP3:
            case GET_AUDIO_FROM_VIDEO:
            case DECODE_FILE:
            case WAV_TO_AAC:
                makeAudio(commentModel, mList, commentModel.export_type, seekTime);
                break;
        }

        //Metadata, encoder options and output path
        addLastComment(mList, commentModel.mDesPath, commentModel.mDesName);
        return mList;
    }

    /**
     * Uses the video model's source and the audio model's output path, so the audio conversion
     * step must already have written that file.
     */
    public static ArrayList<String> makeMerge(CommentModel wavModel, CommentModel videoModel, String seekTime) {

        ArrayList<String> mList = new ArrayList<>();
        mList.add("-i");
        mList.add(videoModel.mFromPath);

        mList.add("-i");
        mList.add(wavModel.mDesPath);
        //Replace audio and speed video
        if (videoModel.mSpeed != 1) {
            mList.add("-vf");
            mList.add("setpts=" + 1f / videoModel.mSpeed + "*PTS");
        }

        // Takes video only from the first input and audio only from the second, so the video's
        // original sound is dropped.
        mList.add("-map");
        mList.add("0:v");

        mList.add("-map");
        mList.add("1:a");

        //Add trim
        if (!seekTime.equals("")) {
            // The first element is used as the start and the second as the end, both in
            // milliseconds. For example, 5000 and 15000 give a start of 5 seconds and a duration
            // of 10 seconds. Placed after the inputs, these act as output options.
            int[] trimList = FileProcessingUtils.getTime(seekTime);
            mList.add("-ss");
            mList.add(Utils.convertMilisecondToFullHour(trimList[0]));
            mList.add("-t");
            mList.add(Utils.convertMilisecondToFullHour(trimList[1] - trimList[0]));
        }

        addLastComment(mList, videoModel.mDesPath, videoModel.mDesName);
        return mList;
    }

    /**
     * Adds a filter only when the speed differs from 1, so normal speed leaves the stream
     * unfiltered.
     */
    public static void addAudioFilter(ArrayList<String> mList, CommentModel mModel) {
        if (mModel.mSpeed != 1) {
            mList.add("-af");
            mList.add(getAudioSpeed(mModel.mSpeed));
        }
    }

    /**
     * atempo takes factors from 0.5 to 2.0 per stage, so speeds outside that range are chained as
     * repeated 2.0 or 0.5 stages and one last stage for what is left.
     */
    private static String getAudioSpeed(float inputSpeed) {
        StringBuilder stringBuilder = new StringBuilder();
        float speed = inputSpeed;
        // Starts at 1 because the first halving that leaves a value above 1 already stands for one
        // stage.
        float numberSpeed = 1;
        double realSpeed = speed;
        // From 0.5 to 2 inclusive, one stage is enough; for example, 1.5 gives "atempo=1.5".
        if (realSpeed >= 0.5 && speed <= 2f) {
            stringBuilder.append("atempo=")
                    .append(speed);
        } else if (speed > 2) {
            // Counts halvings while the value stays above 1. Speed 3 becomes 1.5 then 0.75, giving
            // two atempo=2.0 stages and a last atempo=0.75 stage.
            while (true) {
                speed /= 2f;
                if (!(speed > 1)) break;
                numberSpeed++;
            }

            for (int i = 0; i < numberSpeed; i++) {
                if (i > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append("atempo=2.0");
            }
            // Speed 4 halves to 2 and then to 1, giving two 2.0 stages; no last stage is added
            // because the product is already 4.
            if (speed != 1) stringBuilder.append(",atempo=").append(speed);

        } else if (realSpeed < 0.5) {
            // Speed 0.25 inverts to 4, then halves to 2 and then 1, giving two atempo=0.5 stages.
            // Speed 0.3 ends at 0.833 and adds a last atempo=1.2 stage (1 / 0.833).
            float newSpeed = 1 / speed;
            while (true) {
                newSpeed /= 2f;
                if (!(newSpeed > 1)) break;
                numberSpeed++;
            }

            for (int i = 0; i < numberSpeed; i++) {
                if (i > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append("atempo=0.5");
            }
            if (newSpeed != 1) stringBuilder.append(",atempo=").append(1 / newSpeed);
        }

        return stringBuilder.toString();
    }

    /**
     * Only the title varies; the artist and genre tags are fixed text.
     */
    public static void addMedataData(ArrayList<String> mList, String title) {
        mList.add("-metadata");
        mList.add("title=" + title);
        mList.add("-metadata");
        mList.add("artist=Example Studio");
        mList.add("-metadata");
        mList.add("genre= Voice Changer");
    }

    /**
     * "-y" overwrites an existing output without prompting, which re-exports to the same path rely
     * on. The output path must stay last because FFmpeg takes the trailing argument as the output.
     */
    public static void addLastComment(ArrayList<String> mList, String mDesPath, String title) {
        addMedataData(mList, title);
        mList.add("-preset");
        mList.add("ultrafast");
        mList.add("-hide_banner");
        mList.add("-y");
        mList.add(mDesPath);
    }

    public static void makeAudio(CommentModel model, ArrayList<String> mList, KeyUtils.EXPORT_TYPE export_type, String seekTime) {
        boolean needToChangeSong = model.isChangeCode;
        // A video with no audio codec gets a silent second input from lavfi anullsrc, lasting
        // mTime converted to seconds (for example, 12500 becomes "12.5"). This forces encoding,
        // since there is no audio stream to copy. Bitrate, speed filter and trim are not added on
        // this path.
        if (model.mType.equals("Videos") && model.mAudioCode == null) {
            //Add input audio for video
            mList.add("-f");
            mList.add("lavfi");
            mList.add("-t");
            mList.add(String.valueOf(model.mTime / 1000f));
            mList.add("-i");
            mList.add("anullsrc");
            needToChangeSong = true;
        } else {
            //audio effect
            if (needToChangeSong) {
                // Encoding options are added only when re-encoding: 192k for DECODE_FILE, 128k
                // otherwise, always at 44100 Hz.
                mList.add("-ab");
                if (model.export_type == KeyUtils.EXPORT_TYPE.DECODE_FILE) {
                    mList.add("192k");
                } else
                    mList.add("128k");
                mList.add("-ar");
                mList.add("44100");
                addAudioFilter(mList, model);
            }

            //trim
            if (export_type.equals(KeyUtils.EXPORT_TYPE.WAV_TO_MP3) && !seekTime.equals("")) {
                int[] trimList = FileProcessingUtils.getTime(seekTime);
                mList.add("-ss");
                mList.add(Utils.convertMilisecondToFullHour(trimList[0]));
                mList.add("-t");
                mList.add(Utils.convertMilisecondToFullHour(trimList[1] - trimList[0]));
            }
        }
        // Both branches below overwrite this starting value.
        String currCode = "flac";

        String audioCode = "";
        if (model.mAudioCode != null)
            audioCode = model.mAudioCode.toLowerCase();
        // A null audio code becomes the empty string and falls to the default, as do "mp3" and any
        // unknown code. For example, "M4A" is lowercased and maps to the aac encoder.
        if (needToChangeSong) {
            switch (audioCode) {
                case "aac":
                case "m4a":
                    currCode = "aac";
                    break;
                case "oga":
                    currCode = "libvorbis";
                    break;
                case "wav":
                    currCode = "pcm_s16le";
                    break;
                case "flac":
                    currCode = "flac";
                    break;
                default:
                    currCode = "libmp3lame";
                    break;

            }
        } else {
            // Without re-encoding, the audio stream is copied as is; no bitrate or filter options
            // were added on that path.
            currCode = "copy";
        }
        mList.add("-acodec");
        mList.add(currCode);
    }
}
