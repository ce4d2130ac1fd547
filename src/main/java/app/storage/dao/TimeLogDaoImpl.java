package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.TimeLog;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for TimeLog rows, keyed by UUID.
 */
public class TimeLogDaoImpl extends BaseDaoImpl<TimeLog, UUID> {

	/**
	 * Builds the table mapping from the TimeLog class itself.
	 */
	public TimeLogDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, TimeLog.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public TimeLogDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<TimeLog> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}
