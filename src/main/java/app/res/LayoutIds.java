/*
 * Collects the layout resource ids of R.layout into public static int constants, so code can name
 * a layout through LayoutIds instead of R. Each field holds the id of the R.layout resource named
 * on its right. The class has no methods, no mutable state and no call order to keep.
 */
package app.res;

/**
 * Final, with only static fields, so nothing here needs or uses an instance.
 */
public final class LayoutIds {
    public static final int layout7f03000b = R.layout.layout7f03000b;
    public static final int layout7f03000c = R.layout.layout7f03000c;
    /**
     * The field name differs from its resource, gallery_activity_setting, so search for the layout
     * by the R.layout name rather than the field name.
     */
    public static final int activitySetting = R.layout.gallery_activity_setting;
    /**
     * The appwall gift fields keep their resource names unchanged. Each _h field reads a resource
     * separate from its unsuffixed partner.
     */
    public static final int appwall_layout_gift_bar = R.layout.appwall_layout_gift_bar;
    public static final int appwall_layout_gift_bar_image = R.layout.appwall_layout_gift_bar_image;
    public static final int appwall_layout_gift_dialog = R.layout.appwall_layout_gift_dialog;
    public static final int appwall_layout_gift_dialog_h = R.layout.appwall_layout_gift_dialog_h;
    public static final int appwall_layout_gift_dialog_image = R.layout.appwall_layout_gift_dialog_image;
    public static final int appwall_layout_gift_dialog_image_h = R.layout.appwall_layout_gift_dialog_image_h;
    /**
     * exitAd, exitGift and exitGiftAd are camel-case aliases of exit_ad, exit_gift and
     * exit_gift_ad. Renaming a layout file means changing the R reference on the right here too.
     */
    public static final int exitAd = R.layout.exit_ad;
    public static final int exitGift = R.layout.exit_gift;
    public static final int exitGiftAd = R.layout.exit_gift_ad;
    public static final int gift_grid_fragment = R.layout.gift_grid_fragment;
    public static final int gift_grid_item = R.layout.gift_grid_item;
    /**
     * Points at native_ad, not a resource named nativeAd.
     */
    public static final int nativeAd = R.layout.native_ad;
    public static final int fragment_shop_sticker = R.layout.fragment_shop_sticker;
    /**
     * The dialog fields below keep their resource names, apart from none.
     */
    public static final int dialog_choice = R.layout.dialog_choice;
    public static final int activitySetPassword = R.layout.activity_set_password;
    public static final int dialog_action = R.layout.dialog_action;
    public static final int dialog_color_select = R.layout.dialog_color_select;
    public static final int dialog_confirm = R.layout.dialog_confirm;
    public static final int dialog_create_group = R.layout.dialog_create_group;
    public static final int dialog_image_sort = R.layout.dialog_image_sort;
    public static final int dialog_option_choice = R.layout.dialog_option_choice;
    public static final int dialog_option = R.layout.dialog_option;
    public static final int dialog_prompt = R.layout.dialog_prompt;
    public static final int dialog_player_menu = R.layout.dialog_player_menu;
    public static final int dialog_duration = R.layout.dialog_duration;
    public static final int dialog_sort = R.layout.dialog_sort;
    public static final int dialog_storage_permission = R.layout.dialog_storage_permission;
    public static final int dialog_subtitle_list = R.layout.dialog_subtitle_list;
    public static final int item_subtitle = R.layout.item_subtitle;
    public static final int dialog_subtitle_download = R.layout.dialog_subtitle_download;
    public static final int dialog_tip = R.layout.dialog_tip;
    /**
     * letterOverlay reads fastscroll_letter_overlay, a name that shares little with the field.
     */
    public static final int letterOverlay = R.layout.fastscroll_letter_overlay;
    public static final int activitySetCover = R.layout.activity_set_cover;
    public static final int item_album = R.layout.item_album;
    public static final int item_image = R.layout.item_image;
    public static final int item_section_header = R.layout.item_section_header;
    /**
     * activitySecuritySetting and activitySetSecurity read two distinct layouts,
     * activity_security_setting and activity_set_security. The close names make them easy to swap.
     */
    public static final int activitySecuritySetting = R.layout.activity_security_setting;
    public static final int activitySetSecurity = R.layout.activity_set_security;
    /**
     * itemQuestion and popupQuestionList are camel-case aliases of item_question and
     * popup_question_list.
     */
    public static final int itemQuestion = R.layout.item_question;
    public static final int popupQuestionList = R.layout.popup_question_list;
    public static final int activity_set_wallpaper = R.layout.activity_set_wallpaper;
    /**
     * Reads switch_container.
     */
    public static final int switchContainer = R.layout.switch_container;
    public static final int layout_toast = R.layout.layout_toast;
    public static final int common_popup = R.layout.common_popup;
    public static final int common_popup_item = R.layout.common_popup_item;
    public static final int panel_picker_layout = R.layout.panel_picker_layout;
    public static final int fragment_shop_template = R.layout.fragment_shop_template;
    public static final int item_template_index = R.layout.item_template_index;
    public static final int fragment_shop_frame = R.layout.fragment_shop_frame;
    public static final int fragment_shop_font = R.layout.fragment_shop_font;
    public static final int item_shop_tab = R.layout.item_shop_tab;
    public static final int fragment_frame_list = R.layout.fragment_frame_list;
    public static final int item_frame = R.layout.item_frame;
    public static final int item_custom_sticker = R.layout.item_custom_sticker;
    public static final int item_custom_sticker_add = R.layout.item_custom_sticker_add;
    public static final int item_local_sticker = R.layout.item_local_sticker;
    public static final int item_sticker_title = R.layout.item_sticker_title;
    /**
     * Last entry. A new layout needs its own field here reading its R.layout id before callers can
     * use it through this class.
     */
    public static final int panel_bottom_filter_layout = R.layout.panel_bottom_filter_layout;
}
