package com.rendatix.tsdk.plugin.ghwwa;

public final class R {
	
	public static final class layout {
		public static final int activity_help=0x7f030019; 
	}
	
	public static final class id {
		public static final int webView=0x7f0d0076;
	}	
	/**
	 * String values used by the activities, need to define. 
	 */
	
	public static final class string {
		public static final int google_base64EncodedPublicKey =0x7f0a0052;
		public static final int tsdk_upgrade_cancel = 0x7f0a003f;
		public static final int tsdk_upgrade_message = 0x7f0a0040;
		public static final int tsdk_upgrade_message_force = 0x7f0a0041;
		public static final int tsdk_upgrade_ok = 0x7f0a0042;
		public static final int tsdk_upgrade_title = 0x7f0a0043;

		public static final int app_name = 0x7f0a0046;		
	}
	
	
	/**
	 * Dimen values used by the activities, need to define. 
	 */
	
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f090011;
		public static final int activity_vertical_margin = 0x7f090044;
	}
	
}
