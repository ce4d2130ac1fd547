package com.android.volley;

public final class R {

	private R() {
	}

	public static final class color {
		private color() {
		}

		public static final int solid_black = 0x7f0600aa;
		public static final int photo_crop_dim_color = 0x7f06008e;
		public static final int photo_crop_highlight_color = 0x7f06008f;

	}

	public static final class dimen {
		private dimen() {
		}

		public static final int photo_preview_size = 0x7f07010d;
		public static final int photo_crop_stroke_width = 0x7f07010b;
		public static final int photo_crop_width = 0x7f07010c;
	}

	public static final class string {
		private string() {
		}

		public static final int auth_failed = 0x7f11005a;
		public static final int generic_error = 0x7f110131;
		public static final int generic_server_down = 0x7f110132;
		public static final int generic_server_timeout = 0x7f110133;
		public static final int no_internet = 0x7f110288;
		public static final int no_network_connection = 0x7f11028c;
		public static final int parsing_failed = 0x7f1102ca;

	}

}
