/*
 * Declares a click callback that receives the tapped View and its URLSpan.
 */
package ca.solredor.realtor.interfaces;

import android.text.style.URLSpan;
import android.view.View;

public interface UrlSpanClickListener {
    void onClick(View widget, URLSpan url);
}
