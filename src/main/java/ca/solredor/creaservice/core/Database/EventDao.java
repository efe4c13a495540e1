/*
 * Extends ORMLite's BaseDaoImpl so that each successful update, create, refresh or delete of a
 * single object also posts a DaoEvent to the default EventBus. Each override first runs the base
 * operation, posts only when the returned row count is non-zero, and returns that count unchanged.
 * A thrown SQLException propagates before any event is posted. Subscribers tell the operations
 * apart by the event's code and read the affected object from obj.
 */
package ca.solredor.creaservice.core.Database;

import ca.solredor.creaservice.core.model.events.CreaEvent;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;

public class EventDao<T,ID> extends BaseDaoImpl<T,ID> {
    public EventDao(Class<T> dataClass) throws SQLException {
        super(dataClass);
    }

    public EventDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public EventDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Non-static inner class, so each event also keeps a reference to the EventDao that built it;
     * the message is always empty in the posts below.
     */
    public final class DaoEvent<A> extends CreaEvent {
        public static final int UPDATE_CODE = 1;
        public static final int CREATE_CODE = 2;
        public static final int REFRESH_CODE = 3;
        public static final int DELETE_CODE = 4;
        public final A obj;
        public DaoEvent(A obj, int code, String message){
            super(code,message);
            this.obj = obj;
        }
    }

    @Override
    public int update(T data) throws SQLException {
        int result = super.update(data);
        // A count of zero means no row changed, so no event is posted; the same rule holds for
        // create, refresh and delete.
        if(result!=0) {
            EventBus.getDefault().post(new DaoEvent<T>(data,DaoEvent.UPDATE_CODE,""));
        }
        return result;
    }

    @Override
    public int create(T data) throws SQLException {
        int result = super.create(data);
        if(result!=0) {
            EventBus.getDefault().post(new DaoEvent<T>(data,DaoEvent.CREATE_CODE,""));
        }
        return result;
    }


    @Override
    public int refresh(T data) throws SQLException {
        int result = super.refresh(data);
        if(result!=0) {
            EventBus.getDefault().post(new DaoEvent<T>(data,DaoEvent.REFRESH_CODE,""));
        }
        return result;
    }

    @Override
    public int delete(T data) throws SQLException {
        int result = super.delete(data);
        if(result!=0) {
            EventBus.getDefault().post(new DaoEvent<T>(data,DaoEvent.DELETE_CODE,""));
        }
        return result;
    }
}
