/*
 * ORMLite DAO implementation for LabelValue records keyed by UUID. Both constructors only pass
 * their arguments on to BaseDaoImpl.
 */
package app.checklist.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.LabelValue;

import java.sql.SQLException;
import java.util.UUID;

public class LabelValueDaoImpl extends BaseDaoImpl<LabelValue, UUID> implements LabelValueDao {

	public LabelValueDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, LabelValue.class);
	}

	/**
	 * Takes the given table configuration instead of reading the mapping from the LabelValue
	 * class.
	 */
	public LabelValueDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<LabelValue> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}
