/*
 * Limits a field to at most 11 digits, spaces, plus signs, hyphens and parentheses by checking the
 * whole text each edit would produce; a refused deletion keeps the removed text.
 */
package ca.solredor.realtor.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class PhoneNumberFilter implements InputFilter{

	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuilder sb = new StringBuilder(dest);
		sb.replace(dstart, dend, source.subSequence(start, end).toString());
		if(sb.toString().matches("[- +()0-9]*") && sb.toString().length() <= 11)
	    {
	        return null;
	    }
		if(source.length()==0)
			return dest.subSequence(dstart, dend);
	    return "";
	}

}
