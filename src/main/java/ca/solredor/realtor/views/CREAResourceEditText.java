/*
 * An EditText whose hint comes from the resource database. The id is read from the first attribute
 * of its styleable when the field is inflated from XML, or it can be set later through
 * setHintResourceId. Only the hint is set, never the typed text.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.realtor.R;

public class CREAResourceEditText extends EditText {

    public CREAResourceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public CREAResourceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public CREAResourceEditText(Context context) {
        super(context);
        this.init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(
                    attrs, R.styleable.CREAResourceEditText);
            if (a != null) {
                // An absent attribute gives null, which leaves the hint untouched.
                this.setHintResourceId(a.getString(0));
                a.recycle();
            }
        }
    }

    public void setHintResourceId(String resourceId) {
        if (resourceId != null) {
            Resource resource = ResourceDatabaseUtils.getResourceById(getContext(), resourceId);
            if (resource != null) {
                // The typeface is reset to the default only when a resource is found, so a null id
                // or an unknown id keeps the current typeface.
                setTypeface(Typeface.DEFAULT);
                setHint(resource.Value);
            }
        }
    }
}
