/*
 * A TextView whose text comes from the resource database and whose font is chosen from a fixed
 * set. When the view is inflated from XML, init reads the text id and a font style from its
 * styleable, fetches the text and loads the matching font through AssetManager. setResourceId and
 * setFontFace allow the same changes at runtime. In the layout editor, placeholder text is shown
 * and the font is not loaded.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.AssetManager;

public class CREAResourceTextView extends TextView {


    /**
     * Values of the font style attribute; getFontName maps each one to a font file path.
     */
    public static final int ROBOTO_REGULAR = 0;
    public static final int ROBOTO_LIGHT = 1;
    public static final int ROBOTO_MEDIUM = 2;
    public static final int ROBOTO_BOLD = 3;

    public CREAResourceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public CREAResourceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public CREAResourceTextView(Context context) {
        super(context);
        this.init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.CREAResourceTextView);
            if (a != null) {
                // Index 1 holds the text id and index 0 the font style, so the order of the
                // styleable's attributes matters.
                this.setResourceId(a.getString(1));
                // When the attribute is absent the regular font is used.
                int fontStyle = a.getInt(0, ROBOTO_REGULAR);
                String s = getFontName(fontStyle);
                // Skipped in the layout editor, so no font is loaded through AssetManager there.
                if (!this.isInEditMode()){
                    setTypeface(AssetManager.getTypeface(getContext(), s));
                }
                a.recycle();
            }
        }
    }

    public void setResourceId(String resourceId) {
        if (!this.isInEditMode()) {
            if (resourceId != null) {
                Resource resource = ResourceDatabaseUtils.getResourceById(getContext(), resourceId);
                if (resource != null) {
                    setText(Html.fromHtml(resource.Value.replace("\u00ae", "<sup><small><small>\u00ae</small></small></sup>").replace("\\n", "<br>")));
                }
            }
        } else {
            setText("Sample Text");
        }
    }

    public void setFontFace(int fontStyle) {
        String s = getFontName(fontStyle);
        setTypeface(AssetManager.getTypeface(getContext(), s));
    }

    public String getFontName(int fontStyle) {
        String fontName;
        switch (fontStyle) {
            case ROBOTO_LIGHT:
                fontName = "raw/roboto_light.ttf";
                break;
            case ROBOTO_MEDIUM:
                fontName = "raw/roboto_medium.ttf";
                break;
            case ROBOTO_BOLD:
                fontName = "raw/roboto_bold.ttf";
                break;
            case ROBOTO_REGULAR:
            // Any unrecognized style value falls through to the regular font.
            default:
                fontName = "raw/roboto_regular.ttf";
        }
        return fontName;
    }
}
