/*
 * Holds app-wide constants in one static class: key strings, display labels for voice effects,
 * file-suffix lists, storage paths, a voice-name list with a matching icon list, a color list and
 * identifier strings. Nothing here runs beyond static initialization. The path fields are built
 * once, when the class first loads, from the external storage directory. MainUtils reads
 * MUSIC_TYPE, VIDEO_TYPE, RECORD_FILE_PATH, MUSIC, VIDEOS and SEARCH_LOG, and ReplaceTo filters
 * lists on MUSIC and VIDEOS.
 */
package com.pelvevex.util;

import android.os.Environment;

import com.pelvevex.voice.changer.R;

/**
 * Every member is static. The String fields initialized from literals are compile-time constants
 * and are inlined into the code that reads them. The arrays and path fields are ordinary statics
 * that are read at run time.
 */
public class KeyUtils {
    public static final String ALL = "ALL";
    /**
     * 60 * 1000 is evaluated in int arithmetic to 60,000 and then widened to long on assignment.
     */
    public static final long ADMOB_REFREST_TIME = 60 * 1000;
    public static final String BACK = "BACK";
    public static final String PAUSE = "PAUSE";
    public static final String COLOR = "COLOR";
    public static final String IMAGE = "image";
    /**
     * The labels from Low_spiral through Rock, plus Karaoke through Alien and Custom/Normal below,
     * match entries written again as literals in VOICE_NAME. Changing a value here does not change
     * the array, so string comparisons between the two would stop matching.
     */
    public static final String Low_spiral = "Low spiral";
    public static final String Spiral = "Spiral";
    public static final String High_spiral = "High spiral";
    public static final String Slow_fan = "Slow fan";
    public static final String Fan = "Fan";
    public static final String Fast_fan = "Fast fan";
    public static final String Low_ghost = "Low ghost";
    public static final String Ghost = "Ghost";
    public static final String High_ghost = "High ghost";
    public static final String Jet = "Jet";
    public static final String Super_Jet = "Super Jet";
    public static final String Bee = "Bee";
    public static final String Death = "Death";
    public static final String Mask = "Mask";
    public static final String Chipmunk = "Chipmunk";
    public static final String Monster = "Monster";
    public static final String Fast = "Fast";
    public static final String Slow = "Slow";
    public static final String SlowFast = "SlowFast";
    public static final String Big_Sound = "Big Sound";
    public static final String Small_Sound = "Small Sound";
    public static final String Telephone = "Telephone";
    public static final String Underwater = "Underwater";
    public static final String Megaphone = "Megaphone";
    public static final String Bass_Boost = "Bass Boost";
    public static final String Mid_Boost = "Mid Boost";
    public static final String Treble_Boost = "Treble Boost";
    public static final String Classical = "Classical";
    public static final String Dance = "Dance";
    public static final String Folk = "Folk";
    public static final String Heavy = "Heavy";
    public static final String Hip_Hop = "Hip Hop";
    public static final String Jazz = "Jazz";
    public static final String Pop = "Pop";
    public static final String Rock = "Rock";
    /**
     * MIC and Auto_tune have no matching entry in VOICE_NAME, unlike the effect labels around
     * them.
     */
    public static final String MIC = "MIC";
    public static final String Karaoke = "Karaoke";
    public static final String Auto_tune = "Auto tune";
    public static final String Helium = "Helium";
    public static final String Hexafluoride = "Hexafluoride";
    public static final String Kid = "Kid";
    public static final String Women = "Women";
    public static final String Men = "Men";
    public static final String Cave = "Cave";
    public static final String Echo = "Echo";
    public static final String Canyon = "Canyon";
    /**
     * Robot N1 to N3 are separate names in VOICE_NAME, but VOICE_ICON gives them the same three
     * icons as Mini Robot, Robot and Big Robot.
     */
    public static final String Robot_N1 = "Robot N1";
    public static final String Robot_N2 = "Robot N2";
    public static final String Robot_N3 = "Robot N3";
    public static final String Mini_Robot = "Mini Robot";
    public static final String Robot = "Robot";
    public static final String Big_Robot = "Big Robot";
    public static final String Robot_2 = "Robot 2";
    public static final String Mini_Robot_2 = "Mini Robot 2";
    public static final String Alien = "Alien";
    public static final String PLAY_PROCESSED_FILE = "PLAY_PROCESSED_FILE";
    public static final String PROPERTIES = "Properties";
    public static final String DURATION = "DURATION";
    public static final String NAME = "NAME";
    public static final String PATH = "PATH";
    /**
     * The stored text is "VOICE_VOICE", not "VOICE", so anything matching on the text must use
     * that value.
     */
    public static final String VOICE = "VOICE_VOICE";
    public static final String RECORD = "RECORD";

    public static final String SHOW_OPEN_AD = "SHOW_OPEN_AD";

    /**
     * Seven export operations. ordinal() follows declaration order, so inserting a constant
     * anywhere but the end shifts the ordinal of every later one.
     */
    public enum EXPORT_TYPE {
        GET_AUDIO_FROM_VIDEO, WAV_TO_MP3, WAV_TO_AAC, CHANGE_VIDEO_SPEED, DECODE_FILE, MERGE_AUDIO_TO_VIDEO, RECORD_VIDEO
    }

    /**
     * These hold mixed-case display text, unlike the upper-case keys around them. Custom and
     * Normal are also VOICE_NAME entries 0 and 1.
     */
    public static final String NONE = "None";
    public static final String CREATE_VOICE = "Create Voice";
    public static final String Custom = "Custom";
    public static final String Normal = "Normal";


    public static final String PLAY_VIDEO = "PLAY_VIDEO";
    public static final String PLAY_AUDIO = "PLAY_AUDIO";


    public static final String CHANGE_SCREEN = "CHANGE_SCREEN";
    public static final String DELETE = "Delete";
    public static final String FAILED = "FAILED";
    public static final String FOLDER = "FOLDER";
    /**
     * MUSIC ("Music") and VIDEOS ("Videos") are the type tags that MainUtils writes into a model's
     * mType and that ReplaceTo.videoPage filters on, so both sides rely on these exact values.
     */
    public static final String MUSIC = "Music";
    public static final String VIDEOS = "Videos";
    public static final int CODE_SELECT_FOLDER = 1234;

    public static final String PREPARE_RECORD = "PREPARE_RECORD";
    /**
     * The name and the value differ: PREPARE_TO_SAVE_FILE holds "RENAME".
     */
    public static final String PREPARE_TO_SAVE_FILE = "RENAME";
    /**
     * 720 * 1000000 = 720,000,000, which fits in an int (limit 2,147,483,647). The product is
     * computed in int arithmetic, so raising either factor much further would overflow.
     */
    public static final int LIMIT_SONG_SIZE = 720 * 1000000;
    public static final String DATABASE_NAME = "Voice5.db";
    /**
     * MainUtils.showAutoTest passes this preference key to Utils.getArrayPref to load the search
     * history.
     */
    public static final String SEARCH_LOG = "SEARCH_LOG";
    public static final String RECENTS = "Recents";
    public static final String PLAYLISTS = "Playlists";
    public static final String FAVOURITE = "Favourite";
    public static final String VIEW_AS_LIST = "VIEW_AS_LIST";
    public static final String PLAY_VIDEO_SONG = "PLAY_VIDEO_SONG";
    public static final String ADD_TO_PLAYLIST = "ADD_TO_PLAYLIST";
    public static final String PLAY_SONG = "PLAY_SONG";
    public static final String GET_PLAYLIST = "GET_PLAYLIST";
    public static final String SAVE_SONG_LIST = "SAVE_SONG_LIST";
    public static final String TABLE_FILE = "TABLE_FILE";
    public static final String RECORD_VIDEO = "RECORD_VIDEO";
    public static final String BACK_VIDEO = "BACK_VIDEO";
    public static final String SHOW_OPTION_DIALOG = "SHOW_OPTION_DIALOG";
    public static final String CLICK_CHANGE_VOICE = "CLICK_CHANGE_VOICE";
    public static final String TIME = "TIME";
    public static final String RANDOM = "RANDOM";
    public static final String REPEAT = "REPEAT";
    public static final String NOTI_EVENT = "NOTI_EVENT";
    public static final String TYPE = "TYPE";
    public static final String SEEK_TIME = "SEEK_TIME";
    public static final int TIME_WARD = 10;
    /**
     * Its text equals the literal "pos" that ReplaceTo.videoPage uses as the extra name for the
     * start index.
     */
    public static final String pos = "pos";
    public static final String FILE_IN_PLAYLIST = "FILE_IN_PLAYLIST";
    public static final String OPEN_WITH = "OPEN_WITH";
    public static final String EDITED_FILES = "Edited files";
    public static final String SHARE = "Share";
    public static final String VIDEO_POS = "VIDEO_POS";
    public static final String RENAME_FILE_1 = "RENAME_FILE_1";
    public static final String SAVE_TO_FOLDER = "SAVE_TO_FOLDER";
    /**
     * The cast applies to 5000 before the multiply, so the product is computed as long:
     * 5,000,000,000. That exceeds the int limit of 2,147,483,647. Without the cast the int result
     * would wrap to 705,032,704.
     */
    public static final long LIMIT_SONG_FILE_SIZE = (long) 5000 * 1000000;
    public static final String WAV_TO_MP3_DONE = "WAV_TO_MP3_DONE";


    /**
     * Upper-case, dot-prefixed suffixes. MainUtils tests them with endsWith on the upper-cased
     * file name, so each entry must stay upper case and keep its dot. For example, "Track.flac"
     * becomes "TRACK.FLAC", which ends with ".FLAC", while "x.ram" does not end with ".RA".
     */
    public static final String[] MUSIC_TYPE = new String[]{".MP3", ".WMA", ".WAV", ".RA", ".RAM", ".RM", ".MID", ".OGG", ".M4A", ".FLAC", ".AIFF", ".MIDI", ".AAC",
            ".MTM", ".UMX", ".MO3", ".OTA"};


    /**
     * Same format as MUSIC_TYPE. getMusic checks it only when no music suffix matched.
     * getMusicSong and getMusicItem never read it and tag any file without a music suffix as
     * VIDEOS.
     */
    public static final String[] VIDEO_TYPE = new String[]{".AVI", ".FLV", ".WMV", ".3GP", ".MKV", ".MP4", ".MOV", ".MPG", ".TS"};

    /**
     * These paths are non-final statics, each built from the one before at class load. Assigning
     * SDCARD_PATH later leaves SAVE_FILE_PATH, TEMP_FOLDER and the record paths on the old root.
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * SAVE_FILE_PATH ends with "/", so the file paths below are plain concatenations. A root of
     * /storage/x gives /storage/x/VoiceChanger9x/recorded.wav.
     */
    public static String SAVE_FILE_PATH = SDCARD_PATH + "/" + "VoiceChanger9x" + "/";
    /**
     * getMusic leaves out the file whose getPath() is String-equal to this value.
     */
    public static String RECORD_FILE_PATH = SAVE_FILE_PATH + "recorded.wav";
    public static String RECORD_VIDEO_PATH = SAVE_FILE_PATH + "recorded.mp4";
    /**
     * TEMP_FOLDER sits directly under the storage root, beside the save folder rather than inside
     * it, and also ends with "/".
     */
    public static String TEMP_FOLDER = SDCARD_PATH + "/" + "TEMP" + "/";
    /**
     * Parallel to VOICE_ICON: both hold 55 entries, and index i of one goes with index i of the
     * other (index 2 "Karaoke" pairs with ic_mic). Adding, removing or reordering a name needs the
     * same change in VOICE_ICON, or later labels get the wrong icon.
     */
    public static String[] VOICE_NAME = new String[]{
            "Custom",
            "Normal",
            "Karaoke",
            "Helium",
            "Hexafluoride",
            "Kid",
            "Women",
            "Men",
            "Cave",
            "Echo",
            "Canyon",
            "Robot N1",
            "Robot N2",
            "Robot N3",
            "Mini Robot",
            "Robot",
            "Big Robot",
            "Robot 2",
            "Mini Robot 2",
            "Alien",
            "Low spiral",
            "Spiral",
            "High spiral",
            "Slow fan",
            "Fan",
            "Fast fan",
            "Low ghost",
            "Ghost",
            "High ghost",
            "Jet",
            "Super Jet",
            "Bee",
            "Death",
            "Mask",
            "Chipmunk",
            "Monster",
            "Fast",
            "Slow",
            "SlowFast",
            "Big Sound",
            "Small Sound",
            "Telephone",
            "Underwater",
            "Megaphone",
            "Bass Boost",
            "Mid Boost",
            "Treble Boost",
            "Classical",
            "Dance",
            "Folk",
            "Heavy",
            "Hip Hop",
            "Jazz",
            "Pop",
            "Rock"
    };
    /**
     * Icon ids may repeat. Indices 11 to 13 reuse the icons at 14 to 16, and the last eight
     * entries, Classical through Rock at 47 to 54, all use ic_equalizer.
     */
    public static int[] VOICE_ICON = new int[]{
            R.drawable.ic_custom,
            R.drawable.ic_normal,
            R.drawable.ic_mic,
            R.drawable.ic_helium,
            R.drawable.ic_hexafluoride,
            R.drawable.ic_kid,
            R.drawable.ic_women,
            R.drawable.ic_men,
            R.drawable.ic_cave,
            R.drawable.ic_echo,
            R.drawable.ic_canyon,
            R.drawable.ic_mini_robot,
            R.drawable.ic_robot,
            R.drawable.ic_big_robot,
            R.drawable.ic_mini_robot,
            R.drawable.ic_robot,
            R.drawable.ic_big_robot,
            R.drawable.ic_robot2,
            R.drawable.ic_mini_robot2,
            R.drawable.ic_alien,
            R.drawable.ic_low_spiral,
            R.drawable.ic_spiral,
            R.drawable.ic_high_spiral,
            R.drawable.ic_slow_fan,
            R.drawable.ic_fan,
            R.drawable.ic_fast_fan,
            R.drawable.ic_low_ghost,
            R.drawable.ic_ghost,
            R.drawable.ic_high_ghost,
            R.drawable.ic_jet,
            R.drawable.ic_super_jet,
            R.drawable.ic_bee,
            R.drawable.ic_death,
            R.drawable.ic_mask,
            R.drawable.ic_chipmurk,
            R.drawable.ic_monter,
            R.drawable.ic_fast,
            R.drawable.ic_slow,
            R.drawable.ic_slow_fast,
            R.drawable.ic_big_sound,
            R.drawable.ic_small_sound,
            R.drawable.ic_telephone,
            R.drawable.ic_underwater,
            R.drawable.ic_megaphone,
            R.drawable.ic_bass,
            R.drawable.ic_mid,
            R.drawable.ic_treb,
            R.drawable.ic_equalizer,
            R.drawable.ic_equalizer,
            R.drawable.ic_equalizer,
            R.drawable.ic_equalizer,
            R.drawable.ic_equalizer,
            R.drawable.ic_equalizer,
            R.drawable.ic_equalizer,
            R.drawable.ic_equalizer
    };


    /**
     * Each entry is "#" plus six hex digits in RRGGBB form. The row grouping is only visual: it is
     * one flat array indexed from 0. The trailing comma before the closing brace is legal in Java
     * and adds no element.
     */
    public static String[] Color_Bar = new String[]{
            "#F44336", "#D32F2F", "#B71C1C",
            "#FF1744", "#D50000",

            "#E91E63", "#C2185B",
            "#880E4F",
            "#F50057",
            "#C51162",

            "#9C27B0", "#7B1FA2",
            "#4A148C",
            "#D500F9",
            "#AA00FF",


            "#673AB7", "#512DA8",
            "#311B92",
            "#651FFF",
            "#6200EA",


            "#3F51B5", "#303F9F",
            "#1A237E",
            "#3D5AFE",
            "#304FFE",

            "#2196F3", "#1976D2",
            "#0D47A1",
            "#2979FF",
            "#2962FF",


            "#03A9F4", "#0288D1",
            "#01579B",
            "#00B0FF",
            "#0091EA",


            "#00BCD4", "#0097A7",
            "#006064",
            "#00E5FF",
            "#00B8D4",

            "#009688", "#00796B",
            "#004D40",
            "#1DE9B6",
            "#00BFA5",


            "#4CAF50", "#388E3C",
            "#1B5E20",
            "#00E676",
            "#00C853",

            "#8BC34A", "#689F38",
            "#33691E",
            "#76FF03",
            "#64DD17",


            "#CDDC39", "#AFB42B",
            "#827717",
            "#C6FF00",
            "#AEEA00",

            "#FFEB3B", "#FBC02D",
            "#F57F17",
            "#FFEA00",
            "#FFD600",

            "#FFC107", "#FFA000",
            "#FF6F00",
            "#FFC400",
            "#FFAB00",

            "#FF9800", "#F57C00",
            "#E65100",
            "#FF9100",
            "#FF6D00",

            "#FF5722", "#E64A19",
            "#BF360C",
            "#FF3D00",
            "#DD2C00",


            "#795548", "#6D4C41",
            "#5D4037",
            "#4E342E",
            "#3E2723",


            "#9E9E9E", "#757575",
            "#616161",
            "#424242",
            "#212121",

            "#607D8B", "#546E7A",
            "#455A64",
            "#37474F",
            "#263238",
            "#7C4DFF",
            "#536DFE",
            "#448AFF",
            "#40C4FF",
            "#18FFFF",
            "#64FFDA",
            "#69F0AE",
            "#B2FF59",
            "#EEFF41",
            "#FFFF00",
            "#FFD740",
            "#FFAB40",
            "#FF6E40",
            "#FF7043",
            "#8D6E63",
            "#E53935",
            "#D81B60",
            "#8E24AA",
            "#5E35B1",
            "#3949AB",
            "#1E88E5",
            "#039BE5",
            "#00ACC1",
            "#00897B",
            "#43A047",
            "#7CB342",
            "#C0CA33",
            "#FDD835",
            "#FFB300",
            "#F4511E",

    };

    public static final String ADMOB_APP_OPEN_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String ADMOB_FULL_ID = "ca-app-pub-0000000000000000/0000000002";
    public static final String ADMOB_BANNER_MAIN_ID = "ca-app-pub-0000000000000000/0000000003";
    public static final String ADMOB_NATIVE_MAIN_PAGE_ID = "ca-app-pub-0000000000000000/0000000004";
    public static final String ADMOB_NATIVE_BANNER_ID = "ca-app-pub-0000000000000000/0000000005";
    public static final String FB_NATIVE_BANNER_ID = "YOUR_FB_PLACEMENT_ID";
}
