/*
 * Groups integer resource identifiers as compile-time constants in two nested holder classes, one
 * for strings and one for drawables, so model code such as the vehicle enum can return them
 * without a resource lookup. Because each field is a static final int with a constant initializer,
 * Java copies its value into every class that reads it, so a changed value takes effect there only
 * after those classes are recompiled.
 */
package jlr.sharedlib;

public final class JaguarResourceIds {
	
	// All String resource IDs
	public static final class JaguarStringIds {

		/**
		 * The Jaguar vehicle enum returns this id as its brand, whatever the model.
		 */
		public static final int brand_name_jaguar = 2131230824;
		
		public static final int brand_name_land_rover = 2131230825;
		public static final int brand_name_range_rover = 2131230826;
		
		public static final int watch_home_security_locked = 2131230817;
		public static final int watch_home_security_locked_and_alarmed = 2131230818;
		public static final int watch_home_security_unlocked = 2131230819;
	}
	
	// All drawable resource IDs
	public static final class JaguarDrawableIds {
		
		// Jaguar Models
		public static final int gfx_jaguar_fpace_suv = 2130837658;
		/**
		 * Each sunroof variant has its own drawable id, one above its plain model's value here,
		 * for example 2130837658 and 2130837659.
		 */
		public static final int gfx_jaguar_fpace_suv_sunroof = 2130837659;
		public static final int gfx_jaguar_ftype_convertible = 2130837660;
		public static final int gfx_jaguar_ftype_coupe = 2130837661;
		public static final int gfx_jaguar_xe_saloon = 2130837662;
		public static final int gfx_jaguar_xe_saloon_sunroof = 2130837663;
		public static final int gfx_jaguar_xf_saloon = 2130837664;
		public static final int gfx_jaguar_xf_saloon_sunroof = 2130837665;

		public static final int icon_locked = 2130837702;
		public static final int icon_locked_alarmed = 2130837703;
		public static final int icon_unlocked = 2130837712;

		public static final int icon_carinfo_tyrepressure_default = 2130837680;
		public static final int icon_carinfo_oillevel_default = 2130837678;
		public static final int icon_carinfo_coolant_default = 2130837677;
		public static final int icon_carinfo_brakefluid_default = 2130837675;
		public static final int icon_carinfo_washer_default = 2130837682;
		public static final int icon_carinfo_service_default = 2130837679;
		public static final int icon_carinfo_brakepad_default = 2130837676;
		public static final int icon_carinfo_tyrepressure_monitoring_failure_default = 2130837681;
	}
}
