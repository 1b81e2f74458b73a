/*
 * Holds only int constants taken from the generated R class, grouped by resource type into nested
 * classes, so screens name their layouts, ids, strings, colours, drawables and styles through
 * them. Some ids appear under two names, an upper-case one and the resource's own name, with the
 * same value. All constants are plain ints, so one kind passed where another is expected still
 * compiles but does not find the intended resource.
 */
package v4;

import com.velbeto.kheladhulabd.R;

/**
 * Names the app's resources under the constants the screens use; each is the R value it stands for.
 */
public final class AppResources {

    /**
     * Layout resource ids. The names mix an upper-case style and the resource's own name, but each
     * equals R.layout's value for that layout.
     */
    public static final class Layout {
        public static final int ACTIVITY_MATCH = R.layout.activity_match;
        public static final int ACTIVITY_MATCH_DETAILS = R.layout.activity_match_details;
        /**
         * DIALOG_ERROR is R.layout.dialog_error under an upper-case name.
         */
        public static final int DIALOG_ERROR = R.layout.dialog_error;
        public static final int activity_join = R.layout.activity_join;
        public static final int activity_refer_and_earn = R.layout.activity_refer_and_earn;
        public static final int activity_splash_screen = R.layout.activity_splash_screen;
        public static final int activity_top_players = R.layout.activity_top_players;
        public static final int bottom_sheet_room_details = R.layout.bottom_sheet_room_details;
        public static final int dialog_room_details = R.layout.dialog_room_details;
        /**
         * fragmentHome and fragmentMyMatches are camel-case names for fragment_home and
         * fragment_my_matches.
         */
        public static final int fragmentHome = R.layout.fragment_home;
        public static final int fragmentMyMatches = R.layout.fragment_my_matches;
    }

    /**
     * View ids. A pair such as ROOT_VIEW and main holds the same R.id value, so code may look a
     * view up or compare an id through either name.
     */
    public static final class Id {
        /**
         * ROOT_VIEW and main are both R.id.main; both must keep pointing at the same id, or code
         * using one name and code using the other would disagree.
         */
        public static final int ROOT_VIEW = R.id.main;
        public static final int main = R.id.main;
        /**
         * PROGRESS_LAYOUT and progress_layout are the same id under two names.
         */
        public static final int PROGRESS_LAYOUT = R.id.progress_layout;
        public static final int progress_layout = R.id.progress_layout;
        public static final int RECYCLER_VIEW = R.id.recycler_view;
        public static final int TITLE_TEXT = R.id.title_text;
        public static final int REFRESH_BUTTON = R.id.refresh_button;
        public static final int BACK_BUTTON = R.id.back_button;
        public static final int RULES_TEXT = R.id.rules_text;
        public static final int RULES_LAYOUT = R.id.rules_layout;
        public static final int EMPTY_PARTICIPANTS_TEXT = R.id.empty_participants_text;
        /**
         * MATCH_TITLE_TEXT duplicates match_title, just as ENTRY_FEE_TEXT duplicates entry_fee and
         * WIN_PRIZE_TEXT duplicates win_prize.
         */
        public static final int MATCH_TITLE_TEXT = R.id.match_title;
        public static final int match_title = R.id.match_title;
        public static final int ENTRY_TYPE_TEXT = R.id.entry_type_text;
        public static final int VERSION_TEXT = R.id.version_text;
        public static final int MAP_TEXT = R.id.map_text;
        public static final int ENTRY_FEE_TEXT = R.id.entry_fee;
        public static final int entry_fee = R.id.entry_fee;
        public static final int TIME_TEXT = R.id.time_text;
        public static final int WIN_PRIZE_TEXT = R.id.win_prize;
        public static final int win_prize = R.id.win_prize;
        public static final int PER_KILL_TEXT = R.id.per_kill_text;
        public static final int PARTICIPANTS_RECYCLER = R.id.participants_recycler;
        /**
         * The ERROR_ and BUTTON_ ids are separate resources; a layout that lacks one of them makes
         * findViewById return null for it.
         */
        public static final int ERROR_ICON = R.id.error_icon;
        public static final int ERROR_TITLE = R.id.error_title;
        public static final int ERROR_MESSAGE = R.id.error_message;
        public static final int BUTTON_PRIMARY = R.id.button_primary;
        public static final int BUTTON_SECONDARY = R.id.button_secondary;

        /**
         * From here on the constants keep each resource's own name, so Id.splash_logo equals
         * R.id.splash_logo and either may be used.
         */
        public static final int splash_logo = R.id.splash_logo;
        public static final int footer_layout = R.id.footer_layout;
        public static final int header_layout = R.id.header_layout;
        public static final int splash_image = R.id.splash_image;
        public static final int status_text = R.id.status_text;
        public static final int progress_bar = R.id.progress_bar;

        /**
         * Camel-case ids also keep their resource names; for example, bannerPager is exactly
         * R.id.bannerPager.
         */
        public static final int noticeText = R.id.noticeText;
        public static final int bannerPager = R.id.bannerPager;
        public static final int bannerIndicator = R.id.bannerIndicator;
        public static final int freeFireLayout = R.id.freeFireLayout;
        public static final int freeFireCsLayout = R.id.freeFireCsLayout;
        public static final int valorantLayout = R.id.valorantLayout;
        public static final int pubgLayout = R.id.pubgLayout;
        public static final int pubgTdmLayout = R.id.pubgTdmLayout;
        public static final int efootballLayout = R.id.efootballLayout;
        public static final int tournamentLayout = R.id.tournamentLayout;
        public static final int freeFireCount = R.id.freeFireCount;
        public static final int freeFireCsCount = R.id.freeFireCsCount;
        public static final int pubgCount = R.id.pubgCount;
        public static final int pubgTdmCount = R.id.pubgTdmCount;
        public static final int efootballCount = R.id.efootballCount;
        public static final int tournamentCount = R.id.tournamentCount;

        /**
         * matchesRecyclerView, loadingLayout and emptyText are different ids from RECYCLER_VIEW,
         * PROGRESS_LAYOUT and EMPTY_PARTICIPANTS_TEXT. A screen must use the set that its own
         * layout declares, since findViewById returns null for an id the layout lacks.
         */
        public static final int matchesRecyclerView = R.id.matchesRecyclerView;
        public static final int loadingLayout = R.id.loadingLayout;
        public static final int emptyText = R.id.emptyText;

        public static final int edit_button = R.id.edit_button;
        public static final int confirm_layout = R.id.confirm_layout;
        public static final int options_layout = R.id.options_layout;
        public static final int details_layout = R.id.details_layout;
        public static final int join_button = R.id.join_button;
        public static final int match_subtitle = R.id.match_subtitle;
        /**
         * The four player inputs and labels are separate constants. R ids are not guaranteed to be
         * consecutive, so code that walks the players must list each constant rather than add an
         * offset.
         */
        public static final int player1_input = R.id.player1_input;
        public static final int player2_input = R.id.player2_input;
        public static final int player3_input = R.id.player3_input;
        public static final int player4_input = R.id.player4_input;
        public static final int player1_label = R.id.player1_label;
        public static final int player2_label = R.id.player2_label;
        public static final int player3_label = R.id.player3_label;
        public static final int player4_label = R.id.player4_label;
        /**
         * chip_group and the three chip ids are separate values; a selection check must compare
         * against these exact constants.
         */
        public static final int chip_group = R.id.chip_group;
        public static final int chip_solo = R.id.chip_solo;
        public static final int chip_duo = R.id.chip_duo;
        public static final int chip_squad = R.id.chip_squad;
        public static final int confirm_button = R.id.confirm_button;

        /**
         * The tv_, ll_ and iv_ ids keep their resource names unchanged; each is its R.id value.
         */
        public static final int tv_sheet_status = R.id.tv_sheet_status;
        public static final int tv_sheet_message = R.id.tv_sheet_message;
        public static final int ll_sheet_content = R.id.ll_sheet_content;
        public static final int iv_sheet_close = R.id.iv_sheet_close;
        public static final int tv_sheet_title = R.id.tv_sheet_title;

        public static final int tv_room_details_match_name = R.id.tv_room_details_match_name;
        public static final int tv_room_details_message = R.id.tv_room_details_message;
        public static final int iv_room_details_status = R.id.iv_room_details_status;
        public static final int ll_room_details = R.id.ll_room_details;
        public static final int tv_room_id = R.id.tv_room_id;
        public static final int tv_room_password = R.id.tv_room_password;
        public static final int iv_copy_room_id = R.id.iv_copy_room_id;
        public static final int iv_copy_password = R.id.iv_copy_password;
        public static final int btn_refresh_room_details = R.id.btn_refresh_room_details;
        public static final int btn_close_room_details = R.id.btn_close_room_details;

        public static final int toolbar = R.id.toolbar;
        public static final int refer_message_text = R.id.refer_message_text;
        public static final int share_button = R.id.share_button;
        public static final int refer_code_text = R.id.refer_code_text;
        public static final int refer_count_text = R.id.refer_count_text;
        public static final int earn_amount_text = R.id.earn_amount_text;
        public static final int inactive_layout = R.id.inactive_layout;
        public static final int active_layout = R.id.active_layout;
        public static final int step1_layout = R.id.step1_layout;
        public static final int step2_layout = R.id.step2_layout;
        public static final int step3_layout = R.id.step3_layout;
        public static final int step1_number = R.id.step1_number;
        public static final int step2_number = R.id.step2_number;
        public static final int step3_number = R.id.step3_number;
        public static final int step1_title = R.id.step1_title;
        public static final int step2_title = R.id.step2_title;
        public static final int step3_title = R.id.step3_title;
        public static final int step1_description = R.id.step1_description;
        public static final int step2_description = R.id.step2_description;
        public static final int step3_description = R.id.step3_description;

        /**
         * users_recycler_view is a different id from RECYCLER_VIEW and matchesRecyclerView,
         * although all three have similar names.
         */
        public static final int users_recycler_view = R.id.users_recycler_view;
    }

    /**
     * String resource ids: each int is the resource id, not the text, which getString resolves at
     * run time.
     */
    public static final class Strings {
        public static final int app_name = R.string.app_name;
        public static final int app_version = R.string.app_version;
        public static final int download_link = R.string.download_link;
    }

    /**
     * A colour resource id; it must be resolved, for example with getColor, before it is an ARGB
     * value.
     */
    public static final class Color {
        public static final int status_bar_color = R.color.status_bar_color;
    }

    /** Drawables the dialogs show as icons and backgrounds. */
    public static final class Drawable {
        /**
         * The ICON_ constants use upper-case names, while the room details drawables that follow
         * keep their resource names.
         */
        public static final int ICON_ACCESS_RESTRICTED = R.drawable.ic_access_restricted;
        public static final int ICON_SERVER_ERROR = R.drawable.ic_server_error;
        public static final int ICON_INVALID_MATCH = R.drawable.ic_invalid_match;
        public static final int ICON_GENERIC_ERROR = R.drawable.ic_generic_error;
        public static final int bg_room_details_dialog = R.drawable.bg_room_details_dialog;
        public static final int ic_room_details_loading = R.drawable.ic_room_details_loading;
        public static final int ic_room_details_error = R.drawable.ic_room_details_error;
        public static final int ic_room_details_available = R.drawable.ic_room_details_available;
        public static final int ic_room_details_pending = R.drawable.ic_room_details_pending;
        public static final int ic_room_details_not_joined = R.drawable.ic_room_details_not_joined;
    }

    /**
     * Style resource ids, of the kind a dialog or bottom sheet constructor takes as its theme
     * argument.
     */
    public static final class Style {
        /**
         * DIALOG_THEME is R.style.DialogTheme under an upper-case name; the other two keep their
         * resource names.
         */
        public static final int DIALOG_THEME = R.style.DialogTheme;
        public static final int RoomDetailsBottomSheetTheme = R.style.RoomDetailsBottomSheetTheme;
        public static final int RoomDetailsDialogTheme = R.style.RoomDetailsDialogTheme;
    }
}
