package com.zenvetia.fileexplorer;

public final class R {

    private R() {}

    public static final class layout {
        private layout() {}

        public static final int activity_file_exploer_main = 2131427358;

        public static final int property_layout = 2131427483;

        public static final int file_adapter_layout = 2131427385;

        public static final int file_explorer_action_bar = 2131427387;

        public static final int fileexplorer_limit_doc_dialog = 2131427392;

        public static final int fileexplorer_show_picture_layout = 2131427393;

        public static final int fileexplorer_sort_doc_dialog = 2131427394;

        public static final int file_explorer_language_layout = 2131427388;

        public static final int file_explorer_language_popwindow_layout = 2131427389;
    }

    public static final class drawable {
        private drawable() {}

        public static final int all_n = 2131165308;

        public static final int drop_selector = 2131165467;
        public static final int directory_icon = 2131165456;
        public static final int export_selector = 2131165496;
        public static final int file_count = 2131165498;
        public static final int file_counts = 2131165499;
        public static final int file_explorer_back_selector = 2131165502;
        public static final int file_icon = 2131165503;
        public static final int fileexploreraar_back = 2131165504;
        public static final int fileexploreraar_backselector = 2131165505;
        public static final int ic_drop_h = 2131165560;
        public static final int ic_drop_n = 2131165561;
        public static final int ic_import_h = 2131165597;
        public static final int ic_import_n = 2131165598;
        public static final int ic_launcher = 2131165599;
        public static final int ic_select_all_h = 2131165713;
        public static final int ic_select_all_n = 2131165714;
        public static final int ic_zoom_close_h = 2131165744;
        public static final int ic_zoom_close_n = 2131165745;
        public static final int ic_zoom_open_h = 2131165746;
        public static final int ic_zoom_open_n = 2131165747;
        public static final int image_process_pw_selector = 2131165755;
        public static final int import_selector = 2131165756;
        public static final int pic_icon = 2131165809;
        public static final int sort = 2131165925;
        public static final int triangle_nagative = 2131165942;
        public static final int triangle_position = 2131165944;
        public static final int uncheckall_n = 2131165950;
    }

    public static final class string {
        private string() {}

        public static final int Menu_FEImport = 2131624345;

        public static final int Menu_FEload = 2131624350;

        public static final int Menu_FEselect_all = 2131624351;

        public static final int Tip_FElimit_for_import = 2131624525;

        public static final int Com_FEExternalSD = 2131623941;

        public static final int Com_FEInternalSD = 2131623942;

        public static final int Com_FEall_file = 2131623943;

        public static final int Com_FEcencal = 2131623944;

        public static final int Com_FEdetermine = 2131623946;

        public static final int Com_FEdown = 2131623947;

        public static final int Com_FEfile_explorer_select_file = 2131623948;

        public static final int Com_FEfiledate = 2131623949;

        public static final int Com_FEfilename = 2131623950;

        public static final int Com_FEgoto_last = 2131623951;

        public static final int Com_FEimage_process_prograss_title = 2131623952;

        public static final int Com_FEsentence_NoData = 2131623953;

        public static final int Com_FEsetMaxountWarn = 2131623954;

        public static final int Com_FEsort = 2131623955;

        public static final int Com_FEtop = 2131623956;

        public static final int Com_FEunit = 2131623957;

        public static final int Com_FEupperlimit = 2131623958;

        public static final int Com_FEwhetherContinue = 2131623960;

        public static final int Data_FEcanExternalSDEmpty = 2131624097;

        public static final int Data_FEcanNotFindExternalSD = 2131624098;

        public static final int Menu_FEconfirm_delete_page = 2131624349;

        public static final int Menu_FEwarnsentence = 2131624354;
    }

    public static final class dimen {
        private dimen() {}

        public static final int filexeplorer_dialog_text_btn_size = 2131099799;

        public static final int fileexplorer_dialog_text_size = 2131099790;

        public static final int filexeplorer_action_bar_all_file_count_size = 2131099791;

        public static final int filexeplorer_action_bar_language_title_size = 2131099792;

        public static final int filexeplorer_action_bar_previous_title_size = 2131099793;

        public static final int filexeplorer_action_bar_width_one = 2131099794;

        public static final int filexeplorer_action_bar_width_two = 2131099795;

        public static final int filexeplorer_activity_horizontal_margin = 2131099796;

        public static final int filexeplorer_activity_vertical_margin = 2131099797;

        public static final int filexeplorer_bottom_height = 2131099798;

        public static final int filexeplorer_dialog_text_size = 2131099800;

        public static final int filexeplorer_internal_and_external_bar_path_size = 2131099801;

        public static final int filexeplorer_language_listview_size_5dp = 2131099802;

        public static final int filexeplorer_language_text_size_14dp = 2131099803;

        public static final int filexeplorer_language_text_size_5dp = 2131099804;

        public static final int filexeplorer_listview_file_date_size = 2131099805;

        public static final int filexeplorer_listview_file_name_size = 2131099806;

        public static final int filexeplorer_listview_file_path_size = 2131099807;

        public static final int filexeplorer_listview_order_size = 2131099808;

        public static final int filexeplorer_pop_process_view_height = 2131099809;
    }

    public static final class color {
        private color() {}

        public static final int action_bar_font = 2131034153;

        public static final int fileexplorer_drawer_text_font = 2131034211;

        public static final int fileexplorer_order_color = 2131034215;

        public static final int fileexplorer_order_over_color = 2131034216;

        public static final int fileexplorer_export_select_color = 2131034213;

        public static final int fileexplorer_export_touch_color_yet = 2131034214;

        public static final int pw_touch_up = 2131034260;

        public static final int pw_touch_up2 = 2131034261;

        public static final int white = 2131034307;

        public static final int main_background = 2131034225;

        public static final int fileexplorer_drawer_text_font_selector = 2131034212;

        public static final int image_process_pw_text_selector = 2131034224;

        public static final int test = 2131034287;

        public static final int test2 = 2131034288;

        public static final int dark_transparent = 2131034195;

        public static final int InternalSD_And_ExternalSD_ListView_Background_Color = 2131034116;

        public static final int Internal_And_External_SD_Bar_Background_Color = 2131034117;

        public static final int Internal_SD_TextView_Path_Color = 2131034118;

        public static final int ListView_Item_Background_color = 2131034120;

        public static final int ListView_Item_File_Date_color = 2131034121;

        public static final int ListView_Item_File_Name_color = 2131034122;

        public static final int Property_Button_Background_Color = 2131034123;

        public static final int Image_Preview_Background_Color = 2131034115;
    }

    public static final class id {
        private id() {}

        public static final int linearLayout_ENG = 2131231137;

        public static final int linearlayout_externalSD_listview = 2131231196;

        public static final int imageView_cut_previous = 2131231038;

        public static final int linearlayout_internalSD_listview = 2131231201;

        public static final int check_external_dir = 2131230878;

        public static final int imageView_Sort = 2131231019;

        public static final int imageView_ex_Sort = 2131231049;

        public static final int check_internal_dir = 2131230880;

        public static final int textView_filedate = 2131231433;

        public static final int textView_filename = 2131231434;

        public static final int imageView_ex_view_zoom = 2131231050;

        public static final int imageView_view_zoom = 2131231080;

        public static final int listview_language = 2131231210;

        public static final int linearLayout_filedate = 2131231152;

        public static final int linearLayout_filename = 2131231153;

        public static final int textView_file_date = 2131231431;

        public static final int checkBox = 2131230877;

        public static final int textView_forShowPath = 2131231435;

        public static final int linearLayout_external_bar = 2131231151;

        public static final int linearLayout_outside = 2131231167;

        public static final int linearLayout_load = 2131231162;

        public static final int textView_file_name = 2131231432;

        public static final int textview_eng = 2131231467;

        public static final int textview_cancel = 2131231457;

        public static final int textview_language = 2131231474;

        public static final int image_preview_layout = 2131231082;

        public static final int show_external_pic = 2131231380;

        public static final int textView_show_SD_bar = 2131231450;

        public static final int textView_show_ex_SD_bar = 2131231451;

        public static final int textView_ex_item_count = 2131231429;

        public static final int textview_ex_no_file = 2131231468;

        public static final int listView_ex_show = 2131231207;

        public static final int textview_no_file = 2131231480;

        public static final int textView_item_count = 2131231439;

        public static final int textview_all_file_count = 2131231454;

        public static final int listView_show = 2131231208;

        public static final int show_Dynamic_pic = 2131231376;

        public static final int imageView_button_ex_clickAll = 2131231029;

        public static final int imageView_button_clickAll = 2131231027;

        public static final int relativeLayout_adapter = 2131231337;

        public static final int show_internal_pic = 2131231381;

        public static final int udm_update_businesscard_finish = 2131231541;

        public static final int parent_linear_layout = 2131231291;

        public static final int propertyList = 2131231324;

        public static final int textView_select_count = 2131231447;

        public static final int imageView_show_pic = 2131231075;

        public static final int imageView_load = 2131231058;

        public static final int frameLayout_load = 2131230975;

        public static final int linearLayout_count = 2131231145;

        public static final int udm_loadbusinesscard_finish = 2131231540;

        public static final int re = 2131231326;

        public static final int linearLayout_show_image = 2131231187;

        public static final int textview_dialog_content = 2131231464;

        public static final int show_Internal_top = 2131231378;

        public static final int textview_image_process = 2131231473;

        public static final int show_External_top = 2131231377;
    }

    public static final class style {
        private style() {}

        public static final int LodingDialog = 2131689652;
    }
}
