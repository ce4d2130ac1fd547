package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.KeyValuePair;

import java.sql.SQLException;

/**
 * ORMLite DAO implementation for KeyValuePair rows, keyed by Integer.
 */
public class KeyValuePairDaoImpl extends BaseDaoImpl<KeyValuePair, Integer> {

	/**
	 * Builds the table mapping from the KeyValuePair class itself.
	 */
	public KeyValuePairDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, KeyValuePair.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public KeyValuePairDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<KeyValuePair> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}
