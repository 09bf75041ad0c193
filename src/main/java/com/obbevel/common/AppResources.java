/*
 * Copies the app's generated resource ids into constants under the library's package, grouped by
 * resource kind, so library code can name app resources without importing the app's R class. Each
 * constant holds the same int as its R field, so ids passed between app and library code match.
 * Removing or renaming a resource in the app breaks this class at compile time.
 */
package com.obbevel.common;

import com.dalnolin.blocks.tangram.R;

/**
 * The app's resource ids that the library uses.
 */
public class AppResources {

    /**
     * Layout ids from R.layout, named as in the app.
     */
    public static class Layouts {
        public static final int submit_score = R.layout.submit_score;
        public static final int connecterror = R.layout.connecterror;
        public static final int showhighscores = R.layout.showhighscores;
        public static final int settings = R.layout.settings;
        public static final int scores_with_tabs = R.layout.scores_with_tabs;
    }

    /**
     * View ids from R.id. They fall into groups by prefix: submit_score_*, error_*, highscores_*
     * and setting_*. The textView/checkBox pairs for vibro, music and sound each also have a
     * notice text, while stats, ads, notif and hint have only the text and the check box.
     */
    public static class Ids {
        public static final int submit_score = R.id.submit_score;
        public static final int submit_score_title = R.id.submit_score_title;
        public static final int submit_score_name = R.id.submit_score_name;
        public static final int submit_score_edit = R.id.submit_score_edit;
        public static final int submit_score_ok = R.id.submit_score_ok;
        public static final int submit_score_cancel = R.id.submit_score_cancel;
        public static final int scroll_linear = R.id.scroll_linear;
        public static final int linearLayout2 = R.id.linearLayout2;
        public static final int connect_error = R.id.connect_error;
        public static final int error_title = R.id.error_title;
        public static final int error_text = R.id.error_text;
        public static final int error_close = R.id.error_close;
        public static final int highscores = R.id.highscores;
        public static final int highscores_title = R.id.highscores_title;
        public static final int highscores_ok = R.id.highscores_ok;
        public static final int highscores_send = R.id.highscores_send;
        public static final int adLayout = R.id.adLayout;
        public static final int bestResult = R.id.bestResult;
        public static final int setting_layout = R.id.setting_layout;
        public static final int setting_title = R.id.setting_title;
        public static final int settings_more = R.id.settings_more;
        public static final int setting_close = R.id.setting_close;
        public static final int textView_vibro = R.id.textView_vibro;
        public static final int textView_vibro_notice = R.id.textView_vibro_notice;
        public static final int checkBox_vibro = R.id.checkBox_vibro;
        public static final int textView_music = R.id.textView_music;
        public static final int textView_music_notice = R.id.textView_music_notice;
        public static final int checkBox_music = R.id.checkBox_music;
        public static final int textView_sound = R.id.textView_sound;
        public static final int textView_sound_notice = R.id.textView_sound_notice;
        public static final int checkBox_sound = R.id.checkBox_sound;
        public static final int textView_stats = R.id.textView_stats;
        public static final int checkBox_stats = R.id.checkBox_stats;
        public static final int textView_ads = R.id.textView_ads;
        public static final int checkBox_ads = R.id.checkBox_ads;
        public static final int textView_notif = R.id.textView_notif;
        public static final int checkBox_notif = R.id.checkBox_notif;
        public static final int textView_hint = R.id.textView_hint;
        public static final int checkBox_hint = R.id.checkBox_hint;
        public static final int header = R.id.header;
        public static final int title = R.id.title;
        public static final int exit = R.id.exit;
        public static final int highscore_back = R.id.highscore_back;
        public static final int tabhost = R.id.tabhost;
        public static final int ScrollView01 = R.id.ScrollView01;
        public static final int ScrollView02 = R.id.ScrollView02;
        public static final int ScrollView03 = R.id.ScrollView03;
        public static final int line1 = R.id.line1;
        public static final int line2 = R.id.line2;
        public static final int line3 = R.id.line3;
    }

    /**
     * String ids from R.string. offline_notice is the message of OverlayManager.showOfflineNotice.
     */
    public static class Strings {
        public static final int wait_for_service_reply = R.string.wait_for_service_reply;
        public static final int best_result = R.string.best_result;
        public static final int total_score_all = R.string.total_score_all;
        public static final int total_score_game = R.string.total_score_game;
        public static final int worlds_rank = R.string.worlds_rank;
        public static final int worlds_top_final = R.string.worlds_top_final;
        public static final int world_na = R.string.world_na;
        public static final int menu_global_scores = R.string.menu_global_scores;
        public static final int top_ten = R.string.top_ten;
        public static final int total_tab = R.string.total_tab;
        public static final int total_desc = R.string.total_desc;
        public static final int duel_tab = R.string.duel_tab;
        public static final int duel_desc = R.string.duel_desc;
        public static final int offline_notice = R.string.offline_notice;
    }

    /**
     * Drawable ids from R.drawable; star_on and star_off form a pair.
     */
    public static class Drawables {
        public static final int bg_header_menu1x = R.drawable.bg_header_menu1x;
        public static final int b_menu_fill2 = R.drawable.b_menu_fill2;
        public static final int edittext_border = R.drawable.edittext_border;
        public static final int star_on = R.drawable.star_on;
        public static final int star_off = R.drawable.star_off;
    }

    /**
     * Style ids from R.style.
     */
    public static class Styles {
        public static final int AnimationPopup = R.style.AnimationPopup;
    }

    /**
     * XML resource ids from R.xml.
     */
    public static class TrackerKey {
        public static final int app_tracker = R.xml.app_tracker;
        public static final int global_tracker = R.xml.global_tracker;
    }

    /**
     * Raw resource ids. ObbevelActivityFull passes music to the music player when the activity
     * resumes.
     */
    public static class Raw {
        public static final int music = R.raw.music;
    }
}
