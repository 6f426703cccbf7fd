/*
 * Lists Jaguar body styles as Vehicle values, each holding a fixed drawable id for its picture and
 * a model-family label. No constant overrides the brand, so every one reports the same Jaguar
 * brand string id. Several constants share one label, so the label alone cannot tell them apart.
 */
package jlr.sharedlib.model;

import jlr.sharedlib.JaguarResourceIds;

public enum JaguarVehicle implements Vehicle {
	F_TYPE_CONVERTIBLE(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_ftype_convertible, "F-Type"),
	F_TYPE_COUPE(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_ftype_coupe, "F-Type"),
	XE_SALOON(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_xe_saloon, "XE"),
	XE_SALOON_SUNROOF(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_xe_saloon_sunroof, "XE"),
	XF_SALOON(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_xf_saloon, "XF"),
	XF_SALOON_SUNROOF(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_xf_saloon_sunroof, "XF"),
	XJ_SALOON_SUNROOF(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_xf_saloon_sunroof, "XJ"),
	F_PACE_SUV(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_fpace_suv, "F-Pace"),
	F_PACE_SUV_SUNROOF(JaguarResourceIds.JaguarDrawableIds.gfx_jaguar_fpace_suv_sunroof, "F-Pace");
	
	private final int imageResId;
	private final String type;
	
	private JaguarVehicle(int imageResId, String type) {
		this.imageResId = imageResId;
		this.type = type;
	}
	
	@Override
	public int getBrand() {
		return JaguarResourceIds.JaguarStringIds.brand_name_jaguar;
	}
	
	@Override
	public int getImage() {
		return imageResId;
	}
	
	@Override
	public String getType() {
		return type;
	}
}
