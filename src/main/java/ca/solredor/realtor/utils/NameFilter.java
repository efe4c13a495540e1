package ca.solredor.realtor.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class NameFilter implements InputFilter {

	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		StringBuilder sb = new StringBuilder(dest);
		sb.replace(dstart, dend, source.subSequence(start, end).toString());
		// The whole resulting text must be at least one ASCII letter. Otherwise the replaced text is
		// returned and the edit is cancelled, so clearing the field is refused too.
		if (!sb.toString().matches("^[A-Za-z]+[A-Za-z]{0,50}$"))
	    {
	        return dest.subSequence(dstart, dend);
	    }
		return null;
	}

}
