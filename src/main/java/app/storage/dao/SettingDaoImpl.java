package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.Setting;

import java.sql.SQLException;

/**
 * ORMLite DAO implementation for Setting rows, keyed by Integer.
 */
public class SettingDaoImpl extends BaseDaoImpl<Setting, Integer> {

	/**
	 * Builds the table mapping from the Setting class itself.
	 */
	public SettingDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Setting.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public SettingDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Setting> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}
