/*
 * A SwitchCompat whose label comes from the resource database. The id is read from the first
 * attribute of its styleable when the switch is inflated from XML, or it can be set later through
 * setResourceId. The matching Resource's Value becomes the label, and a null id or an unknown id
 * keeps the current text.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.realtor.R;

public class CREAResourceSwitchCompat extends SwitchCompat {


    public CREAResourceSwitchCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public CREAResourceSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public CREAResourceSwitchCompat(Context context) {
        super(context);
        this.init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.CREAResourceSwitchCompat);
            if (a != null) {
                // Index 0 is the first styleable attribute; an absent attribute gives null, which
                // setResourceId skips.
                this.setResourceId(a.getString(0));
                // Recycled once the id is read, since TypedArray instances are pooled.
                a.recycle();
            }
        }
    }

    public void setResourceId(String resourceId) {

        if (resourceId != null) {
            Resource resource = ResourceDatabaseUtils.getResourceById(getContext(), resourceId);
            if (resource != null) {
                setText(resource.Value);
            }
        }
    }
}
