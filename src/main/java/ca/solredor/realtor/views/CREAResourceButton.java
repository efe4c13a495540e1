/*
 * A Button whose label comes from the resource database. When the button is inflated from XML, the
 * id is read from the first attribute of its styleable; otherwise it can be set later through
 * setResourceId. The matching Resource's Value becomes the text. In the layout editor a fixed
 * placeholder is shown instead of querying the database.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.realtor.R;

public class CREAResourceButton extends Button {

    public CREAResourceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public CREAResourceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public CREAResourceButton(Context context) {
        super(context);
        this.init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(
                    attrs, R.styleable.CREAResourceButton);
            if (a != null) {
                // Index 0 is the first attribute of the styleable; an absent attribute yields
                // null, which setResourceId ignores.
                this.setResourceId(a.getString(0));
                // Recycled after reading, because TypedArray instances are pooled and must be
                // returned.
                a.recycle();
            }
        }
    }

    public void setResourceId(String resourceId) {
        // Checked first so that the layout editor shows placeholder text without touching the
        // database.
        if (this.isInEditMode()) {
            setText("Sample Text");
        } else if (resourceId != null) {
            Resource resource = ResourceDatabaseUtils.getResourceById(getContext(), resourceId);
            // An unknown id leaves the current text unchanged.
            if (resource != null) {
                setText(resource.Value);
            }
        }
    }
}
