/*
 * Lets a host set one click listener on the social footer and switch the footer between the listed
 * states.
 */
package ca.solredor.realtor.common;

import android.view.View;

public interface SocialFooterInterface{
	public enum FOOTER_STATE{
		GONE,
		SIGN_IN,
		SIGN_UP,
		RETURN_TO_SIGN_UP,
		RETURN_TO_SIGN_IN,
		RESEND_VERIFICATION
	}
	
	public void setFooterOnClickListener(View.OnClickListener listener);
	public void setFooterState(FOOTER_STATE state);
}
