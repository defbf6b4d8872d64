package com.evlelio.waveform;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int mode = 2130903682;
        public static final int playbackIndicatorColor = 2130903761;
        public static final int timecodeColor = 2130903988;
        public static final int waveformColor = 2130904052;
        public static final int waveformFillColor = 2130904053;
        public static final int waveformStrokeThickness = 2130904054;

        private attr() {
        }
    }

    public static final class color {
        public static final int default_background = 2131034186;
        public static final int default_playback_indicator = 2131034187;
        public static final int default_timecode = 2131034188;
        public static final int default_waveform = 2131034189;
        public static final int default_waveformFill = 2131034190;

        private color() {
        }
    }

    public static final class id {
        public static final int PLAYBACK = 2131230727;
        public static final int RECORDING = 2131230728;

        private id() {
        }
    }

    public static final class string {
        public static final int library_name = 2131689544;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] WaveformView = {2130903682, 2130903761, 2130903988, 2130904052, 2130904053, 2130904054};
        public static final int WaveformView_mode = 0;
        public static final int WaveformView_playbackIndicatorColor = 1;
        public static final int WaveformView_timecodeColor = 2;
        public static final int WaveformView_waveformColor = 3;
        public static final int WaveformView_waveformFillColor = 4;
        public static final int WaveformView_waveformStrokeThickness = 5;

        private styleable() {
        }
    }
}
