package plasma.remote;

public final class R {
	
	public static final class string {
		public static final int app_name                = 0x7f060000;
		public static final int cfg_warning             = 0x7f060001;
		public static final int donate_details          = 0x7f060002;
		public static final int donate_err_nodata       = 0x7f060003;
		public static final int donate_err_noservice    = 0x7f060004;
		public static final int donate_thanks           = 0x7f060005;
		public static final int error_open_mail         = 0x7f060006;
		public static final int generic_cancel          = 0x7f060007;
		public static final int generic_error           = 0x7f060008;
		public static final int generic_ok              = 0x7f060009;
		public static final int kbd_ru_layout           = 0x7f06000a;
		public static final int kbd_ru_layout_compact   = 0x7f06000b;
		public static final int kbd_us_layout           = 0x7f06000c;
		public static final int kbd_us_layout_compact   = 0x7f06000d;
		public static final int lbl_left_mouse_2btn_scroll  = 0x7f06000e;
		public static final int lbl_move_mouse_2btn_scroll  = 0x7f06000f;
		public static final int lbl_right_mouse_2btn_scroll = 0x7f060010;
		public static final int lbl_wheel_mouse_2btn_scroll = 0x7f060011;
		public static final int main_help_donate        = 0x7f060012;
		public static final int main_help_loading       = 0x7f060013;
		public static final int main_help_return        = 0x7f060014;
		public static final int main_help_title         = 0x7f060015;
		public static final int main_save_details       = 0x7f060016;
		public static final int main_save_error         = 0x7f060017;
		public static final int main_save_notok         = 0x7f060018;
		public static final int main_save_ok            = 0x7f060019;
		public static final int main_save_okmsg         = 0x7f06001a;
		public static final int main_save_title         = 0x7f06001b;
		public static final int menu_download_click     = 0x7f06001c;
		public static final int menu_download_dialog    = 0x7f06001d;
		public static final int menu_download_done      = 0x7f06001e;
		public static final int menu_download_port      = 0x7f06001f;
		public static final int menu_download_start     = 0x7f060020;
		public static final int menu_download_stop      = 0x7f060021;
		public static final int menu_download_title     = 0x7f060022;
		public static final int menu_error_title        = 0x7f060023;
		public static final int menu_keyboard           = 0x7f060024;
		public static final int menu_keyboard_scale     = 0x7f060025;
		public static final int menu_mouse              = 0x7f060026;
		public static final int menu_mouse_sens         = 0x7f060027;
		public static final int menu_network            = 0x7f060028;
		public static final int menu_network_address    = 0x7f060029;
		public static final int menu_network_apply      = 0x7f06002a;
		public static final int menu_network_auto       = 0x7f06002b;
		public static final int menu_network_auto_nothing   = 0x7f06002c;
		public static final int menu_network_error_cancel   = 0x7f06002d;
		public static final int menu_network_error_ignore   = 0x7f06002e;
		public static final int menu_network_error_message   = 0x7f06002f;
		public static final int menu_network_port       = 0x7f060030;
		public static final int menu_network_port_default   = 0x7f060031;
		public static final int menu_network_title      = 0x7f060032;
		public static final int menu_settings_title     = 0x7f060033;
		public static final int mouse_0pad_2btn_scroll  = 0x7f060034;
		public static final int mouse_2btn_scroll       = 0x7f060035;
		public static final int mouse_joystick          = 0x7f060036;
		public static final int network_failure         = 0x7f060037;
	}

	
	public static final class raw {
		public static final int about                   = 0x7f040000;
		public static final int help                    = 0x7f040001;
	}

	
	public static final class layout {
		public static final int donate_options          = 0x7f030000;
		public static final int download_dialog         = 0x7f030001;
		public static final int help_dialog             = 0x7f030002;
		public static final int network_menu            = 0x7f030003;
		public static final int saveagent_dialog        = 0x7f030004;
		public static final int settings_menu           = 0x7f030005;
	}

	
	public static final class id {
		public static final int mi_donate_list          = 0x7f070000;
		public static final int donate_details          = 0x7f070001;
		public static final int donate_err_nodata       = 0x7f070002;
		public static final int donate_err_noservice    = 0x7f070003;
		public static final int donate_wait             = 0x7f070004;
		public static final int dialogOkBtn             = 0x7f070005;
		public static final int dialogCancelBtn         = 0x7f070006;
		public static final int download_port_edit      = 0x7f070007;
		public static final int linkToServer            = 0x7f070008;
		public static final int download_start          = 0x7f070009;
		public static final int helpLoading             = 0x7f07000a;
		public static final int helpWebView             = 0x7f07000b;
		public static final int donateBtn               = 0x7f07000c;
		public static final int network_menu            = 0x7f07000d;
		public static final int network_menu_address    = 0x7f07000e;
		public static final int network_menu_address_edit   = 0x7f07000f;
		public static final int network_menu_apply      = 0x7f070012;
		public static final int network_menu_autoresolve   = 0x7f070013;
		public static final int network_menu_port       = 0x7f070010;
		public static final int network_menu_port_edit   = 0x7f070011;
		public static final int pathNotOk               = 0x7f070016;
		public static final int saveBtn                 = 0x7f070015;
		public static final int savePath                = 0x7f070014;
		public static final int settings_download       = 0x7f070017;
		public static final int settings_menu_help      = 0x7f07001e;
		public static final int settings_menu_keyboard   = 0x7f07001b;
		public static final int settings_menu_keyboard_scale   = 0x7f07001a;
		public static final int settings_menu_mouse     = 0x7f07001c;
		public static final int settings_menu_mouse_sens   = 0x7f07001d;
		public static final int settings_menu_network   = 0x7f070019;
		public static final int settings_save           = 0x7f070018;
	}

	
	public static final class drawable {
		public static final int app_icon                = 0x7f020000;
		public static final int donate                  = 0x7f020001;
		public static final int help_bg                 = 0x7f020002;
		public static final int ic_launcher             = 0x7f020003;
		public static final int icon_arrows_left_right   = 0x7f020004;
		public static final int icon_fn_keys            = 0x7f020005;
		public static final int icon_hide               = 0x7f020006;
		public static final int icon_num_keys           = 0x7f020007;
		public static final int icon_settings           = 0x7f020008;
		public static final int icon_show               = 0x7f020009;
		public static final int icon_sys_keys           = 0x7f02000a;
		public static final int key_arrow_down          = 0x7f02000b;
		public static final int key_arrow_left          = 0x7f02000c;
		public static final int key_arrow_right         = 0x7f02000d;
		public static final int key_arrow_up            = 0x7f02000e;
		public static final int key_menu                = 0x7f02000f;
		public static final int key_return              = 0x7f020010;
		public static final int key_shift               = 0x7f020011;
		public static final int key_win                 = 0x7f020012;
	}

	
	public static final class dimen {
		public static final int cfg_menu_font_size      = 0x7f050000;
		public static final int cfg_menu_item_padding   = 0x7f050001;
	}

	
	public static final class attr {
	}

}
