package ca.solredor.realtor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * AppCompat activity that holds the app's database helper while it lives. The helper class is
 * the type argument given by the subclass; it is taken from OpenHelperManager in onCreate and
 * handed back in onDestroy, so the shared helper stays open while any screen uses it.
 */
public class OrmLiteBaseActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {

    private H mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so fragments restored there can already reach the
        // database.
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, getHelperClass());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager counts its users and closes the helper when the last one releases it.
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }

    /**
     * Connection of the helper, valid between onCreate and onDestroy.
     */
    public ConnectionSource getConnectionSource() {
        return mHelper.getConnectionSource();
    }

    /**
     * Walks up from the running class to the one that names the helper type, e.g.
     * BaseActivity extends OrmLiteBaseActivity&lt;DatabaseHelper&gt; gives DatabaseHelper.
     */
    @SuppressWarnings("unchecked")
    private Class<H> getHelperClass() {
        Class<?> c = getClass();
        while (c != null && c != OrmLiteBaseActivity.class) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == OrmLiteBaseActivity.class) {
                return (Class<H>) ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            c = c.getSuperclass();
        }
        throw new IllegalStateException(getClass().getName() + " does not name its database helper class");
    }
}
