/*
 * Declares four alert kinds, from none to sound combined with vibration.
 */
package com.obleno.sdk.alert;

public interface Alerts {
	
	enum AlertType {
		NONE,
		VIBRATE,
		SOUND,
		SOUND_AND_VIBRATE
	}

}
